/*
 * Row that stores a list's raw JSON text under a string id.
 */
package com.minovex.app.dmm.info;

/**
 * 按id缓存的媒体列表json(数据库实体)
 */
public class MediaListJsonCachingEntity {

	public String id;// 主键
	public String json;// 列表的json
}
