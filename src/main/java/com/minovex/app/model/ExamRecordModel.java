/*
 * Manages tb_exam_record, one row per answered question inside a result, holding exam_type,
 * exam_id, tag_name, user_id, time and an is_true flag. Writers insert records, set is_true again
 * on resubmission and delete records. A single-record delete also removes the matching answer
 * through ExamAnswerModel. Readers count records and correct records per tag, year and roll, and
 * list tags and years. getExamRecordResultId turns a user's distinct result_ids into a quoted,
 * comma-separated string that ExamAnswerModel puts into IN clauses. The year queries also limit
 * rows to the ids from ExamResultModel.getResultIds, inserted verbatim into an IN list.
 */
package com.minovex.app.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.minovex.app.entity.db.ExamRecordEntity;
import com.minovex.util.db.TSQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

// 用户答题记录表
public class ExamRecordModel {

	private TSQLiteDatabase sqlLiteDatabase;

	public ExamRecordModel(TSQLiteDatabase sqlLiteDatabase) {
		this.sqlLiteDatabase = sqlLiteDatabase;
	}

	/**
	 * True only when the user has a record for this exact result and question.
	 */
	public boolean isRecordExist(String uuid, String result_id, String exam_id) {
		String sWhere = "result_id=" + DatabaseUtils.sqlEscapeString(result_id) + " AND exam_id="
				+ DatabaseUtils.sqlEscapeString(exam_id) + " and user_id=" + DatabaseUtils.sqlEscapeString(uuid);
		List<ExamRecordEntity> list = sqlLiteDatabase.query(ExamRecordEntity.class, false, sWhere, null, null, null,
				null);

		return list.size() == 0 ? false : true;
	}

	public boolean delete(String uuid) {

		// Only tb_exam_record rows go; ExamAnswerModel.delete finds answers through these very
		// records, so it has to run before this or it will find no result_ids.
		String where = "user_id=" + DatabaseUtils.sqlEscapeString(uuid);
		return sqlLiteDatabase.delete(ExamRecordEntity.class, where);
	}

	public synchronized boolean insertData(ExamRecordEntity entity) {

		return sqlLiteDatabase.insert(entity);

	}

	/**
	 * 再次提交时更新是否答对
	 */
	public void updateIsTrue(String result_id, String exam_id, boolean isTrue) {
		ContentValues values = new ContentValues();
		// is_true is stored as 1 or 0; the update matches on result_id and exam_id only, not on
		// user.
		values.put("is_true", isTrue ? 1 : 0);
		sqlLiteDatabase.update("tb_exam_record", values, "result_id=? AND exam_id=?", new String[] { result_id, exam_id });
	}

	/**
	 * 获得所有的考试记录
	 */
	public ArrayList<ExamRecordEntity> getAllRecords(String user_id) {
		// is_true and tag_name are not selected, so those fields are not filled on the returned
		// entities.
		String sql = "SELECT exam_type,exam_id,time,result_id,user_id" + " FROM tb_exam_record "
				+ " WHERE user_id=?";
		Cursor cursor = sqlLiteDatabase.openReadable(null).rawQuery(sql, new String[] { user_id });
		ArrayList<ExamRecordEntity> list = new ArrayList<ExamRecordEntity>();
		while (cursor.moveToNext()) {
			ExamRecordEntity entity = new ExamRecordEntity();
			entity.setResult_id(cursor.getString(cursor.getColumnIndex("result_id")));
			entity.setExam_id(cursor.getString(cursor.getColumnIndex("exam_id")));
			entity.setExam_type(cursor.getInt(cursor.getColumnIndex("exam_type")));
			entity.setTime(cursor.getString(cursor.getColumnIndex("time")));
			entity.setUser_id(cursor.getString(cursor.getColumnIndex("user_id")));
			list.add(entity);
		}
		cursor.close();
		return list;
	}

