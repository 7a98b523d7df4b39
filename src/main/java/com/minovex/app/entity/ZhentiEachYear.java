/*
 * Holds a year string together with a boolean flag and an int count for each of three juan, with
 * plain accessors. It is Serializable, so an instance can be passed whole between components.
 */
package com.minovex.app.entity;

import java.io.Serializable;

public class ZhentiEachYear implements Serializable{
	private static final long serialVersionUID = 1L;
	private String year;
	// 每年又分上，中，下卷
	private boolean juan1 = false;
	private boolean juan2 = false;
	private boolean juan3 = false;
	/**
	 * Each count starts at 100 rather than 0, so a juan whose count is never set still reports
	 * 100.
	 */
	private int juan1Count = 100;
	private int juan2Count = 100;
	private int juan3Count = 100;

	
	public int getJuan1Count() {
		return juan1Count;
	}

	public void setJuan1Count(int juan1Count) {
		this.juan1Count = juan1Count;
	}

	public int getJuan2Count() {
		return juan2Count;
	}

	public void setJuan2Count(int juan2Count) {
		this.juan2Count = juan2Count;
	}

	public int getJuan3Count() {
		return juan3Count;
	}

	public void setJuan3Count(int juan3Count) {
		this.juan3Count = juan3Count;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public boolean isJuan1() {
		return juan1;
	}

	public void setJuan1(boolean juan1) {
		this.juan1 = juan1;
	}

	public boolean isJuan2() {
		return juan2;
	}

	public void setJuan2(boolean juan2) {
		this.juan2 = juan2;
	}

	public boolean isJuan3() {
		return juan3;
	}

	public void setJuan3(boolean juan3) {
		this.juan3 = juan3;
	}

}
