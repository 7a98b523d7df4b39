/*
 * Mutable record of review advice for one question category, holding the category name, its total
 * question count and the suggestion text.
 */
package com.minovex.app.entity;

/**
 * 分类解析的复习建议
 */
public class FenleiReview {
	/**
	 * Plain int, so it reads 0 until setCount is called.
	 */
	private int count;// 总题数
	private String id;
	private String review_sug;// 复习建议
	private String tag_name;// 分类名

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setId(String id) {
		this.id = id;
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
