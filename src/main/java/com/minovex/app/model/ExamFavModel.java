/*
 * Keeps the favourites book in tb_exam_favourite, which has the same shape as the wrong-answer
 * book. Rows are stored per user and question, with exam_type 1 for past-paper questions and 2 for
 * category questions grouped by tag_name. Past-paper exam_ids begin with a four-character year and
 * a two-character roll. Besides insert, the existence check and deletes, the class offers per-type
 * id lists, count summaries per roll or per tag, and id lists within one roll or tag. Deleting a
 * single favourite only logs the outcome through TLogger and does not return it.
 */
package com.minovex.app.model;

import android.database.Cursor;
import android.database.DatabaseUtils;

import com.minovex.app.entity.MyExamFaultFenlei;
import com.minovex.app.entity.MyExamFaultZhenti;
import com.minovex.app.entity.db.ExamFavouriteEntity;
import com.minovex.util.TLogger;
import com.minovex.util.db.TSQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

// 收藏本  
public class ExamFavModel {

	private TSQLiteDatabase sqlLiteDatabase;

	public ExamFavModel(TSQLiteDatabase sqLiteDatabase) {
		this.sqlLiteDatabase = sqLiteDatabase;
	}

	/**
	 * Returns the exam_id of every favourite of this type for the user, in cursor order; exam_type
	 * is concatenated as a number and user_id is bound.
	 */
	public List<String> getFavList(int exam_type,String user_id) {
		
		 List<String> list=new ArrayList<String>();
		 String sql="SELECT exam_id FROM tb_exam_favourite WHERE user_id=? and exam_type="+exam_type;
		 Cursor cursor=sqlLiteDatabase.openReadable(null).rawQuery(sql,new String[] { user_id });
		
		 while(cursor.moveToNext()) {
			 String exam_id=cursor.getString(cursor.getColumnIndex("exam_id"));
			 list.add(exam_id);
		 }
		 cursor.close();
		return list;
	}

	/**
	 * Ignores exam_type, so a favourite of either type makes this true.
	 */
	public boolean isExist(String uuid, String examId) {
		String where = "exam_id=" + DatabaseUtils.sqlEscapeString(examId) + " and user_id=" + DatabaseUtils.sqlEscapeString(uuid);
		
		List<ExamFavouriteEntity> list=sqlLiteDatabase.query(ExamFavouriteEntity.class, false, where, null, null, null, null);
		return list.size() == 0 ? false : true;
	}

	public synchronized boolean insert(ExamFavouriteEntity entity) {
		return sqlLiteDatabase.insert(entity);
	}

	public void delete(String exam_id, int exam_type,String user_id) {
		String where = "exam_id=" + DatabaseUtils.sqlEscapeString(exam_id) + " and exam_type=" + exam_type +" and user_id="+DatabaseUtils.sqlEscapeString(user_id);
		// The outcome is only logged, so callers cannot tell whether a row was removed.
		if (sqlLiteDatabase.delete(ExamFavouriteEntity.class, where)) {
			TLogger.d("删除收藏", "删除收藏成功");
		} else
			TLogger.d("删除收藏", "删除收藏失败");
	}
	
	public boolean delete(String user_id) {
		String where = "user_id=" + DatabaseUtils.sqlEscapeString(user_id);
		// Removes every favourite of the user, of both types, and reports the delete result.
		return sqlLiteDatabase.delete(ExamFavouriteEntity.class, where);
	}
	
	/**
	 * 按照试题卷次 统计收藏信息
	 */
	public List<MyExamFaultZhenti> getFavCountZhenti(String userId) {
		List<MyExamFaultZhenti> list = new ArrayList<MyExamFaultZhenti>();
		// Same grouping as the wrong-answer summary: exam_id "2015030012" counts toward year
		// "2015", roll "03", with the newest year first and rolls ascending.
		String sql = "SELECT count(*) count,substr(exam_id,1,4) year,substr(exam_id,5,2) roll " + "FROM tb_exam_favourite "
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
	 * 按照分类领域 统计收藏信息
	 */
	public List<MyExamFaultFenlei> getFavCountFenlei(String userId) {
		List<MyExamFaultFenlei> list = new ArrayList<MyExamFaultFenlei>();
		// Gives one title per tag_name among the user's exam_type 2 favourites, with how many rows
		// carry it.
		String sql = "SELECT count(*) count,tag_name title FROM tb_exam_favourite WHERE exam_type=2 and user_id=? group by tag_name";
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
	 * year and roll must match the stored text exactly, e.g. "03".
	 */
	public ArrayList<String> getExamIdByRoll(String year, String roll, String userId) {
		String sql = "SELECT substr(exam_id,1,4) year,substr(exam_id,5,2) roll,exam_id "
				+ "FROM tb_exam_favourite where exam_type=1 and year=? and roll=? and user_id=?";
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
		// distinct collapses repeated favourites of the same question, so each exam_id appears
		// once.
		String sql = "SELECT distinct exam_id " + "FROM tb_exam_favourite where exam_type=2 and tag_name=? and user_id=?";
		Cursor cursor = sqlLiteDatabase.openReadable(null).rawQuery(sql, new String[] { tag_name, userId });
		ArrayList<String> list = new ArrayList<String>();
		while (cursor.moveToNext()) {
			String exam_id = cursor.getString(cursor.getColumnIndex("exam_id"));
			list.add(exam_id);
		}
		cursor.close();
		return list;
	}
	
	public List<ExamFavouriteEntity> getExamFavCurrentUser(String uuid) {
		String where = "user_id=" + DatabaseUtils.sqlEscapeString(uuid);
		// Loads the full entities of every favourite the user has, of both types.
		return sqlLiteDatabase.query(ExamFavouriteEntity.class, false, where, null, null, null, null);
	}
}
