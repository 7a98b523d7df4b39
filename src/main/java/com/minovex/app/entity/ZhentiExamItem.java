/*
 * Holds one question: its title text, four choice strings, the answer, point, analysis, related
 * law, year, roll, validity and hard class, plus a tag name, a catalog id, a type and a type
 * score. Every field except type_score is a String. Each accessor only stores or returns its
 * field, so no values are checked. The class is Serializable, so a whole item can be handed
 * between components.
 */
package com.minovex.app.entity;

import java.io.Serializable;

public class ZhentiExamItem implements Serializable{
	private static final long serialVersionUID = 1L;
	private String id;
	private String tag_name;
	private String exam_catalog_id;
	private String exam_type;
	private String exam_title;
	/**
	 * type_score is the only numeric field and reads 0 when never set. All the other fields start
	 * null.
	 */
	private int type_score;
	/**
	 * There are exactly four choice slots. An item with fewer choices leaves the rest null, and
	 * one with more has nowhere to store them.
	 */
	private String exam_choose1;
	private String exam_choose2;
	private String exam_choose3;
	private String exam_choose4;
	/**
	 * If this value is passed to ExamRecord.setCorrectAnswer, isCorrect treats each character as
	 * one required choice. For example, "AC" needs exactly two chosen answers, A and C.
	 */
	private String exam_answer;
	private String exam_point;
	private String exam_analysis;
	private String exam_related_law;
	/**
	 * Year and roll are strings, the same type as the year in ZhentiEachYear and
	 * MyResultZhentiDetail, so they can be matched with equals without conversion.
	 */
	private String exam_year;
	private String exam_roll;
	private String exam_valid;
	/**
	 * exam_hard_class is free text. The class places no limit on its values and applies no
	 * ordering to them.
	 */
	private String exam_hard_class;
	public String getTag_name() {
		return tag_name;
	}

	public void setTag_name(String tag_name) {
		this.tag_name = tag_name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getExam_catalog_id() {
		return exam_catalog_id;
	}

	public void setExam_catalog_id(String exam_catalog_id) {
		this.exam_catalog_id = exam_catalog_id;
	}

	public String getExam_type() {
		return exam_type;
	}

	public void setExam_type(String exam_type) {
		this.exam_type = exam_type;
	}

	public String getExam_title() {
		return exam_title;
	}
	public int getType_score() {
		return type_score;
	}

	public void setType_score(int type_score) {
		this.type_score = type_score;
	}
	
	public void setExam_title(String exam_title) {
		this.exam_title = exam_title;
	}

	public String getExam_choose1() {
		return exam_choose1;
	}

	public void setExam_choose1(String exam_choose1) {
		this.exam_choose1 = exam_choose1;
	}

	public String getExam_choose2() {
		return exam_choose2;
	}

	public void setExam_choose2(String exam_choose2) {
		this.exam_choose2 = exam_choose2;
	}

	public String getExam_choose3() {
		return exam_choose3;
	}

	public void setExam_choose3(String exam_choose3) {
		this.exam_choose3 = exam_choose3;
	}

	public String getExam_choose4() {
		return exam_choose4;
	}

	public void setExam_choose4(String exam_choose4) {
		this.exam_choose4 = exam_choose4;
	}

	public String getExam_answer() {
		return exam_answer;
	}

	public void setExam_answer(String exam_answer) {
		this.exam_answer = exam_answer;
	}

	public String getExam_point() {
		return exam_point;
	}

	public void setExam_point(String exam_point) {
		this.exam_point = exam_point;
	}

	public String getExam_analysis() {
		return exam_analysis;
	}

	public void setExam_analysis(String exam_analysis) {
		this.exam_analysis = exam_analysis;
	}

	public String getExam_related_law() {
		return exam_related_law;
	}

	public void setExam_related_law(String exam_related_law) {
		this.exam_related_law = exam_related_law;
	}

	public String getExam_year() {
		return exam_year;
	}

	public void setExam_year(String exam_year) {
		this.exam_year = exam_year;
	}

	public String getExam_roll() {
		return exam_roll;
	}

	public void setExam_roll(String exam_roll) {
		this.exam_roll = exam_roll;
	}

	public String getExam_valid() {
		return exam_valid;
	}

	public void setExam_valid(String exam_valid) {
		this.exam_valid = exam_valid;
	}

	public String getExam_hard_class() {
		return exam_hard_class;
	}

	public void setExam_hard_class(String exam_hard_class) {
		this.exam_hard_class = exam_hard_class;
	}



}
