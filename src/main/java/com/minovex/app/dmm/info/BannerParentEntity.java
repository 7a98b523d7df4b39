/*
 * Response envelope pairing an integer error code with the list of carousel slides.
 */
package com.minovex.app.dmm.info;

import java.util.List;

/**
 * 首页轮播图列表的应答
 */
public class BannerParentEntity {

	public int errorCode;
	public List<BannerEntity> content;
}
