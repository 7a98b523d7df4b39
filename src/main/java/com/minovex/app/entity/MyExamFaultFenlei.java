/*
 * Count of wrong or saved questions for one category, with the category name kept in title.
 */
package com.minovex.app.entity;

/**
 * 错题、收藏按分类统计
 */
public class MyExamFaultFenlei {
	private String title;// 分类名（tag_name）
	private int count;// 题数

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
