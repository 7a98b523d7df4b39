/*
 * Stores and reads exam results in the tb_exam_result table through a shared TSQLiteDatabase
 * helper. Lookups and deletes build WHERE text by concatenation, wrapping string values in
 * DatabaseUtils.sqlEscapeString quotes, and hand it to the helper's entity-based query or delete.
 * Updates write only the named columns for one result_id, so progress fields (lastIndex, lastTime,
 * markArray) and submission fields (score, isSubmit, errorArray, trueArray) are saved in separate
 * calls. getResultIds builds on getExamResultCurrentUser, which returns only submitted results.
 */
package com.minovex.app.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.minovex.app.entity.db.ExamResultEntity;
import com.minovex.common.TStringUtils;
import com.minovex.util.db.TSQLiteDatabase;

import java.util.List;

public class ExamResultModel {

	/**
	 * Table name used by the ContentValues updates; entity queries and deletes pass
	 * ExamResultEntity.class instead.
	 */
	private static final String TBNAME = "tb_exam_result";
	/**
	 * Supplied by the constructor and used by every method.
	 */
	private TSQLiteDatabase sqlLiteDatabase;

	public ExamResultModel(TSQLiteDatabase sqlLiteDatabase) {
		this.sqlLiteDatabase = sqlLiteDatabase;
	}

	/**
	 * 插入考试结果数据
	 * 
	 * @param entity
	 */
	public synchronized boolean insertData(ExamResultEntity entity) {
		return sqlLiteDatabase.insert(entity);
	}

	public boolean isResultExist(String userId, String year, String roll) {

		String where = "year=" + year + " AND roll=" + roll + " and user_id=" + DatabaseUtils.sqlEscapeString(userId);
		List<ExamResultEntity> listResult = sqlLiteDatabase.query(ExamResultEntity.class, false, where, null, null,
				null, null);
		// True when at least one row matches; the rows are loaded as entities only to be counted.
		return listResult.size() > 0;
	}

	public boolean isExist(String result_id, String userId) {

		String where = "result_id=" + DatabaseUtils.sqlEscapeString(result_id) + " and user_id="
				+ DatabaseUtils.sqlEscapeString(userId);
		List<ExamResultEntity> listResult = sqlLiteDatabase.query(ExamResultEntity.class, false, where, null, null,
				null, null);
		return listResult.size() > 0;
	}

	/**
	 * Returns the first matching row not yet submitted (isSubmit=0), or null when none matches;
	 * year goes in as a bare number while roll and user_id are quoted.
	 */
	public ExamResultEntity getSingle(int year, String roll, String user_id) {

		String where = "year=" + year + " AND roll=" + DatabaseUtils.sqlEscapeString(roll) + " AND user_id=" + DatabaseUtils.sqlEscapeString(user_id)
				+ " AND isSubmit=0";
		List<ExamResultEntity> listResult = sqlLiteDatabase.query(ExamResultEntity.class, false, where, null, null,
				null, null);
		return listResult.size() > 0 ? listResult.get(0) : null;
	}

	public boolean delete(String result_id) {

		String where = "result_id=" + DatabaseUtils.sqlEscapeString(result_id);
		return sqlLiteDatabase.delete(ExamResultEntity.class, where);
	}

	public boolean deleteResult(String userId) {

		String where = "user_id=" + DatabaseUtils.sqlEscapeString(userId);
		return sqlLiteDatabase.delete(ExamResultEntity.class, where);
	}

	/**
	 * Saves only lastIndex and lastTime for the row with the entity's result_id; all other fields
	 * of the entity are ignored.
	 */
	public boolean update(ExamResultEntity examResultEntity) {

		ContentValues values = new ContentValues();
		values.put("lastIndex", examResultEntity.getLastIndex());
		values.put("lastTime", examResultEntity.getLastTime());

		String where = "result_id=" + DatabaseUtils.sqlEscapeString(examResultEntity.getResult_id());
		return sqlLiteDatabase.update(TBNAME, values, where, null);
	}

	public boolean updateLastTime(int last_Time, String result_id) {

		ContentValues values = new ContentValues();
		values.put("lastTime", last_Time);

		String where = "result_id=" + DatabaseUtils.sqlEscapeString(result_id);
		return sqlLiteDatabase.update(TBNAME, values, where, null);
	}

	public boolean updateMarkArray(String result_id, String markArray) {

		ContentValues values = new ContentValues();
		values.put("markArray", markArray);

		String where = "result_id=" + DatabaseUtils.sqlEscapeString(result_id);
		return sqlLiteDatabase.update(TBNAME, values, where, null);
	}

	/**
	 * Saves the four submission columns for the entity's result_id, leaving progress columns such
	 * as lastIndex and markArray unchanged.
	 */
	public boolean updateSubmit(ExamResultEntity examResultEntity) {
		ContentValues values = new ContentValues();
		values.put("score", examResultEntity.getScore());
		values.put("isSubmit", examResultEntity.getIsSubmit());
		values.put("errorArray", examResultEntity.getErrorArray());
		values.put("trueArray", examResultEntity.getTrueArray());

		String where = "result_id=" + DatabaseUtils.sqlEscapeString(examResultEntity.getResult_id());
		return sqlLiteDatabase.update(TBNAME, values, where, null);
	}

	public String[] getMarkArray(String result_id) {
		String sql = "SELECT markArray FROM tb_exam_result WHERE result_id=?";
		// Unlike the other lookups this binds the id as a parameter; String.valueOf turns a null
		// id into the text "null".
		Cursor cs = sqlLiteDatabase.openReadable(null).rawQuery(sql, new String[] { String.valueOf(result_id) });
		String answer = "";
		// If several rows match, the last one read wins; if none match, answer stays empty and
		// that empty text is what gets split.
		while (cs.moveToNext()) {

			answer = cs.getString(cs.getColumnIndex("markArray"));
		}
		// markArray holds one semicolon-joined string, which is split back into an array here.
		String[] answers = TStringUtils.split(answer, ";");
		cs.close();
		return answers;
	}

	/**
	 * 获取用户做过的考试试卷
	 * 
	 * @param userId
	 * @return
	 */
	public List<ExamResultEntity> getExamResultCurrentUser(String userId) {
		String where = "user_id=" + DatabaseUtils.sqlEscapeString(userId) + " and isSubmit=1";
		List<ExamResultEntity> listResult = sqlLiteDatabase.query(ExamResultEntity.class, false, where, null, null,
				null, null);
		return listResult;
	}

	/**
	 * Joins the ids of the user's submitted results as quoted, comma-separated text: ids a and b
	 * give "a","b", and no results give an empty string.
	 */
	public String getResultIds(String userId) {
		List<ExamResultEntity> listRe = getExamResultCurrentUser(userId);
		StringBuilder sbResultIds = new StringBuilder();
		for (int i = 0; i < listRe.size(); i++) {
			// Every id except the last is followed by a comma, so no trailing comma remains.
			if (i != listRe.size() - 1) {
				sbResultIds.append("\"" + listRe.get(i).getResult_id() + "\",");
			} else {
				sbResultIds.append("\"" + listRe.get(i).getResult_id() + "\"");
			}
		}
		return sbResultIds.toString();
	}
}
