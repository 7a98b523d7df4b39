/*
 * Mutable news item with id, title, publish time, body text and image address, plus the top, order
 * and valid flags, which are kept as strings.
 */
package com.minovex.app.entity;

/**
 * 微新闻
 */
public class WeiNews {
	private String id;
	private String title;// 标题
	private String time;// 发布时间
	private String content;// 正文
	private String img;// 图片地址
	private String ontop;// 是否置顶
	/**
	 * The sort key is held as text, and a plain string comparison orders "10" before "9".
	 */
	private String order;// 排序
	private String valid;// 是否有效

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public void setOntop(String ontop) {
		this.ontop = ontop;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	public void setValid(String valid) {
		this.valid = valid;
	}
}
