package com.minovex.app.dmm.info;

/**
 * 媒体分类
 */
public class MediaTypeEntity {

	public String id;// 分类id
	public String cname;// 分类名称
}
