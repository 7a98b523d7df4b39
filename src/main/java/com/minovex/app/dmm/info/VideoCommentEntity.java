/*
 * Single comment record with public fields; three of them have setters, and user_photo is filled
 * only through the field itself.
 */
package com.minovex.app.dmm.info;

/**
 * 一条评论。comment_content由服务端URL编码后发送
 */
public class VideoCommentEntity {

	public String uname;// 评论人
	public String comment_time;// 评论时间
	public String comment_content;// 评论内容
	public String user_photo;// 头像地址

	public void setUname(String uname) {
		this.uname = uname;
	}

	public void setComment_time(String comment_time) {
		this.comment_time = comment_time;
	}

	public void setComment_content(String comment_content) {
		this.comment_content = comment_content;
	}
}
