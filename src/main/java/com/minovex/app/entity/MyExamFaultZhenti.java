/*
 * Count of wrong or saved questions for one past paper, keyed by year and paper number, both as
 * strings.
 */
package com.minovex.app.entity;

/**
 * 错题、收藏按真题年份与卷次统计
 */
public class MyExamFaultZhenti {
	private String year;// 年份
	/**
	 * Kept as text, so a leading zero such as 01 is preserved.
	 */
	private String roll;// 卷次，如 01
	private int count;// 题数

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
}
