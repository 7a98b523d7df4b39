/*
 * Holds the app's constants: endpoint URLs, preference and cache keys, font sizes and user-facing
 * messages. Every URL is built once, when the class loads, by appending a path to SERVER. SERVER
 * is read from the minovex.server system property and defaults to a localhost address, so setting
 * the property after first use changes nothing.
 */
package com.minovex.app.config;

import android.os.Environment;

/**
 * 应用常量：服务器地址、接口地址、缓存与偏好的键、提示文字
 */
public class AppConfig {

	/** 服务器地址（末尾不带“/”），取自系统属性 minovex.server */
	public static final String SERVER = System.getProperty("minovex.server", "http://localhost:8080");

	/** 网络请求成功的状态码 */
	public static final int NETSUCCESSCODE = 200;
	/** 缓存默认有效时间（秒） */
	public static final int DEFAULT_SESSION_TIME = 3600;

	/** 题目字号（sp），对应设置 1/2/3/4 */
	public static final int FONT_SIZE_SMALL = 14;
	/**
	 * Sizes grow 14, 16, 18 and 22 sp for settings 1 to 4.
	 */
	public static final int FONT_SIZE_MIDDLE = 16;
	public static final int FONT_SIZE_BIG = 18;
	public static final int FONT_SIZE_BUGE = 22;

	/** 注册、找回密码的账户类型：1 邮箱，2 手机 */
	public static final int MAIL_TYPE = 1;
	/**
	 * MAIL_TYPE and TEL_TYPE are the account type values from the comment above.
	 */
	public static final int TEL_TYPE = 2;

	/** 偏好与缓存的键 */
	public static final String APP_FONT_SIZE_KEY = "app_font_size";
	/**
	 * Keys under which the welcome screen's display window, image URL and image itself are stored.
	 */
	public static final String APP_WELCOME_START_TIME_KEY = "app_welcome_start_time";
	public static final String APP_WELCOME_END_TIME_KEY = "app_welcome_end_time";
	public static final String APP_WELCOME_IMAGE_URL_KEY = "app_welcome_image_url";
	public static final String APP_WELCOME_IMAGE_KEY = "app_welcome_image";

	/** 提示文字 */
	public static final String NETERROR = "网络连接失败，请检查网络";
	/**
	 * NETERROR names a connection problem, while NETERRORMSG and DATAERROR are generic failure
	 * messages.
	 */
	public static final String NETERRORMSG = "数据加载失败，请稍后重试";
	public static final String DATAERROR = "数据错误";

	/** 目录未到末级 */
	public static final String ISCATALOGNOTEND = "0";

	/** 密码加盐、DES 密钥（须与服务器一致） */
	public static final String ENCRYPT_KEY = "minovex";
	public static final String DES_KEY = "mnvx2015";
	/** QQ 互联 appid */
	public static final String TENCENT_APP_ID = "100000000";

	/** 拍照目录（以“/”结尾） */
	public static final String CAMERAPATH = Environment.getExternalStorageDirectory() + "/minovex/camera/";

	/** 配置与用户 */
	public static final String APPCONFIGURL = SERVER + "/api/config";
	/**
	 * Because SERVER has no trailing slash, each path starts with "/". This gives, for example,
	 * SERVER + "/api/user/login".
	 */
	public static final String USERLOGINURL = SERVER + "/api/user/login";
	public static final String USER_LOGIN_THIRD_PARTY_URL = SERVER + "/api/user/login_third";
	public static final String USERREGISTERURL = SERVER + "/api/user/register";
	public static final String GETSMSURL = SERVER + "/api/user/sms";
	public static final String SMSCODEVALIDURL = SERVER + "/api/user/sms_valid";
	public static final String TEL_RESET_PWD = SERVER + "/api/user/reset_pwd";
	public static final String CHANGEPASSURL = SERVER + "/api/user/change_pwd";
	public static final String UPDATEPROFILE = SERVER + "/api/user/profile";
	public static final String UPLOADUSERICONURL = SERVER + "/api/user/icon_upload";
	public static final String DOWNLOADUSERICON = SERVER + "/api/user/icon";
	public static final String USERDATAUPLOADURL = SERVER + "/api/user/data_upload";
	public static final String USERDATADOWNLOADURL = SERVER + "/api/user/data_download";
	/**
	 * User-account endpoints end here. The groups below follow the same SERVER + "/api/..."
	 * pattern.
	 */
	public static final String FEEDBACKURL = SERVER + "/api/feedback";

