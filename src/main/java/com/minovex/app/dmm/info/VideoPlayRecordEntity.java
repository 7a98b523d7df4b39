/*
 * Plain data holder for one playback record, exposing each field both publicly and through getters
 * and setters. Unlike MediaCollectEntity it carries video_duration as a long and mj_item_id, and
 * has no content, last_updata_time or is_collect. Nothing beyond storage and toString is defined
 * here.
 */
package com.minovex.app.dmm.info;

/**
 * 视频播放记录
 * **/
public class VideoPlayRecordEntity {
	
	public String id;// 数据库id
	public String video_uu;// 视频uu
	public String video_vu;// 视频vu
	public String video_title;// 视频标题
	/**
	 * A long primitive, so an unset record reads 0; this class does not fix the unit.
	 */
	public long video_duration; // 视频播放时长
	public String video_from;// 视频来自哪里
	public String image_url;// 视频图片地址
	public String group_id;// 分类id
	public String mj_item_id;//缓存数据用的id
	public String all_id;//视频id
	public String comment_item_id;//弹幕播放id
	/**
	 * The accessors add no checks, so any value, including null for the String fields, is stored
	 * and returned as given.
	 */
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getVideo_uu() {
		return video_uu;
	}
	public void setVideo_uu(String video_uu) {
		this.video_uu = video_uu;
	}
	public String getVideo_vu() {
		return video_vu;
	}
	public void setVideo_vu(String video_vu) {
		this.video_vu = video_vu;
	}
	public String getVideo_title() {
		return video_title;
	}
	public void setVideo_title(String video_title) {
		this.video_title = video_title;
	}
	public long getVideo_duration() {
		return video_duration;
	}
	public void setVideo_duration(long video_duration) {
		this.video_duration = video_duration;
	}
	public String getVideo_from() {
		return video_from;
	}
	public void setVideo_from(String video_from) {
		this.video_from = video_from;
	}
	public String getImage_url() {
		return image_url;
	}
	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}
	public String getGroup_id() {
		return group_id;
	}
	public void setGroup_id(String group_id) {
		this.group_id = group_id;
	}
	public String getMj_item_id() {
		return mj_item_id;
	}
	public void setMj_item_id(String mj_item_id) {
		this.mj_item_id = mj_item_id;
	}
	public String getAll_id() {
		return all_id;
	}
	public void setAll_id(String all_id) {
		this.all_id = all_id;
	}
	public String getComment_item_id() {
		return comment_item_id;
	}
	public void setComment_item_id(String comment_item_id) {
		this.comment_item_id = comment_item_id;
	}
	/**
	 * Joins all eleven fields; null Strings print as null and video_duration prints as a number.
	 */
	@Override
	public String toString() {
		return "VideoPlayRecordEntity [id=" + id + ", video_uu=" + video_uu
				+ ", video_vu=" + video_vu + ", video_title=" + video_title
				+ ", video_duration=" + video_duration + ", video_from="
				+ video_from + ", image_url=" + image_url + ", group_id="
				+ group_id + ", mj_item_id=" + mj_item_id + ", all_id="
				+ all_id + ", comment_item_id=" + comment_item_id + "]";
	}

}
