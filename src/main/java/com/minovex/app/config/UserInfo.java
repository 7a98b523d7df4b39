/*
 * Mutable holder for the logged-in user's profile. Every String field starts as "", so a fresh
 * instance, like the one clearLogin creates, reads as not logged in. userBitmap starts null. email
 * and mobile have setters but no getters here.
 */
package com.minovex.app.config;

import android.graphics.Bitmap;

/**
 * 当前登录用户的信息（保存在内存中），未登录时各项为空串
 */
public class UserInfo {
	/**
	 * Compare against "" rather than null to check for a logged-out user; the setters do accept
	 * null.
	 */
	private String uuid = "";// 用户id，QQ登录时为openid
	private String login_name = "";// 登录名
	private String nickname = "";// 昵称
	private String pass = "";// 密码（明文）
	private String signature = "";// 个性签名
	private String email = "";
	private String mobile = "";
	/**
	 * Null until a picture is set, including on a freshly created instance.
	 */
	private Bitmap userBitmap;// 头像

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getLogin_name() {
		return login_name;
	}

	public void setLogin_name(String login_name) {
		this.login_name = login_name;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getPass() {
		return pass;
	}

	public void setPass(String pass) {
		this.pass = pass;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public Bitmap getUserBitmap() {
		return userBitmap;
	}

	public void setUserBitmap(Bitmap userBitmap) {
		this.userBitmap = userBitmap;
	}
}
