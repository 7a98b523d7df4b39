/*
 * Maintains the wrong-answer book in tb_exam_error, one row per user and question, with exam_type
 * 1 for past-paper questions and 2 for category questions. Past-paper exam ids carry the year in
 * their first four characters and the roll in the next two. The summary queries derive both with
 * substr and group on them, while category rows are grouped by tag_name. The summaries give counts
 * per group, and getExamIdByRoll and getExamIdsByTag then list the question ids inside one chosen
 * group. Each raw query binds user_id as a parameter and closes its cursor before returning.
 */
package com.minovex.app.model;

import android.database.Cursor;
import android.database.DatabaseUtils;

import com.minovex.app.entity.MyExamFaultFenlei;
import com.minovex.app.entity.MyExamFaultZhenti;
import com.minovex.app.entity.db.ExamErrorEntity;
import com.minovex.util.db.TSQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

// 错误本  
public class ExamErrorModel {

	private TSQLiteDatabase sqlLiteDatabase;

	public ExamErrorModel(TSQLiteDatabase sqlLiteDatabase) {
		this.sqlLiteDatabase = sqlLiteDatabase;
	}

	public synchronized boolean insertData(ExamErrorEntity entity) {

		return sqlLiteDatabase.insert(entity);
	}

	/**
	 * Matches regardless of exam_type, so a question stored under either type makes this true.
	 */
	public boolean isExist(String exam_id, String userId) {
		String sWhere = "exam_id=" + DatabaseUtils.sqlEscapeString(exam_id)  + " and user_id="+DatabaseUtils.sqlEscapeString(userId);
		List<ExamErrorEntity> list = sqlLiteDatabase.query(ExamErrorEntity.class, false, sWhere, null, null, null, null);
		return list.size() == 0 ? false : true;
	}

	public void delete(String examId, int examType,String userId) {
		// examType is an int and goes into the SQL unquoted, while the string keys are escaped;
		// only the row of that type is removed.
		String where = "exam_id=" + DatabaseUtils.sqlEscapeString(examId) + " and exam_type=" + examType +" and user_id="+DatabaseUtils.sqlEscapeString(userId);
		sqlLiteDatabase.delete(ExamErrorEntity.class, where);
	}
	
	/**
	 * Clears the whole wrong-answer book of one user, across both types.
	 */
	public boolean delete(String userId) {
		String where ="user_id="+DatabaseUtils.sqlEscapeString(userId);
		return sqlLiteDatabase.delete(ExamErrorEntity.class, where);
	}

	/**
	 * 按照试题卷次 统计错题库信息
	 */
	public List<MyExamFaultZhenti> getFaultCountZhenti(String userId) {
		List<MyExamFaultZhenti> list = new ArrayList<MyExamFaultZhenti>();
		// For exam_id "2015030012" the row falls in year "2015", roll "03"; groups come newest
		// year first, with rolls ascending within a year, each carrying its row count.
		String sql = "SELECT count(*) count,substr(exam_id,1,4) year,substr(exam_id,5,2) roll " + "FROM tb_exam_error "
				+ "where exam_type=1 and user_id=? " + " group by year,roll order by year desc,roll";
		Cursor cursor = sqlLiteDatabase.openReadable(null).rawQuery(sql, new String[] { userId });
		while (cursor.moveToNext()) {
			MyExamFaultZhenti entity = new MyExamFaultZhenti();
			entity.setYear(cursor.getString(cursor.getColumnIndex("year")));
			entity.setRoll(cursor.getString(cursor.getColumnIndex("roll")));
			entity.setCount(cursor.getInt(cursor.getColumnIndex("count")));
			list.add(entity);
		}
		cursor.close();
		return list;
	}

	/**
	 * 按照分类领域 统计错题库信息
	 */
	public List<MyExamFaultFenlei> getFaultCountFenlei(String userId) {
		List<MyExamFaultFenlei> list = new ArrayList<MyExamFaultFenlei>();
		// Only exam_type 2 rows are counted; each distinct tag_name gives one title with the
		// number of rows that carry it.
		String sql = "SELECT count(*) count,tag_name title " + "FROM tb_exam_error "
				+ "WHERE exam_type=2 and user_id=? group by tag_name";
		Cursor cursor = sqlLiteDatabase.openReadable(null).rawQuery(sql, new String[] { userId });
		while (cursor.moveToNext()) {
			MyExamFaultFenlei entity = new MyExamFaultFenlei();
			entity.setTitle(cursor.getString(cursor.getColumnIndex("title")));
			entity.setCount(cursor.getInt(cursor.getColumnIndex("count")));
			list.add(entity);
		}
		cursor.close();
		return list;
	}

	/**
	 * year and roll are compared as text against the substrings, so they must match the stored
	 * form, e.g. "03" rather than "3".
	 */
	public ArrayList<String> getExamIdByRoll(String year, String roll, String userId) {
		String sql = "SELECT substr(exam_id,1,4) year,substr(exam_id,5,2) roll,exam_id "
				+ "FROM tb_exam_error where exam_type=1 and year=? and roll=? and user_id=?";
		Cursor cursor = sqlLiteDatabase.openReadable(null).rawQuery(sql, new String[] { year, roll, userId });
		ArrayList<String> list = new ArrayList<String>();
		while (cursor.moveToNext()) {
			String exam_id = cursor.getString(cursor.getColumnIndex("exam_id"));
			list.add(exam_id);
		}
		cursor.close();
		return list;
	}

	public ArrayList<String> getExamIdsByTag(String tag_name, String userId) {
		// There is no distinct here, so an exam_id stored twice under this tag appears twice in
		// the list.
		String sql = "SELECT exam_id " + "FROM tb_exam_error where exam_type=2 and tag_name=? and user_id=?";
		Cursor cursor = sqlLiteDatabase.openReadable(null).rawQuery(sql, new String[] { tag_name, userId });
		ArrayList<String> list = new ArrayList<String>();
		while (cursor.moveToNext()) {
			String exam_id = cursor.getString(cursor.getColumnIndex("exam_id"));
			list.add(exam_id);
		}
		cursor.close();
		return list;
	}
	
	public List<ExamErrorEntity> getExamErrorCurrentUser(String uuid) {
		// Loads the full entities of every wrong-answer row of the user, of both types.
		String where = "user_id=" + DatabaseUtils.sqlEscapeString(uuid);
		return sqlLiteDatabase.query(ExamErrorEntity.class, false, where, null, null, null, null);
	}

}
