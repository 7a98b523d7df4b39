/*
 * Response envelope carrying an error code and the list of media categories.
 */
package com.minovex.app.dmm.info;

import java.util.List;

/**
 * 媒体分类列表的应答
 */
public class MediaTypeResponse {

	public int errorCode;
	public List<MediaTypeEntity> content;
}
