/*
 * Drives the login screen, where either a typed account and password or a QQ login through the
 * Tencent SDK starts a chain of asynchronous requests that, when it succeeds, ends on
 * MainDesktopActivity. Most steps start the next one from their response, in this order: login,
 * avatar download, app configuration, user data download, sync and upload, then a one-item news
 * list. Requests sent through HttpClientUtil come back to reciveHttpRespondInfo, which dispatches
 * on the request type. The avatar and third-party login calls use the shared AsyncHttpClient with
 * inline handlers instead. The uuid and isThirdPart fields carry state between the steps.
 */
package com.minovex.app.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.minovex.annotation.InjectView;
import com.minovex.app.BaseActivity;
import com.minovex.app.R;
import com.minovex.app.config.AppConfig;
import com.minovex.app.dmm.utils.SaveLoginStateUtils;
import com.minovex.app.entity.WeiNews;
import com.minovex.app.model.DataSyncManager;
import com.minovex.app.widget.ActionSheet;
import com.minovex.app.widget.EditTextWithDel;
import com.minovex.app.widget.SimplePrompt;
import com.minovex.common.AndroidVersionCheckUtils;
import com.minovex.common.TStringUtils;
import com.minovex.util.TLogger;
import com.minovex.util.cache.CacheUtil;
import com.minovex.util.config.TAIConfig;
import com.minovex.util.db.TSQLiteDatabase;
import com.minovex.util.extend.app.EncryptionUtils;
import com.minovex.util.extend.app.HttpRequestSignUtil;
import com.minovex.util.extend.app.ToastUtil;
import com.minovex.util.http.BaseRequest;
import com.minovex.util.http.BaseResponse;
import com.minovex.util.http.HttpClientUtil;
import com.minovex.util.http.HttpRequestDelegate;
import com.minovex.util.http.RequestType;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *@description 用户登录
 */
public class UserLoginActivity extends BaseActivity implements HttpRequestDelegate ,View.OnClickListener ,ActionSheet.ActionSheetListener, DataSyncManager.DataSyncListener ,IUiListener{
    /**注册页面跳转标志符*/
	private static final String REGISTER_TAG="register";
	/**找回密码页面跳转标志符*/
	private static final String FIND_PASS_TAG="findback_pass";
	
	/**用户名key*/
	private static final  String PREFRENCE_KEY="user_name";
	/**用户密码key*/
	private static final  String PREFRENCE_PASS="user_pass";
	
	private static String TAG="UserLoginActivity";
	/**个人信息配置文件需要的字段*/
	private static final String CONFIG_KEY="APP_CURRENT_TIMES,"
			+ "APP_EXAME_TIME,"
			+ "APP_SESSION_TIME,"
			+ "APP_COUNTDOWN_TIME,"
			+ "APP_ANDROID_UPDATE_ADDRESS,"  
			+ "APP_ANDROID_VERSION_NUMBER,"
			+ "APP_WELCOME_IMAGE_ANDROID,"
			+ "APP_WELCOME_START_TIME,"
			+ "APP_WELCOME_END_TIME,"
			+ "APP_QINIU_URL";
	
	
	/**
	 * Each InjectView field is bound to the layout view with that id; onCreate and
	 * registerListener dereference them directly.
	 */
	@InjectView(id = R.id.btn_register )
	private  Button btn_register;
	
	@InjectView(id = R.id.btn_find_pass)
	private  Button btn_find_pass;
	
	@InjectView(id = R.id.login_back)
	private ImageView  iv_back;
	
	@InjectView(id = R.id.btn_login)
	private  Button btn_login;
	
	@InjectView(id = R.id.tv_username)
	private EditTextWithDel tv_username;
	
	@InjectView(id = R.id.tv_userpass)
	private EditTextWithDel tv_userpass;
	
	@InjectView(id = R.id.btn_login_qq)
	private  Button btn_login_qq;
	
	/**账户名*/
	private  String userName;
	/**密码*/
	private String pass;
	/**缓存工具类*/
	private CacheUtil  cacheUtil;
	/**数据库引擎*/
	private TSQLiteDatabase  sqLiteDatabase;
	/**uuid*/
	private String uuid="";
	/**安卓手机唯一标识，在用户数据同步的时候服务器检测使用*/
	private String  androidId="";
	/**配置文件*/
	private TAIConfig  config;
	
	/**
	 * Shared client from the application, used both by HttpClientUtil requests and by the direct
	 * get and post calls below.
	 */
	private AsyncHttpClient httpClient;

