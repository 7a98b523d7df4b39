/*
 * One group of media items: the group's name plus its item list, read through getChildEntity.
 */
package com.minovex.app.dmm.info;

import java.util.List;

/**
 * 一个分组及其条目
 */
public class MediaListParentEntity {

	public String cname;// 分组名称
	public List<MediaListChildEntity> childEntity;// 分组内的条目

	public List<MediaListChildEntity> getChildEntity() {
		return childEntity;
	}
}
