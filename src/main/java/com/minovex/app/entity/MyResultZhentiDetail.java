/*
 * Pairs a year string with three lists of MyResultChapterDetail, one per roll, so each roll's
 * chapter statistics can be read separately. The lists have no default and stay null until their
 * setters run. The setters store the given list reference itself, so later changes the caller
 * makes to that list show through the getters.
 */
package com.minovex.app.entity;

import java.util.List;

public class MyResultZhentiDetail {
	 private String year;
	 public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	private List<MyResultChapterDetail> listRoll1;
	 private List<MyResultChapterDetail> listRoll2;
	 private List<MyResultChapterDetail> listRoll3;
	public List<MyResultChapterDetail> getListRoll1() {
		return listRoll1;
	}
	public void setListRoll1(List<MyResultChapterDetail> listRoll1) {
		this.listRoll1 = listRoll1;
	}
	public List<MyResultChapterDetail> getListRoll2() {
		return listRoll2;
	}
	public void setListRoll2(List<MyResultChapterDetail> listRoll2) {
		this.listRoll2 = listRoll2;
	}
	public List<MyResultChapterDetail> getListRoll3() {
		return listRoll3;
	}
	public void setListRoll3(List<MyResultChapterDetail> listRoll3) {
		this.listRoll3 = listRoll3;
	}
	 
}
