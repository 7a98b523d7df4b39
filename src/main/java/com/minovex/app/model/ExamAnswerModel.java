/*
 * Reads and writes per-question answers in tb_exam_answer, where each row is addressed by a
 * result_id and exam_id pair, through the TSQLiteDatabase given to the constructor. The per-user
 * methods do not filter on a user column. They ask ExamRecordModel for the distinct result_ids the
 * user has in tb_exam_record, already quoted and comma-joined, and put that list into an IN
 * clause. Single-row operations build their where clauses with sqlEscapeString. The raw-cursor
 * readers copy only the selected columns into new entities and close the cursor before returning.
 */
package com.minovex.app.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.minovex.app.entity.db.ExamAnswerEntity;
import com.minovex.util.db.TSQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

// 用户答题记录表 
// 记录用户每道题目的答案
public class ExamAnswerModel {
	private static final String TBNAME = "tb_exam_answer";
	private TSQLiteDatabase sqlLiteDatabase;

	public ExamAnswerModel(TSQLiteDatabase sqlLiteDatabase) {
		this.sqlLiteDatabase = sqlLiteDatabase;
	}

	/**
	 * True when any answer to examId exists under any result_id the user has records for; with
	 * result_ids 'r1','r2' the filter becomes result_id in('r1','r2') and exam_id='e'. A user with
	 * no records gives an empty IN list, which SQLite accepts and which matches nothing, so the
	 * result is false.
	 */
	public boolean isExist(String uuid, String examId) {

		ExamRecordModel examRecordModel = new ExamRecordModel(sqlLiteDatabase);
		String result_ids = examRecordModel.getExamRecordResultId(uuid);

		String where = "result_id in(" + result_ids + ") and exam_id=" + DatabaseUtils.sqlEscapeString(examId);
		List<ExamAnswerEntity> list = sqlLiteDatabase.query(ExamAnswerEntity.class, false, where, null, null, null,
				null);

		return list.size() == 0 ? false : true;
	}

	public boolean deleteAnswer(String result_id, String exam_id) {
		String sWhere = "result_id=" + DatabaseUtils.sqlEscapeString(result_id) + " AND exam_id ="
				+ DatabaseUtils.sqlEscapeString(exam_id);
		return sqlLiteDatabase.delete(ExamAnswerEntity.class, sWhere);
	}

	public boolean deleteAnswer(String result_id) {
		String sWhere = "result_id=" + DatabaseUtils.sqlEscapeString(result_id);
		return sqlLiteDatabase.delete(ExamAnswerEntity.class, sWhere);
	}

	/**
	 * Removes every answer under the user's result_ids, so it only works while the user's rows in
	 * tb_exam_record still exist; the boolean is whatever TSQLiteDatabase.delete reports.
	 */
	public boolean delete(String uuid) {

		ExamRecordModel examRecordModel = new ExamRecordModel(sqlLiteDatabase);
		String result_ids = examRecordModel.getExamRecordResultId(uuid);

		String where = "result_id in(" + result_ids + ")";
		return sqlLiteDatabase.delete(ExamAnswerEntity.class, where);
	}

	// 更新答案
	public void updateAnswer(ExamAnswerEntity entity) {

		// Only the answer column is rewritten, and rows are matched on both keys, so nothing is
		// added when the pair is absent.
		String where = "result_id=" + DatabaseUtils.sqlEscapeString(entity.getResult_id()) + " AND exam_id="
				+ DatabaseUtils.sqlEscapeString(entity.getExam_id());

		ContentValues values = new ContentValues();
		values.put("answer", entity.getAnswer());
		if (this.sqlLiteDatabase.update(TBNAME, values, where, null)) {
			System.out.println("ok");
		}
	}

	public synchronized boolean insertData(ExamAnswerEntity entity) {
		return sqlLiteDatabase.insert(entity);
	}

	public List<ExamAnswerEntity> getAnswersResult(String result_id) {
		// Only answer and exam_id are selected, so result_id and the other fields of the returned
		// entities are not filled.
		String sql = "SELECT answer,exam_id" + " FROM " + TBNAME + " WHERE result_id=?";
		Cursor cursor = sqlLiteDatabase.openReadable(null).rawQuery(sql, new String[] { result_id });
		List<ExamAnswerEntity> list = new ArrayList<ExamAnswerEntity>();
		while (cursor.moveToNext()) {
			ExamAnswerEntity entity = new ExamAnswerEntity();
			entity.setAnswer(cursor.getString(cursor.getColumnIndex("answer")));
			entity.setExam_id(cursor.getString(cursor.getColumnIndex("exam_id")));
			list.add(entity);
		}
		cursor.close();
		return list;
	}

	public List<ExamAnswerEntity> getAnswersResults(String result_id) {
		// result_id is placed verbatim inside IN (...), so callers pass a list of SQL literals,
		// such as the one getExamRecordResultId builds, rather than a bare id.
		String sql = "SELECT answer,exam_id,result_id" + " FROM " + TBNAME + " WHERE result_id in (" + result_id + ")";
		Cursor cursor = sqlLiteDatabase.openReadable(null).rawQuery(sql, null);
		List<ExamAnswerEntity> list = new ArrayList<ExamAnswerEntity>();
		while (cursor.moveToNext()) {
			ExamAnswerEntity entity = new ExamAnswerEntity();
			entity.setAnswer(cursor.getString(cursor.getColumnIndex("answer")));
			entity.setExam_id(cursor.getString(cursor.getColumnIndex("exam_id")));
			entity.setResult_id(cursor.getString(cursor.getColumnIndex("result_id")));
			list.add(entity);
		}
		cursor.close();
		return list;
	}
	
	public List<ExamAnswerEntity> getAnswerCurrentUser(String uuid) {
		ExamRecordModel examRecordModel = new ExamRecordModel(sqlLiteDatabase);
		String result_ids = examRecordModel.getExamRecordResultId(uuid);

		String where = "result_id in(" + result_ids + ")";
		return sqlLiteDatabase.query(ExamAnswerEntity.class, false, where, null, null, null, null);
	}
}
