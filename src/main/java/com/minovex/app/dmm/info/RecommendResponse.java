/*
 * Response envelope with an error code and a list of recommended media items.
 */
package com.minovex.app.dmm.info;

import java.util.List;

/**
 * 推荐条目的应答
 */
public class RecommendResponse {

	public int errorCode;
	public List<MediaListChildEntity> content;
}