	/**
	 * 删除做的题的记录
	 */
	public void deleteRecord(String result_id, String exam_id) {
		String sWhere = "result_id=" + DatabaseUtils.sqlEscapeString(result_id) + " AND exam_id="
				+ DatabaseUtils.sqlEscapeString(exam_id);

		// The answer is deleted only after the record delete reports success, so a failed record
		// delete keeps both rows.
		if (sqlLiteDatabase.delete(ExamRecordEntity.class, sWhere)) {
			ExamAnswerModel model = new ExamAnswerModel(sqlLiteDatabase);
			model.deleteAnswer(result_id, exam_id);
		}
	}

	/**
	 * 获取对某一个tag做对的题目数量
	 * 
	 * @param tag_name
	 *            tag名称
	 * @param exam_type
	 *            题目类型
	 */
	public int getAllCorrectCountByTag(String user_id, String tag_name, int exam_type) {
		// count() without GROUP BY always yields one row, so the loop runs once and 0 means no
		// correct record of this tag and type.
		String sql = "SELECT count(exam_id) count FROM tb_exam_record where exam_type=" + exam_type
				+ " and is_true=1 and tag_name=? and user_id=?";
		Cursor cursor = sqlLiteDatabase.openReadable(null).rawQuery(sql, new String[] { tag_name, user_id });
		int count = 0;
		while (cursor.moveToNext()) {
			count = cursor.getInt(cursor.getColumnIndex("count"));
		}
		cursor.close();
		return count;
	}

	/**
	 * With distinct, a question answered three times counts as 1; without it, the same question
	 * counts as 3.
	 */
	public int getAllRecordCountByTag(String user_id, String tag_name, boolean distinct, int exam_type) {

		StringBuilder sbSQL = new StringBuilder();
		if (distinct) {
			sbSQL.append("SELECT count(distinct exam_id) count ");
		} else {
			sbSQL.append("SELECT count(exam_id) count ");
		}
		sbSQL.append("FROM tb_exam_record where exam_type=" + exam_type + " and tag_name=?"
				+ " and user_id=?");

		Cursor cursor = sqlLiteDatabase.openReadable(null).rawQuery(sbSQL.toString(),
				new String[] { tag_name, user_id });
		int count = 0;
		while (cursor.moveToNext()) {
			count = cursor.getInt(cursor.getColumnIndex("count"));
		}
		cursor.close();
		return count;

	}

	/**
	 * 得到所有的分类目录 exam_type：1 真题 2 分类
	 */
	public List<String> getAllTag(String user_id, int exam_type) {
		List<String> list = new ArrayList<String>();
		// Gives one entry per distinct tag_name among the user's records of the given type.
		String sql = "SELECT distinct tag_name FROM tb_exam_record where exam_type=" + exam_type + "  and user_id=?";
		Cursor cursor = sqlLiteDatabase.openReadable(null).rawQuery(sql, new String[] { user_id });
		while (cursor.moveToNext()) {
			String tag_name = cursor.getString(cursor.getColumnIndex("tag_name"));
			list.add(tag_name);
		}
		cursor.close();
		return list;
	}

	/**
	 * year must be four characters and roll two, such as "2015" and "03", to equal the substrings
	 * of exam_id.
	 */
	public int getRecordCountYearRollTag(String year, String roll, String tag_name, boolean distinct, String user_id) {

		StringBuilder sbSQL = new StringBuilder();

		if (distinct) {
			sbSQL.append("select count(distinct exam_id) ");
		} else {
			sbSQL.append("select count(exam_id) ");
		}
		// This fragment starts with the alias "count", which completes the select appended above.
		// getColumnIndex("count") below depends on it.
		sbSQL.append("count from tb_exam_record where exam_type=1 and tag_name=?"
				+ " and substr(exam_id,1,4)=? and substr(exam_id,5,2)=? and user_id=?");

		Cursor cursor = sqlLiteDatabase.openReadable(null).rawQuery(sbSQL.toString(),
				new String[] { tag_name, year, roll, user_id });

		int count = 0;
		while (cursor.moveToNext()) {
			count = cursor.getInt(cursor.getColumnIndex("count"));
		}

		cursor.close();

		return count;
	}

