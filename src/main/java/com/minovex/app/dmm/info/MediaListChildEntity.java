/*
 * Flat record for one media item. Every field is a String that stays null when the key is absent,
 * including counts and times, so callers convert numbers themselves.
 */
package com.minovex.app.dmm.info;

/**
 * 一个媒体条目(一讲)。字段名即服务端JSON的键,由Gson按名填充。
 */
public class MediaListChildEntity {

	public String id;// 条目id,评论的record_id
	public String groupid;// 所属分组id
	public String uu;// 乐视云用户uu
	public String vu;// 乐视云视频vu
	public String mname;// 条目名称
	public String cname;// 分组(课程)名称
	public String desc;// 描述
	public String img_url;// 视频图片相对路径
	public String audio_img_url;// 音频图片相对路径
	public String last_update_time;// 最后更新时间
	/**
	 * The count is text, not an int, so it must be parsed before any arithmetic.
	 */
	public String step_count;// 分组内的条目数
	public String url;// 播放地址,用于分享链接

	public String getId() {
		return id;
	}

	public String getGroupid() {
		return groupid;
	}

	public String getUu() {
		return uu;
	}

	public String getVu() {
		return vu;
	}

	public String getMname() {
		return mname;
	}

	public String getDesc() {
		return desc;
	}

	public String getLast_update_time() {
		return last_update_time;
	}

	public String getUrl() {
		return url;
	}
}
