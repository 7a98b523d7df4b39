package com.minovex.util.http;

/**
 * Copied into the response so one shared delegate can tell replies apart.
 */
public enum RequestType {

	REQUEST_TYPE_TOPNEWS,//请求头条
	REQUEST_TYPW_NEWSLIST,//请求详情中文章列表
	REQUEST_ZHENTI_ONE,//请求第一页真题
	REQUEST_FENLEI_FAULT,//请求错误分类
	REQUEST_ZHENTI_BY_ID,//请求某一份真题
	REQUEST_SMS_CODE,//获取短信验证码
	REQUEST_REGISTER,//注册
	REQUEST_TEL_FIND_PWD,//找回密码
	REQUEST_LOGIN,//登录
	REQUEST_CONFIG,//登陆配置文件
	REQUEST_UPLOAD_USER_DATA,//上传用户数据
	REQUEST_DOWNLOAD_USER_DATA;//下载用户数据
}
