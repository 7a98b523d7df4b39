/*
 * Response envelope whose content is a list of groups, each holding items.
 */
package com.minovex.app.dmm.info;

import java.util.List;

/**
 * 分类下分组列表的应答
 */
public class MediaListParentEntityResponse {

	public int errorCode;
	public List<MediaListParentEntity> content;
}
