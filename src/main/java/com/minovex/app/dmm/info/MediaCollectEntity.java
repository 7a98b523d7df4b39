/*
 * Plain data holder for one collected media entry, with public fields plus matching getters and
 * setters, so callers may use either. VideoCollectFragment filters on video_from, deletes the
 * stored row by id, and passes all_id, video_from, image_url, video_vu and comment_item_id as
 * extras when opening playback. toString lists every field.
 */
package com.minovex.app.dmm.info;

public class MediaCollectEntity {

	public String id;// 数据库id
	public String video_uu;// 视频uu
	public String video_vu;// 视频vu
	public String video_title;// 视频标题
	public String content; // 视频英文缩写
	public String last_updata_time;// 最后更新时间
	/**
	 * VideoCollectFragment keeps only entries where this equals "tovideo".
	 */
	public String video_from;// 视频来自哪里
	public String image_url;// 视频图片地址
	public String group_id;// 分类id
	/**
	 * Passed to playback under the extra key "id", instead of the database id.
	 */
	public String all_id;// 视频id
	/**
	 * Primitive, so it defaults to false until set.
	 */
	public boolean is_collect;// 是否被收藏
	/**
	 * Passed to playback under the extra key comment_item_id.
	 */
	public String comment_item_id;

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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getLast_updata_time() {
		return last_updata_time;
	}

	public void setLast_updata_time(String last_updata_time) {
		this.last_updata_time = last_updata_time;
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

	public String getAll_id() {
		return all_id;
	}

	public void setAll_id(String all_id) {
		this.all_id = all_id;
	}

	/**
	 * The getter name is the is prefix added to the field name is_collect.
	 */
	public boolean isIs_collect() {
		return is_collect;
	}

	public void setIs_collect(boolean is_collect) {
		this.is_collect = is_collect;
	}

	public String getComment_item_id() {
		return comment_item_id;
	}

	public void setComment_item_id(String comment_item_id) {
		this.comment_item_id = comment_item_id;
	}

	/**
	 * Concatenates all twelve fields; a null String field prints as null.
	 */
	@Override
	public String toString() {
		return "MediaCollectEntity [id=" + id + ", video_uu=" + video_uu
				+ ", video_vu=" + video_vu + ", video_title=" + video_title
				+ ", content=" + content + ", last_updata_time="
				+ last_updata_time + ", video_from=" + video_from
				+ ", image_url=" + image_url + ", group_id=" + group_id
				+ ", all_id=" + all_id + ", is_collect=" + is_collect
				+ ", comment_item_id=" + comment_item_id + "]";
	}

}
