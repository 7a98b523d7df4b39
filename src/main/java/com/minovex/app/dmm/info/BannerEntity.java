/*
 * Plain data holder for one home carousel slide; its public fields are also exposed through
 * getters, and the type string chooses how the slide opens.
 */
package com.minovex.app.dmm.info;

import java.util.List;

/**
 * 首页轮播图。type为"1"时打开childEntity的第一个条目,否则打开url网页
 */
public class BannerEntity {

	public String type;
	public String img_url;// 图片相对路径
	public String url;// 网页地址
	public List<MediaListChildEntity> childEntity;

	public String getType() {
		return type;
	}

	public String getImg_url() {
		return img_url;
	}

	public String getUrl() {
		return url;
	}

	public List<MediaListChildEntity> getChildEntity() {
		return childEntity;
	}
}
