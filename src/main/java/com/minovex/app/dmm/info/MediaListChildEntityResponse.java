/*
 * Response envelope carrying an error code and a flat list of media items.
 */
package com.minovex.app.dmm.info;

import java.util.List;

/**
 * 条目列表的应答(搜索、分组条目),errorCode为0表示成功
 */
public class MediaListChildEntityResponse {

	public int errorCode;
	public List<MediaListChildEntity> content;
}
