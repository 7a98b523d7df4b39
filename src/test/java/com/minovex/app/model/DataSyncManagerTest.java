/*
 * Checks upload and download of a user's exam data through DataSyncManager against the app
 * database. export builds the JSON for a user from device dev1, and resolve feeds it back inside a
 * login-style response. Both report through Listener callbacks, so each helper polls the main
 * looper until the callback has set its field. The tests check that a round trip into emptied
 * tables gives back identical JSON with one row per table, and that tag names with spaces survive.
 * They also check that a row from another device with a missing field makes the import report
 * failure while the local record stays.
 */
package com.minovex.app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContextWrapper;
import android.os.Looper;

import com.minovex.app.BaseApplication;
import com.minovex.app.entity.db.ExamAnswerEntity;
import com.minovex.app.entity.db.ExamErrorEntity;
import com.minovex.app.entity.db.ExamFavouriteEntity;
import com.minovex.app.entity.db.ExamRecordEntity;
import com.minovex.app.entity.db.ExamResultEntity;

import org.json.JSONObject;
import org.junit.Test;

public class DataSyncManagerTest extends ModelTestBase {

	/** 同步界面的回调 */
	private static class Listener extends ContextWrapper implements DataSyncManager.DataSyncListener {
		/**
		 * This stays null until the matching callback runs and await polls for it; volatile makes
		 * a write from another thread visible to the polling loop.
		 */
		volatile String data;
		/**
		 * Boolean rather than boolean, so that null can mean the callback has not run yet.
		 */
		volatile Boolean synced;

		Listener() {
			super(BaseApplication.getIntance());
		}

		@Override
		public void receiveData(String userData) {
			data = userData;
		}

		@Override
		public void noticeSynchroned(boolean noticeSynchroned) {
			synced = noticeSynchroned;
		}
	}

	/**
	 * Idles the main looper and sleeps 10 ms, up to 1000 times (about 10 seconds), and returns
	 * quietly on timeout, leaving null for the caller's assertion.
	 */
	private static void await(Listener listener, boolean forData) throws InterruptedException {
		for (int i = 0; i < 1000 && (forData ? listener.data == null : listener.synced == null); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	private String export(String user) throws Exception {
		Listener listener = new Listener();
		new DataSyncManager(listener, db).assembleJson(user, "dev1");
		await(listener, true);
		return listener.data;
	}

	/** 像登录时一样导入服务器返回的数据，本机设备号为dev1 */
	private Boolean resolve(String exported) throws Exception {
		// The export is wrapped as content.data_json next to errorCode 0.
		JSONObject content = new JSONObject().put("data_json", exported);
		String response = new JSONObject().put("errorCode", 0).put("content", content).toString();
		Listener listener = new Listener();
		// The local device is dev1, the same id export() writes; the third test changes the data
		// to dev2 to mark it as foreign.
		new DataSyncManager(listener, db).resolveUserData(response, "dev1", "u1");
		await(listener, false);
		return listener.synced;
	}

	@Test
	public void exportedRowsImportIntoEmptyDatabaseUnchanged() throws Exception {
		new ExamRecordModel(db).insertData(record("u1", "r1", "201502001", "民法", 1));
		new ExamAnswerModel(db).insertData(answer("r1", "201502001", "A;C"));
		ExamResultEntity result = result("u1", "r1", "2015", "02");
		result.setIsSubmit(1);
		result.setScore(60);
		new ExamResultModel(db).insertData(result);
		ExamErrorEntity error = new ExamErrorEntity();
		error.setExam_id("201502002");
		error.setExam_type(1);
		error.setResult_id("r1");
		error.setUser_id("u1");
		error.setTag_name("民法");
		new ExamErrorModel(db).insertData(error);
		ExamFavouriteEntity fav = new ExamFavouriteEntity();
		fav.setExam_id("201502002");
		fav.setExam_type(1);
		fav.setUser_id("u1");
		fav.setTag_name("民法");
		new ExamFavModel(db).insert(fav);
		// This record belongs to a second user and must stay out of u1's export.
		new ExamRecordModel(db).insertData(record("u2", "r9", "201502001", "民法", 0));

		String exported = export("u1");
		for (Class<?> table : new Class<?>[] { ExamAnswerEntity.class, ExamErrorEntity.class,
				ExamFavouriteEntity.class, ExamRecordEntity.class, ExamResultEntity.class }) {
			// A null condition deletes every row, emptying each table before the import.
			assertTrue(db.delete(table, null));
		}
		// An export of the emptied tables still lists every table key, each with zero rows.
		JSONObject emptied = new JSONObject(export("u1"));

		assertTrue(resolve(exported));
		// Importing and exporting again must reproduce the exact string, field for field.
		assertEquals(exported, export("u1"));
		JSONObject tables = new JSONObject(exported);
		for (String table : new String[] { "tb_exam_answer", "tb_exam_error", "tb_exam_favourite", "tb_exam_record",
				"tb_exam_result" }) {
			// Each table holds one row, because u1 has one of each and u2's record is left out.
			assertEquals(table, 1, tables.getJSONArray(table).length());
			assertEquals(table, 0, emptied.getJSONArray(table).length());
		}
	}

	@Test
	public void valuesWithSpacesAreUploadedAndRestoredAsTheyAre() throws Exception {
		new ExamRecordModel(db).insertData(record("u1", "r1", "201502001", "民法 总则", 1));
		String exported = export("u1");
		assertEquals("民法 总则", new JSONObject(exported).getJSONArray("tb_exam_record").getJSONObject(0).getString("tag_name"));
		assertTrue(db.delete(ExamRecordEntity.class, null));
		assertTrue(resolve(exported));
		// The tag comes back with its inner space intact.
		assertEquals("[民法 总则]", new ExamRecordModel(db).getAllTag("u1", 1).toString());
	}

	@Test
	public void dataFromAnotherDeviceThatFailsToParseLeavesTheLocalRows() throws Exception {
		new ExamRecordModel(db).insertData(record("u1", "r1", "201502001", "民法", 1));
		// The data is marked as from dev2, and is_true is removed from the record row, so that
		// parsing it fails.
		JSONObject other = new JSONObject(export("u1")).put("DeviceID", "dev2");
		other.getJSONArray("tb_exam_record").getJSONObject(0).remove("is_true");
		assertFalse(resolve(other.toString()));
		// The local record survives the failed import.
		assertEquals(1, new ExamRecordModel(db).getAllRecords("u1").size());
	}
}
