/*
 * Mutable holder for settings the server sends, kept on BaseApplication for the life of the
 * process. Values stay as received: only examTime starts as "", the other Strings start null until
 * set, so readers must handle null. thirdPart is reset to false by BaseApplication.clearLogin.
 * Three fields have setters but no getters here.
 */
package com.minovex.app.config;

import com.minovex.app.entity.WeiNews;

/**
 * 服务器下发的应用配置（登录时获取，保存在内存中）
 */
public class WSKConfig {
	/**
	 * A duration in seconds, stored as text.
	 */
	private String examTime = "";// 考试时长（秒）
	/**
	 * Also seconds as text. AppConfig.DEFAULT_SESSION_TIME holds 3600 in the same unit.
	 */
	private String appSessionTime;// 缓存有效时间（秒）
	private String androidVersion;// 最新版本号
	private String appUpdateURL;// 新版本下载地址
	private String appWelComeStartTime;// 欢迎图开始日期
	private String appWelComeEndTime;// 欢迎图结束日期
	/**
	 * Base address for images, stored as received from the server.
	 */
	private String qiniuURL;// 图片服务器地址
	/**
	 * Starts false and is set back to false on logout by clearLogin.
	 */
	private boolean thirdPart = false;// 是否第三方（QQ）登录
	/**
	 * An int, unlike most fields here, so it reads 0 until set.
	 */
	private int appCountDownTime;// 距考试天数
	private String currentCountDownTimes;// 倒计时次数
	private WeiNews news;// 最新头条

	public String getExamTime() {
		return examTime;
	}

	public void setExamTime(String examTime) {
		this.examTime = examTime;
	}

	public String getAppSessionTime() {
		return appSessionTime;
	}

	public void setAppSessionTime(String appSessionTime) {
		this.appSessionTime = appSessionTime;
	}

	public String getAndroidVersion() {
		return androidVersion;
	}

	public void setAndroidVersion(String androidVersion) {
		this.androidVersion = androidVersion;
	}

	public String getAppUpdateURL() {
		return appUpdateURL;
	}

	public void setAppUpdateURL(String appUpdateURL) {
		this.appUpdateURL = appUpdateURL;
	}

	public String getAppWelComeStartTime() {
		return appWelComeStartTime;
	}

	public void setAppWelComeStartTime(String appWelComeStartTime) {
		this.appWelComeStartTime = appWelComeStartTime;
	}

	public String getAppWelComeEndTime() {
		return appWelComeEndTime;
	}

	public void setAppWelComeEndTime(String appWelComeEndTime) {
		this.appWelComeEndTime = appWelComeEndTime;
	}

	public String getQiniuURL() {
		return qiniuURL;
	}

	public void setQiniuURL(String qiniuURL) {
		this.qiniuURL = qiniuURL;
	}

	public boolean isThirdPart() {
		return thirdPart;
	}

	public void setThirdPart(boolean thirdPart) {
		this.thirdPart = thirdPart;
	}

	public void setAppCountDownTime(int appCountDownTime) {
		this.appCountDownTime = appCountDownTime;
	}

	public void setCurrentCountDownTimes(String currentCountDownTimes) {
		this.currentCountDownTimes = currentCountDownTimes;
	}

	public void setNews(WeiNews news) {
		this.news = news;
	}
}