	/** 微新闻 */
	public static final String WEINEWSTOPURL = SERVER + "/api/news/top";
	/**
	 * The news list and detail endpoints sit beside the top-stories endpoint under /api/news.
	 */
	public static final String WEINEWSLISTURL = SERVER + "/api/news/list";
	public static final String WEINEWSDETAIL = SERVER + "/api/news/detail";

	/** 法律法规 */
	public static final String EXAMLOWALLURL = SERVER + "/api/law/all";
	/**
	 * The law endpoints cover the full tree, child nodes, details, search and related articles.
	 */
	public static final String EXAMLOWCHILDURL = SERVER + "/api/law/child";
	public static final String EXAMLOWDETAILURL = SERVER + "/api/law/detail";
	public static final String FALVFAGUISEAERCHLISTURL = SERVER + "/api/law/search";
	public static final String XIANGGUANFATIAOURL = SERVER + "/api/law/related";

	/** 分类解析 */
	public static final String FENLEIJIEXICATALOGALL = SERVER + "/api/exercise/all";
	/**
	 * The exercise group also holds the review-suggestion and exam-point-distribution endpoints.
	 */
	public static final String FENLEIJIEXICATALOGCHILD = SERVER + "/api/exercise/child";
	public static final String FENLEIJIEXICONTENTURL = SERVER + "/api/exercise/content";
	public static final String FENLEIJIEXIDETAILBYONE = SERVER + "/api/exercise/one";
	public static final String FENLEI_REVIEW_SUGGEST = SERVER + "/api/exercise/review";
	public static final String EXAMPOINTDISTRIBUTEURL = SERVER + "/api/exercise/points";

	/** 真题模考 */
	public static final String ZHENTIEACHYEARURL = SERVER + "/api/exam/years";
	/**
	 * The exam group has endpoints for the years, the items of a paper and a single question.
	 */
	public static final String ZHENTICONTENTITEM = SERVER + "/api/exam/items";
	public static final String ZHENTIMOKAODETAIBYONE = SERVER + "/api/exam/one";

	/** 网页 */
	public static final String ABOUT_US_URL = SERVER + "/page/about.html";
	/**
	 * These are served under /page/ as HTML pages rather than under /api/.
	 */
	public static final String LAW_INFO = SERVER + "/page/terms.html";
	public static final String EMAIL_FIND_PWD = SERVER + "/page/email_find_pwd.html";

	/** 媒体（拼接查询串的地址以“?”结尾） */
	public static final String BANNER_LIST = SERVER + "/api/media/banner";
	/**
	 * The banner and box endpoints have no trailing "?".
	 */
	public static final String SK_BOX = SERVER + "/api/media/box_sk";
	public static final String KY_BOX = SERVER + "/api/media/box_ky";
	/**
	 * A trailing "?" lets a query be appended directly: MEDIALIST + "page=1" gives SERVER +
	 * "/api/media/list?page=1".
	 */
	public static final String MEDIATYPE = SERVER + "/api/media/type?";
	public static final String MEDIALIST = SERVER + "/api/media/list?";
	public static final String MEIDA_SEARCH = SERVER + "/api/media/search?";
	public static final String MEDIAGROUP_VIDEO = SERVER + "/api/media/group_video?";
	public static final String MEDIAGROUP_AUDIO = SERVER + "/api/media/group_audio?";
	public static final String MEDIAGROUP_RECOMMEND_VIDEO = SERVER + "/api/media/recommend_video?";
	public static final String MEDIAGROUP_RECOMMEND_AUDIO = SERVER + "/api/media/recommend_audio?";
	public static final String MEDIAGROUP_COMMENT = SERVER + "/api/media/comment?";
	public static final String POST_COMMENT = SERVER + "/api/media/post_comment?";
	/**
	 * The share address is a /page/ path, not an API path, but it also ends in "?" for appended
	 * parameters.
	 */
	public static final String MEDIA_SHARED = SERVER + "/page/share?";
}
