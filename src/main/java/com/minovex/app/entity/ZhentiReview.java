/*
 * Review advice for one past paper, identified by year and paper number, holding the category
 * name, the total question count and the suggestion text.
 */
package com.minovex.app.entity;

/**
 * 真题模考的复习建议
 */
public class ZhentiReview {
	private String year;// 年份
	private String roll;// 卷次，如 1
	/**
	 * Plain int, so it reads 0 until setCount is called.
	 */
	private int count;// 总题数
	private String review_sug;// 复习建议
	private String tag_name;// 分类名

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

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getReview_sug() {
		return review_sug;
	}

	public void setReview_sug(String review_sug) {
		this.review_sug = review_sug;
	}

	public String getTag_name() {
		return tag_name;
	}

	public void setTag_name(String tag_name) {
		this.tag_name = tag_name;
	}
}
