/*
 * Response envelope carrying an error code and the list of comments.
 */
package com.minovex.app.dmm.info;

import java.util.List;

/**
 * 评论列表的应答
 */
public class VideoCommentParentEntity {

	public int errorCode;
	public List<VideoCommentEntity> content;
}
