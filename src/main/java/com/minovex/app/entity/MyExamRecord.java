/*
 * One row of practice history that groups answers by time slot. It holds the display date, year
 * and time strings plus two answer lists, one for past-paper questions and one for category
 * questions. The lists start empty and grow through the add methods. The getters return the live
 * lists, so any change made through them also changes this record.
 */
package com.minovex.app.entity;

import com.minovex.app.entity.db.ExamAnswerEntity;

import java.util.ArrayList;

/**
 * 做题记录按时间分组，每组一行
 */
public class MyExamRecord {
	private String date;// 日期 MM-dd
	private String year;// 年份
	private String time;// 时间 HH:mm
	private ArrayList<ExamAnswerEntity> zhentiExamIdList = new ArrayList<ExamAnswerEntity>();// 真题题目
	private ArrayList<ExamAnswerEntity> fenleiExamIdList = new ArrayList<ExamAnswerEntity>();// 分类题目

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public ArrayList<ExamAnswerEntity> getZhentiExamIdList() {
		return zhentiExamIdList;
	}

	public ArrayList<ExamAnswerEntity> getFenleiExamIdList() {
		return fenleiExamIdList;
	}

	public void addZhentiExamIdList(ExamAnswerEntity entity) {
		zhentiExamIdList.add(entity);
	}

	public void addFenleiExamIdList(ExamAnswerEntity entity) {
		fenleiExamIdList.add(entity);
	}
}