	/**
	 * 获取正确题目的数量
	 */
	public int getCorrectRecordYearRollTag(String year, String roll, String tag_name, String user_id) {
		// As in getRecordCountYearRollTag, this string starts with the alias count and completes
		// "select count(exam_id) ", so getColumnIndex("count") finds the column; repeated answers
		// count separately here.
		String s = "count from tb_exam_record where exam_type=1 and is_true=1 and tag_name=?"
				+ " and substr(exam_id,1,4)=? and substr(exam_id,5,2)=? and user_id=?";
		Cursor cursor = sqlLiteDatabase.openReadable(null).rawQuery("select count(exam_id) " + s,
				new String[] { tag_name, year, roll, user_id });

		int count = 0;
		while (cursor.moveToNext()) {
			count = cursor.getInt(cursor.getColumnIndex("count"));
		}
		cursor.close();
		return count;
	}

	/**
	 * 得到所有的分类目录,按照年份与卷次 exam_type：1 真题
	 */
	public List<String> getAllTagByYearRoll(String year, String roll, String user_id) {
		ExamResultModel examResultModel = new ExamResultModel(sqlLiteDatabase);
		// The returned string goes verbatim into IN (...), so it must already be a comma-separated
		// list of SQL literals.
		String result_id = examResultModel.getResultIds(user_id);
		List<String> list = new ArrayList<String>();
		String sql = "SELECT distinct tag_name FROM tb_exam_record where exam_type=1 and substr(exam_id,1,4)=?"
				+ " and substr(exam_id,5,2)=? and user_id=? and result_id in ("
				+ result_id + ")";
		Cursor cursor = sqlLiteDatabase.openReadable(null).rawQuery(sql, new String[] { year, roll, user_id });
		while (cursor.moveToNext()) {
			String tag_name = cursor.getString(cursor.getColumnIndex("tag_name"));
			list.add(tag_name);
		}

		cursor.close();

		return list;

	}

	public List<String> getAllYear(String user_id) {
		ExamResultModel examResultModel = new ExamResultModel(sqlLiteDatabase);
		String result_id = examResultModel.getResultIds(user_id);

		// 所有的年份
		StringBuilder sbSQL = new StringBuilder();
		// For records with exam ids "2015030012" and "2016010003" this gives "2015" and "2016",
		// each once, limited to the result ids above.
		sbSQL.append(
				"select distinct substr(exam_id,1,4) year from tb_exam_record where exam_type=1 and user_id=?"
						+ " and result_id in (" + result_id + ")");

		List<String> years = new ArrayList<String>();

		Cursor cursor = sqlLiteDatabase.openReadable(null).rawQuery(sbSQL.toString(), new String[] { user_id });
		while (cursor.moveToNext()) {
			String year = cursor.getString(cursor.getColumnIndex("year"));

			years.add(year);
		}
		cursor.close();

		return years;
	}

	public List<ExamRecordEntity> getExamRecordCurrentUser(String uuid) {
		String where = "user_id=" + DatabaseUtils.sqlEscapeString(uuid);
		return sqlLiteDatabase.query(ExamRecordEntity.class, false, where, null, null, null, null);
	}
	
	/**
	 * With distinct result_ids a and b this returns 'a','b', each escaped by sqlEscapeString; a
	 * user with no records gives an empty string, which makes callers' IN () clauses match
	 * nothing.
	 */
	public String getExamRecordResultId(String uuid){
		ArrayList<String> list = new ArrayList<String>();
		String sql = "SELECT DISTINCT result_id FROM tb_exam_record WHERE user_id=?";
		Cursor cursor = sqlLiteDatabase.openReadable(null).rawQuery(sql, new String[] { uuid });
		while (cursor.moveToNext()) {
			String result_id = cursor.getString(cursor.getColumnIndex("result_id"));
			list.add(result_id);
		}
		cursor.close();
		StringBuilder sbResultIds=new StringBuilder();
		// 拼接成带引号、逗号分隔的 result_id 列表
		for(int i=0;i<list.size();i++){
			// Every id except the last is followed by a comma, so the list has no trailing
			// separator.
			if(i!=list.size()-1){
				sbResultIds.append(DatabaseUtils.sqlEscapeString(list.get(i)) + ",");
			}else{
				sbResultIds.append(DatabaseUtils.sqlEscapeString(list.get(i)));
			}
		}
		return sbResultIds.toString();
	}

}
