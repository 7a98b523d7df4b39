/*
 * Builds the shared services once in onCreate: the Activity stack, injector, layout loader,
 * preference config, database pool, HTTP client, current user and server config. The rest of the
 * app reaches them through the static getIntance(). Each getter returns the same instance every
 * time, except that clearLogin swaps in a new UserInfo, so a UserInfo held across a logout goes
 * stale. exitApp either sends the app to the home screen or finishes every tracked Activity and
 * kills the process.
 */
package com.minovex.app;

import android.app.Application;
import android.content.Intent;

import com.loopj.android.http.AsyncHttpClient;
import com.minovex.app.config.UserInfo;
import com.minovex.app.config.WSKConfig;
import com.minovex.util.config.TAIConfig;
import com.minovex.util.config.TPreferenceConfig;
import com.minovex.util.db.TSQLiteDatabasePool;
import com.minovex.util.http.HttpClientUtil;
import com.minovex.util.layoutloader.ILayoutLoader;
import com.minovex.util.layoutloader.TLayoutLoader;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用入口：持有Activity栈、注入器、layout加载器、配置、数据库池、网络请求和当前用户
 */
public class BaseApplication extends Application {
	/**
	 * Set only in onCreate, so getIntance returns null if it is called before the Application has
	 * been created.
	 */
	private static BaseApplication application;
	private TAppManager appManager;
	private TInjector injector;
	private ILayoutLoader layoutLoader;
	private TAIConfig preferenceConfig;
	private TSQLiteDatabasePool sqliteDatabasePool;
	private AsyncHttpClient httpClient;
	private UserInfo userInfo;
	private WSKConfig config;

	@Override
	public void onCreate() {
		super.onCreate();
		application = this;
		appManager = new TAppManager();
		injector = new TInjector();
		layoutLoader = new TLayoutLoader(this);
		preferenceConfig = new TPreferenceConfig(this);
		sqliteDatabasePool = new TSQLiteDatabasePool(this);
		httpClient = new AsyncHttpClient();
		// Applies the connect timeout from HttpClientUtil to every request made through this
		// shared client.
		httpClient.setTimeout(HttpClientUtil.CONNECT_TIME_OUT);
		userInfo = new UserInfo();
		config = new WSKConfig();
		// 首页轮播图等直接使用ImageLoader，需先初始化
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public static BaseApplication getIntance() {
		return application;
	}

	public TAppManager getAppManager() {
		return appManager;
	}

	public TInjector getInjector() {
		return injector;
	}

	public ILayoutLoader getLayoutLoader() {
		return layoutLoader;
	}

	public TAIConfig getPreferenceConfig() {
		return preferenceConfig;
	}

	public TSQLiteDatabasePool getSQLiteDatabasePool() {
		return sqliteDatabasePool;
	}

	public AsyncHttpClient getHttpClient() {
		return httpClient;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public WSKConfig getConfig() {
		return config;
	}

	/**
	 * 退出登录：清除当前用户信息（登录标志由调用者设置）
	 */
	public void clearLogin() {
		// Replaces the object rather than clearing its fields, so code that still holds the old
		// UserInfo keeps the old values. thirdPart is reset so the next login starts as a normal
		// account.
		userInfo = new UserInfo();
		config.setThirdPart(false);
	}

	/**
	 * 退出应用
	 * 
	 * @param isBackground true 挂到后台；false 结束所有Activity并结束进程
	 */
	public void exitApp(Boolean isBackground) {
		// isBackground is a boxed Boolean that is unboxed here, so passing null throws
		// NullPointerException.
		if (isBackground) {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// FLAG_ACTIVITY_NEW_TASK is required because an Application context, not an Activity,
			// starts the home screen.
			startActivity(intent);
		} else {
			// Finishes the tracked Activities before the process is killed.
			appManager.finishAll();
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}
}
