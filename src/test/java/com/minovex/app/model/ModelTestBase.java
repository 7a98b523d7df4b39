/*
 * Base for the model tests, run under Robolectric. Before each test it takes the application's
 * pooled database and creates any of the five exam tables that are missing. Its static builders
 * create record, answer and result entities with fixed defaults for the fields the tests do not
 * vary.
 */
package com.minovex.app.model;

import com.minovex.app.BaseApplication;
import com.minovex.app.entity.db.ExamAnswerEntity;
import com.minovex.app.entity.db.ExamErrorEntity;
import com.minovex.app.entity.db.ExamFavouriteEntity;
import com.minovex.app.entity.db.ExamRecordEntity;
import com.minovex.app.entity.db.ExamResultEntity;
import com.minovex.util.db.TSQLiteDatabase;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * 取应用的数据库并像启动页一样建表
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ModelTestBase {
	/**
	 * Assigned before each test and used by subclasses to build their models.
	 */
	protected TSQLiteDatabase db;

	@Before
	public void createTables() {
		db = BaseApplication.getIntance().getSQLiteDatabasePool().getSQLiteDatabase();
		for (Class<?> clazz : new Class<?>[] { ExamAnswerEntity.class, ExamErrorEntity.class,
				ExamFavouriteEntity.class, ExamRecordEntity.class, ExamResultEntity.class }) {
			// Only missing tables are created, so running this again when the tables already exist
			// is harmless.
			if (!db.hasTable(clazz)) {
				db.creatTable(clazz);
			}
		}
	}

	/**
	 * Exam type is always 1 and the time always 1430000000000, which ExamRecordModelTest reads
	 * back.
	 */
	protected static ExamRecordEntity record(String user, String resultId, String examId, String tag, int isTrue) {
		ExamRecordEntity entity = new ExamRecordEntity();
		entity.setExam_type(1);
		entity.setExam_id(examId);
		entity.setTime("1430000000000");
		entity.setResult_id(resultId);
		entity.setUser_id(user);
		entity.setTag_name(tag);
		entity.setIs_true(isTrue);
		return entity;
	}

	/**
	 * Only result id, question and answer are set; no user is stored on the answer itself.
	 */
	protected static ExamAnswerEntity answer(String resultId, String examId, String answer) {
		ExamAnswerEntity entity = new ExamAnswerEntity();
		entity.setResult_id(resultId);
		entity.setExam_id(examId);
		entity.setAnswer(answer);
		return entity;
	}

	/**
	 * Exam type 1 and allcount 100 are fixed; isSubmit is left unset, so the attempt counts as
	 * unsubmitted.
	 */
	protected static ExamResultEntity result(String user, String resultId, String year, String roll) {
		ExamResultEntity entity = new ExamResultEntity();
		entity.setResult_id(resultId);
		entity.setUser_id(user);
		entity.setYear(year);
		entity.setRoll(roll);
		entity.setExam_type(1);
		entity.setAllcount(100);
		return entity;
	}
}