	/**数据同步管理器*/
	private DataSyncManager   dataSyncManager;
	
	/**主要负责获取个人信息*/
	private UserInfo  mInfo;
	
	/**第三方登录所需要的类*/
	private QQAuth mQQAuth;
	/**第三方登录*/
	private Tencent mTencent;
	
	/**是不是第三方登录*/
	private boolean isThirdPart;
	/**第三方获得用户的头像地址*/
	private String  user_icon_third_part;
	
	/**
	 * Gathers the shared services the login chain needs, creates the two QQ SDK objects from one
	 * app id, and pre-fills the form from the preference config.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		httpClient=getTAApplication().getHttpClient();
		config=getTAApplication().getPreferenceConfig();
		cacheUtil=CacheUtil.get(this);
		sqLiteDatabase=getTAApplication().getSQLiteDatabasePool()
				.getSQLiteDatabase();
		androidId=TStringUtils.getAndroidId(UserLoginActivity.this);
		dataSyncManager=new DataSyncManager(UserLoginActivity.this, 
				sqLiteDatabase);
		
		mQQAuth = QQAuth.createInstance(AppConfig.TENCENT_APP_ID,getApplicationContext());
		// mTencent opens the QQ login UI, while mQQAuth supplies the session check and the token
		// that mInfo uses to fetch the QQ profile.
		mTencent=Tencent.createInstance(AppConfig.TENCENT_APP_ID, UserLoginActivity.this);
		
		mInfo = new  UserInfo(UserLoginActivity.this, mQQAuth.getQQToken());
		
		tv_username.setText(config.getString(PREFRENCE_KEY, ""));
		// The password key is removed after every successful password login, so this normally
		// fills an empty string.
		tv_userpass.setText(config.getString(PREFRENCE_PASS, ""));
	}
	
	@Override
	protected void registerListener() {
		btn_login.setOnClickListener(this);
		btn_register.setOnClickListener(this);
		btn_find_pass.setOnClickListener(this);
		btn_login_qq.setOnClickListener(this);
		iv_back.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login_qq:
			// The outcome goes to qqLoginListener, not to this activity's own IUiListener methods,
			// which handle only the later profile request.
			mTencent.login(UserLoginActivity.this, "all", qqLoginListener);
			break;
        case R.id.btn_find_pass:    //请选择找回方式
        	this.setTheme(R.style.ActionSheetStyle);    
        	// The tag lets onItemClick tell this sheet from the register sheet, since both share
        	// one listener.
        	ActionSheet.createBuilder(getApplicationContext(), getSupportFragmentManager())    
        	.setCancelButtonTitle("取消")   
        	.setTag(FIND_PASS_TAG)
        	.setOtherButtonTitles("手机找回", "邮箱找回")  
        	.setCancelableOnTouchOutside(true).setListener(this).show();
			break;
        case R.id.btn_register: //请选择注册方式
        	this.setTheme(R.style.ActionSheetStyle);    
        	ActionSheet.createBuilder(getApplicationContext(), getSupportFragmentManager())    
        	.setCancelButtonTitle("取消")   
        	.setTag(REGISTER_TAG)  
        	.setOtherButtonTitles("手机注册", "邮箱注册")  
        	.setCancelableOnTouchOutside(true).setListener(this).show();    
			break;
		case R.id.login_back:
			this.finish();
			break;
		case R.id.btn_login:
			// Both values are kept in fields because the login response handler stores them in the
			// user info; the username is checked before the password, and login() runs only when
			// both are non-empty.
			userName=TStringUtils.delSpace(tv_username.getText().toString());
			pass=TStringUtils.delSpace(tv_userpass.getText().toString());
			if(userName.length()==0){
				SimplePrompt.getIntance().showErrorMessage(UserLoginActivity.this, "用户名不能为空");
			}else if(pass.length()==0){
				SimplePrompt.getIntance().showErrorMessage(UserLoginActivity.this, "密码不能为空");
			}else{
				this.login();
			}
			
			break;

		default:
			break;
		}
	
	}
	
	/**
	 * Fetches the avatar from the app server by uuid, or from the QQ profile URL when isThirdPart
	 * is true, then continues the chain with getConfigInfo.
	 */
	private void getUserIcon(boolean isThirdPart){
		RequestParams params=new RequestParams();
		params.put("uuid", uuid);
		// The signed query is built in both cases, but for a third-party login the whole URL is
		// replaced by the QQ avatar address.
		String url=AppConfig.DOWNLOADUSERICON+"?"+HttpRequestSignUtil.signRequestGet(params);
		if(isThirdPart){
			url=user_icon_third_part;
		}
		
		httpClient.get(url, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// decodeByteArray returns null when the bytes are not an image, so the stored
				// bitmap is left unchanged in that case.
				Bitmap  bmp=BitmapFactory.decodeByteArray(responseBody, 0, responseBody.length);
				if(bmp!=null){
					getTAApplication().getUserInfo().setUserBitmap(bmp);
				}
				getConfigInfo();
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				TLogger.e(TAG, "获取用户头像网络连接失败");
				// Failure still moves on to the config request, so a missing avatar does not stop
				// the login.
				getConfigInfo();
			}
		});
	}
	
	
	/**获取个人相关信息以及配置的详细信息*/
	private  void getConfigInfo(){
		RequestParams params=new RequestParams();
		// Asks for all ten keys listed in CONFIG_KEY, and initConfig reads every one of them from
		// the response.
		params.put("config", CONFIG_KEY);
		BaseRequest  request=new BaseRequest();
		request.requestURL=AppConfig.APPCONFIGURL;
		Log.d("###mjmj", "AppConfig.APPCONFIGURL"+AppConfig.APPCONFIGURL);
		request.delegate=this;
		request.params=HttpRequestSignUtil.signRequest(params);
		request.type=RequestType.REQUEST_CONFIG;
		HttpClientUtil.getIntance().request(request, httpClient);
	}
	 /**网络请求新闻的标题*/
    private  void getNewsTile(){
    	BaseRequest request=new BaseRequest();
    	RequestParams  params=new RequestParams();
    	// Requests a single item starting at offset 0; the handler reads only element 0 of the
    	// returned list.
    	params.put("length", "1");
    	params.put("offset", 0);
    	request.params=HttpRequestSignUtil.signRequest(params);
    	request.requestURL=AppConfig.WEINEWSLISTURL;
    	request.delegate=this;
    	request.type=RequestType.REQUEST_TYPW_NEWSLIST;
    	HttpClientUtil.getIntance().request(request, httpClient);
    }
	
	
	/**个人信息配置解析*/
	private  void  initConfig(String result) throws JSONException{
		JSONObject  object=new JSONObject(result);
		int  errorCode=object.getInt("errorCode");
		// A non-zero errorCode is only logged and the method returns normally, so the caller still
		// goes on to download user data.
		if(errorCode!=0){
			String msg=object.getString("msg");
			TLogger.e(TAG, "解析配置信息"+msg);
		}else{
			// A missing key or cfg_val throws JSONException part way through, leaving the values
			// read so far stored; the caller catches it.
			JSONObject  content=object.getJSONObject("content");
			
			/***************安装包的版本信息*************/
			String androidVersion = content.getJSONObject("APP_ANDROID_VERSION_NUMBER").getString("cfg_val");

			String countDownDate = content.getJSONObject("APP_COUNTDOWN_TIME").getString("cfg_val");
			
			String appWelcomeStartTime=content.getJSONObject("APP_WELCOME_START_TIME").getString("cfg_val");
			
			String appWelcomeEndTime=content.getJSONObject("APP_WELCOME_END_TIME").getString("cfg_val");
			
			String qiniuURL=content.getJSONObject("APP_QINIU_URL").getString("cfg_val");
			
			String appCurrentTimes=content.getJSONObject("APP_CURRENT_TIMES").getString("cfg_val");
			
			String appExamTime=content.getJSONObject("APP_EXAME_TIME").getString("cfg_val");
			
			String appSessionTime=content.getJSONObject("APP_SESSION_TIME").getString("cfg_val");
			
			String appUpdateURL=content.getJSONObject("APP_ANDROID_UPDATE_ADDRESS").getString("cfg_val");
			
			Log.d("###mjmj", "AppConfig.APPCONFIGURL  path="+appUpdateURL);
			
			getTAApplication().getConfig().setCurrentCountDownTimes(appCurrentTimes);
			getTAApplication().getConfig().setExamTime(appExamTime);
			getTAApplication().getConfig().setAppSessionTime(appSessionTime);
			
			// An empty version from the server falls back to the installed app's version name.
			if(!androidVersion.equals("")){
				getTAApplication().getConfig().setAndroidVersion(androidVersion);
			}else{
				getTAApplication().getConfig().setAndroidVersion(
						AndroidVersionCheckUtils.getVersionName(UserLoginActivity.this));
			}

			getTAApplication().getConfig().setAppCountDownTime(TStringUtils.getDaysFromToday(countDownDate));
			
			Log.d("mj","today="+TStringUtils.getDaysFromToday(countDownDate)+"countDownDate="+countDownDate);
			
				getTAApplication().getConfig().setAppWelComeStartTime(appWelcomeStartTime);
				getTAApplication().getConfig().setAppWelComeEndTime(appWelcomeEndTime);
				getTAApplication().getConfig().setQiniuURL(qiniuURL);
				getTAApplication().getConfig().setAppUpdateURL(appUpdateURL);
            // Records whether this login came through QQ; the flag was set right after the avatar
            // request was started, before this response arrives.
            getTAApplication().getConfig().setThirdPart(isThirdPart);			
			String  imageURL=content.getJSONObject("APP_WELCOME_IMAGE_ANDROID").getString("cfg_val");
			cacheUtil.put(AppConfig.APP_WELCOME_IMAGE_URL_KEY, imageURL);
			cacheUtil.put(AppConfig.APP_WELCOME_START_TIME_KEY, appWelcomeStartTime);
			cacheUtil.put(AppConfig.APP_WELCOME_END_TIME_KEY, appWelcomeEndTime);
		}
	}
	
	
     /**
      * Shows a modal loading prompt that stays up until an error message replaces it or
      * startToMainDesktop dismisses it.
      */
     private void login(){
    	SimplePrompt.getIntance().showLoadingMessage(UserLoginActivity.this,
    			"正在登录，请稍后",true );
    	RequestParams  params=new RequestParams();
    	params.put("account", userName);
    	// The server is told which kind of account this is: the mail type for anything
    	// TStringUtils.isEmail accepts, the phone type otherwise.
    	if(TStringUtils.isEmail(userName)){
    		params.put("type", AppConfig.MAIL_TYPE);
    	}else{
    		params.put("type",AppConfig.TEL_TYPE);
    	}
    	// The password is sent as the MD5 of its SHA1 digest joined with AppConfig.ENCRYPT_KEY,
    	// not as typed.
    	params.put("password", EncryptionUtils.MD5(EncryptionUtils.SHA1(pass)+AppConfig.ENCRYPT_KEY));
    	
    	BaseRequest request=new BaseRequest();
    	request.requestURL=AppConfig.USERLOGINURL;
    	request.delegate=this;
    	request.params=HttpRequestSignUtil.signRequest(params);
    	request.type=RequestType.REQUEST_LOGIN;
    	HttpClientUtil.getIntance().request(request, httpClient);
    	
    }
     
  /**
   * Final step of both login paths, reached only after the news-list response has been handled.
   */
  private void startToMainDesktop(){
    SimplePrompt.getIntance().dismiss();
	startActivity(UserLoginActivity.this,MainDesktopActivity.class);
	SaveLoginStateUtils.isLogin = true;
	back();
  }

  private  void  uploadUserData(){
	  // The upload is sent from receiveData, which receives the JSON through the DataSyncListener
	  // interface.
	  dataSyncManager.assembleJson(uuid,androidId);
   }
  
   /**向后台发送用户数据*/
