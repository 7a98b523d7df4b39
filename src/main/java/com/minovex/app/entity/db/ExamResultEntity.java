/*
 * Holds one exam attempt from tb_exam_result: paper year and type, question count, progress
 * indexes, timing, the error, true and mark sequences as strings, a submit flag and the score.
 * DataSyncManager writes every field to JSON on export and fills a new instance from JSON on
 * import before inserting it.
 */
package com.minovex.app.entity.db;

import com.minovex.util.db.annotation.PrimaryKey;
import com.minovex.util.db.annotation.TableName;

@TableName(name = "tb_exam_result")
public class ExamResultEntity {

	/**
	 * The key is supplied by the caller, not generated; the import checks it with isExist before
	 * inserting a row.
	 */
	@PrimaryKey(name = "result_id")
	private String result_id;
	private String year;// 考试年份
	private String roll; // 考试类型
	private int allcount; // 考试总题数
	/**
	 * lastIndex and maxIndex start at 0 and are copied as plain ints; nothing here keeps them
	 * within allcount.
	 */
	private int lastIndex = 0; // 考试最后一题
	private int maxIndex = 0;// 做到大题
	/**
	 * Defaults to 30000 until set; the import always overwrites it with the row's allTime.
	 */
	private int allTime = 30000;// 考试总时间
	private int lastTime; // 上一次考到时间
	/**
	 * The three sequence strings start empty, not null, and the import keeps these defaults when
	 * the JSON value is null or absent.
	 */
	private String errorArray = ""; // 错题序列
	private String trueArray = "";// 正确序列
	private String markArray = ""; // 标记序列
	/**
	 * An int flag that starts at 0; the code shown only copies it to and from JSON.
	 */
	private int isSubmit = 0;// 是否交卷
	private int score = 0;// 考试成绩
	private int exam_type;// 试卷类型
	private String user_id;// 用户id


	public String getResult_id() {
		return result_id;
	}

	public void setResult_id(String result_id) {
		this.result_id = result_id;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getRoll() {
		return roll;
	}

	public void setRoll(String roll) {
		this.roll = roll;
	}

	public int getAllcount() {
		return allcount;
	}

	public void setAllcount(int allcount) {
		this.allcount = allcount;
	}

	public int getLastIndex() {
		return lastIndex;
	}

	public void setLastIndex(int lastIndex) {
		this.lastIndex = lastIndex;
	}

	public int getMaxIndex() {
		return maxIndex;
	}

	public void setMaxIndex(int maxIndex) {
		this.maxIndex = maxIndex;
	}

	public int getAllTime() {
		return allTime;
	}

	public void setAllTime(int allTime) {
		this.allTime = allTime;
	}

	public int getLastTime() {
		return lastTime;
	}

	public void setLastTime(int lastTime) {
		this.lastTime = lastTime;
	}

	public String getErrorArray() {
		return errorArray;
	}

	public void setErrorArray(String errorArray) {
		this.errorArray = errorArray;
	}

	public String getTrueArray() {
		return trueArray;
	}

	public void setTrueArray(String trueArray) {
		this.trueArray = trueArray;
	}

	public String getMarkArray() {
		return markArray;
	}

	public void setMarkArray(String markArray) {
		this.markArray = markArray;
	}

	public int getIsSubmit() {
		return isSubmit;
	}

	public void setIsSubmit(int isSubmit) {
		this.isSubmit = isSubmit;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public int getExam_type() {
		return exam_type;
	}

	public void setExam_type(int exam_type) {
		this.exam_type = exam_type;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}


	
}
