/*
 * Groups three int counters, count_roll_1 to count_roll_3, under one year string. The counters
 * start at 0, so a roll that is never set reads as zero rather than missing.
 */
package com.minovex.app.entity;

public class MyExamFaultZhentiDetail {
	private String year;
	private int count_roll_1 = 0;
	private int count_roll_2 = 0;
	private int count_roll_3 = 0;

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public int getCount_roll_1() {
		return count_roll_1;
	}

	public void setCount_roll_1(int count_roll_1) {
		this.count_roll_1 = count_roll_1;
	}

	public int getCount_roll_2() {
		return count_roll_2;
	}

	public void setCount_roll_2(int count_roll_2) {
		this.count_roll_2 = count_roll_2;
	}

	public int getCount_roll_3() {
		return count_roll_3;
	}

	public void setCount_roll_3(int count_roll_3) {
		this.count_roll_3 = count_roll_3;
	}

}