@Override
   public  void receiveData(String json){
	   // Uploads the local user data under the current uuid; its response leads on to the news
	   // request.
	   RequestParams params=new RequestParams();
	   params.put("uuid", uuid);
	   params.put("data", json);
	   BaseRequest  request=new BaseRequest();
	   request.requestURL=AppConfig.USERDATAUPLOADURL;
	   request.delegate=this;
	   request.params=HttpRequestSignUtil.signRequest(params);
	   request.type=RequestType.REQUEST_UPLOAD_USER_DATA;
	   HttpClientUtil.getIntance().request(request, httpClient);
   }
   /**通知是否同步成功*/
@Override
   public  void noticeSynchroned(boolean result){
	      // On success the local data is uploaded first; on failure the upload is skipped and the
	      // chain goes straight to the news request, so the desktop is still reached.
	      if(result){
	    	  uploadUserData();
	      }else{
	    	 TLogger.e(TAG, "下载用户数据解析服务器json出错");
	    	 getNewsTile();
	      }
   }
   /**请求用户数据*/
   private void downLoadUserData(){
	   RequestParams params=new RequestParams();
	   params.put("uuid", uuid);
	   BaseRequest  request=new BaseRequest();
	   request.requestURL=AppConfig.USERDATADOWNLOADURL;
	   request.delegate=this;
	   request.params=HttpRequestSignUtil.signRequest(params);
	   request.type=RequestType.REQUEST_DOWNLOAD_USER_DATA;
	   HttpClientUtil.getIntance().request(request, httpClient);
   }
	
	@Override
	public void reciveHttpRespondInfo(BaseResponse res) {
		// Any non-success result code stops the chain at this step, and the error prompt replaces
		// the loading prompt.
		if(res.resultCode!=AppConfig.NETSUCCESSCODE){
			TLogger.e(TAG, "网络连接失败");
			SimplePrompt.getIntance().showErrorMessage(
					UserLoginActivity.this, "网络连接失败");
		}else {
			   String json=res.resultMessage;
			   switch (res.type) {
			   case REQUEST_LOGIN:
				 try {
					JSONObject  object=new JSONObject(json);
					int  errorCode=object.getInt("errorCode");
					if(errorCode!=0){
						String msg=object.getString("msg");
						SimplePrompt.getIntance().showErrorMessage(UserLoginActivity.this,
								msg );
					}else{
						JSONObject  content=object.getJSONObject("content");
						getTAApplication().getUserInfo().setUuid(content.getString("uuid"));
						
						// Empty nickname or sign values leave what the user info already holds.
						if(!content.getString("nickname").equals("")){
							getTAApplication().getUserInfo().setNickname(content.getString("nickname"));
						}
						
						if(!content.getString("sign").equals("")){
							getTAApplication().getUserInfo().setSignature(content.getString("sign"));
						}
						
						getTAApplication().getUserInfo().setLogin_name(userName);
						getTAApplication().getUserInfo().setPass(pass);
						
						getTAApplication().getUserInfo().setEmail(content.getString("email"));
						getTAApplication().getUserInfo().setMobile(content.getString("mobile"));
						
						// This uuid is what the avatar, data download and data upload requests
						// send.
						uuid=content.getString("uuid");
						
						//将用户名告诉配置文件，密码不以明文保存
						config.setString(PREFRENCE_KEY, userName);
						config.remove(PREFRENCE_PASS);
						
						// Starts the rest of the chain; the flag below is read later by
						// initConfig, once the config response arrives.
						getUserIcon(false);
						isThirdPart=false;
					}
				} catch (JSONException e) {
					TLogger.e(TAG, "登录失败，解析json出错" );
					SimplePrompt.getIntance().showErrorMessage(UserLoginActivity.this, "登录失败");
				}
				  break;
				  
				case REQUEST_CONFIG:
					try {
						// Parse errors in the config are logged, but user data is downloaded in
						// both branches.
						initConfig(json);
						downLoadUserData();
					} catch (JSONException e) {
						TLogger.e(TAG, "解析配置信息出错");
						downLoadUserData();//解析配置信息失败,继续同步数据
					}
					break;
				  
				case REQUEST_UPLOAD_USER_DATA:
					 //上传完毕以后，获取news标题
					 getNewsTile();
					  break;
					  
				case REQUEST_DOWNLOAD_USER_DATA:
					  // The outcome of resolving the downloaded data comes back through
					  // noticeSynchroned.
					  dataSyncManager.resolveUserData(json, androidId, uuid);
					  break;
					  
				case REQUEST_TYPW_NEWSLIST:
					 try {
				      JSONObject object=new JSONObject(json);
				      JSONObject  content=object.getJSONObject("content");
				      JSONArray array=content.getJSONArray("list");
				      // An empty list throws JSONException here, and the catch below still opens
				      // the main desktop, just without a news entry.
				      JSONObject news=array.getJSONObject(0);
				      WeiNews entity=new WeiNews();
				      entity.setId(news.getString("id"));
				      entity.setTitle(news.getString("title"));
				      getTAApplication().getConfig().setNews(entity);
				      startToMainDesktop();
					 } catch (JSONException e) {
						 TLogger.e(TAG, "解析新闻列表出错");
						 startToMainDesktop();
					}
					  break;
				

				default:
					break;
				}
		}
	}
	

	@Override
	public void onBackPressed() {
		// Back through onBackPressed leaves the whole app rather than only this screen.
		exitApp();
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Returns the database borrowed from the pool in onCreate.
		getTAApplication().getSQLiteDatabasePool()
		.releaseSQLiteDatabase(sqLiteDatabase);
	}
	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
		
	}
	@Override
	public void onItemClick(ActionSheet actionSheet, int index) {
		// Index 1 is the second option (mail); any other index opens the phone variant.
		if(actionSheet.getTag().equals(REGISTER_TAG)){
			if(index==1){
		    startActivity(UserLoginActivity.this, MailRegisterActivity.class);						
			}else{
			startActivity(UserLoginActivity.this, TelRegisterActivity.class);
			}
		}else if(actionSheet.getTag().equals(FIND_PASS_TAG)){
			if(index==1){
		    startActivity(UserLoginActivity.this, EmailFindpwdActivity.class);		
			}else{
			startActivity(UserLoginActivity.this, TelFindpwdActivity.class);				
			}
		}
	}
	/**QQ登录*/
	IUiListener qqLoginListener=new IUiListener() {
		@Override
		public void onError(UiError error) {
			TLogger.e(UserLoginActivity.this, "QQ登录失败，错误信息："+error.errorMessage);
			SimplePrompt.getIntance().showErrorMessage(UserLoginActivity.this, "QQ登录失败");
		}
		@Override
		public void onComplete(Object response) {
			// The loading prompt is shown first, so each branch below starts with it visible.
			SimplePrompt.getIntance().showLoadingMessage(UserLoginActivity.this, "正在登录，请稍后", true);
			if(null == mQQAuth){
				SimplePrompt.getIntance().showErrorMessage(UserLoginActivity.this, "QQ登录失败，请重新登录");
			}else if(mQQAuth.isSessionValid()
						&&mQQAuth.getQQToken().getOpenId()!=null){
				try {
					JSONObject  object=new JSONObject(response.toString());
					// The QQ openid becomes the uuid used by every later request in the chain.
					uuid=object.getString("openid");
					getTAApplication().getUserInfo().setUuid(uuid);
				    // The profile reply arrives in this activity's own onComplete, which then
				    // calls loginThirdPart.
				    mInfo.getUserInfo(UserLoginActivity.this);
				} catch (JSONException e) {
					e.printStackTrace();
				}
		     }
			
		}
		@Override
		public void onCancel() {
			ToastUtil.showToastShort(UserLoginActivity.this, "已取消QQ登录");
		}
	};
	@Override
	public void onCancel() {}
	@Override
	public void onComplete(Object response) {
		try {
			JSONObject  object=new JSONObject(response.toString());
		    String nickName=object.getString("nickname");
		    // figureurl_2 becomes the avatar URL that getUserIcon(true) downloads.
		    user_icon_third_part=object.getString("figureurl_2");
		    if(!nickName.equals("")){
				getTAApplication().getUserInfo().setNickname(nickName);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	    // Runs after the try block, so the server login is attempted even when the profile JSON
	    // could not be parsed.
	    loginThirdPart();
	}
	@Override
	public void onError(UiError error) {}
	
	
	/**第三方登录*/
	private  void  loginThirdPart(){
		RequestParams  params=new RequestParams();
		params.put("uuid", uuid);
		// Posted directly on the shared client, so its response is handled here and never reaches
		// reciveHttpRespondInfo.
		httpClient.post(AppConfig.USER_LOGIN_THIRD_PARTY_URL,
				HttpRequestSignUtil.signRequest(params),
				new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String  json=TStringUtils.byteToString(responseBody);
				try {
					int errorCode=new JSONObject(json).getInt("errorCode");
					if(errorCode!=0){
						SimplePrompt.getIntance().showErrorMessage(UserLoginActivity.this,
								"登录失败");
						TLogger.e(TAG, "第三方登录失败");
					}else{
						// Joins the same chain as the password login, with the avatar taken from
						// the QQ profile URL.
						getUserIcon(true);
						isThirdPart=true;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					TLogger.e(TAG, "第三方登录失败，解析json错误");
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				SimplePrompt.getIntance().showErrorMessage(UserLoginActivity.this,
						"登录失败");
				TLogger.e(TAG, "第三方登录失败，网络连接失败");
			}
		});
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result=true;
		// Only the first back-key event, with repeat count 0, finishes the screen and is consumed;
		// repeats and other keys go to the default handling.
		if((keyCode==KeyEvent.KEYCODE_BACK)
				&&(event.getRepeatCount()==0)){
			this.finish();
		}else {
			result=super.onKeyDown(keyCode, event);
		}
		return result;
	}	
}
