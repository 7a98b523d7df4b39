/*
 * Base class for the app's screens. onCreate registers the activity with the application's
 * AppManager, derives a module name from the class name, runs resource and general injection, and
 * sets the layout found under that name; listener setup, image options and the onAfterOnCreate
 * hook follow. Each of the three setContentView overrides runs view injection and then
 * onAfterSetContentView, whether the layout came from the loader or from a subclass. Navigation
 * and exit helpers delegate to the AppManager, and an optional popup menu offers five shortcuts.
 */
package com.minovex.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.umeng.analytics.MobclickAgent;
import com.minovex.app.activity.FenleiResolveActivity;
import com.minovex.app.activity.MainDesktopActivity;
import com.minovex.app.activity.RawsMainListActivity;
import com.minovex.app.activity.ZhentiExamActivity;
import com.minovex.util.extend.app.ToastUtil;
import com.minovex.util.netstate.NetWorkUtil;

import java.io.File;

@SuppressLint("DefaultLocale")
public abstract class BaseActivity extends FragmentActivity {
	
	/**
	 * Built by initImageOptions during onCreate, so it is null until super.onCreate has run.
	 */
	protected DisplayImageOptions options;
	
	
	/**
	 * These menu fields stay null until initMenu runs; onCreate does not call it.
	 */
	protected Button btn_menu_bar_index, btn_menu_bar_laws, btn_menu_bar_exam,
	btn_menu_bar_fenlei, btn_menu_bar_myzone;
	protected View view_popup;
	protected PopupWindow popupWindow;

	/**
	 * Empty until getModuleName fills it from the class name; a non-empty value set through
	 * setModuleName before onCreate is kept.
	 */
	private String moduleName = "";

	/**
	 * Left empty, it falls back to moduleName, so the layout is looked up by the lower-cased class
	 * name unless setLayouName ran before onCreate.
	 */
	private String layouName = "";

	/**
	 * 带参数onCreate函数
	 * 
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getTAApplication().getAppManager().addActivity(this);
		// initActivity precedes onAfterOnCreate so the layout is set and views are injected by the
		// time the subclass hook starts.
		initActivity();
		registerListener();
		// Options are built before onAfterOnCreate so the hook can already use them.
		initImageOptions();
		onAfterOnCreate(savedInstanceState);
	}

	@Override
	protected void onResume(){
		super.onResume();
		// Every subclass reports its page under the one name "SplashScreen"; this start pairs with
		// the end in onPause, and the onResume and onPause calls pair the session timing.
		MobclickAgent.onPageStart("SplashScreen"); // 统计页面
		MobclickAgent.onResume(this);          //统计时长
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		MobclickAgent.onPageEnd("SplashScreen");
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 初始化ImageLoader配置
	 */
	protected void initImageLoader() {
		// 设置缓存路径
		File cacheDir = StorageUtils.getCacheDirectory(getApplicationContext());
		// Five download threads at two below normal priority, served first in first out; the
		// memory cache is capped at 1024 * 1024 * 2 = 2,097,152 bytes, and the disk cache in the
		// app cache directory has no size cap.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext()).threadPoolSize(5).threadPriority(Thread.NORM_PRIORITY - 2)
				.tasksProcessingOrder(QueueProcessingType.FIFO).memoryCache(new LruMemoryCache(1024 * 1024 * 2))
				.diskCache(new UnlimitedDiscCache(cacheDir))
				.imageDownloader(new BaseImageDownloader(getApplicationContext()))
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.build();
		// This sets the process-wide ImageLoader singleton; onCreate never calls this method, so
		// it must run once before images are displayed through ImageLoader.
		ImageLoader.getInstance().init(config);
	}
	
	/**
	 * Images are cached in memory and on disk, decoded as ARGB_8888 and down-sampled by powers of
	 * two; new Handler() binds to the Looper of the thread running onCreate, the main thread, so
	 * display work is posted there.
	 */
	private void initImageOptions(){
		// 初始化图片显示
		options = new DisplayImageOptions.Builder()
		.resetViewBeforeLoading(false)
		.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
		.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
		.considerExifParams(false)// 是否考虑JPEG图像EXIF参数（旋转，翻转）
		.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)// 设置图片以如何的编码方式显示
		.bitmapConfig(Bitmap.Config.ARGB_8888)// 设置图片的解码类型
		.displayer(new SimpleBitmapDisplayer())
		.handler(new Handler())
		.build();
	}

	/**
	 * 获取TAApplication实例
	 * 
	 * @return 返回TAApplication实例
	 */
	public BaseApplication getTAApplication() {
		// Every AppManager, injector and layout-loader call in this class goes through this
		// application singleton.
		return BaseApplication.getIntance();
	}

	/**
	 * 所有实例化操作
	 */
	private void initActivity() {
		// Order matters: getModuleName fills moduleName before getLayouName copies it, and both
		// names exist before loadDefautLayout looks the layout up.
		getModuleName();
		getLayouName();
		// Resource and general injection run before any layout exists; view injection waits for
		// setContentView.
		initInjector();
		loadDefautLayout();
	}

	/**
	 * 放在父类OnCreat之后执行
	 * 
	 * @param savedInstanceState
	 */
	protected void onAfterOnCreate(Bundle savedInstanceState) {
	}

	/**
	 * 初始化依赖注入器，包括控件的实例化
	 */
	private void initInjector() {
		getTAApplication().getInjector().injectResource(this); // 注入资源
		getTAApplication().getInjector().inject(this); // 初始化注入器
	}

	/**
	 * 加载默认的Layout布局
	 */
	private void loadDefautLayout() {
		try {
			// Any exception here is printed and swallowed and the activity carries on; if the
			// lookup failed, no layout was set, so injectView and onAfterSetContentView did not
			// run.
			int layoutResID = getTAApplication().getLayoutLoader().getLayoutID(layouName);
			setContentView(layoutResID);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// View injection follows super.setContentView so the views it looks up exist, and the hook
		// runs last so subclasses see injected fields.
		getTAApplication().getInjector().injectView(this);
		onAfterSetContentView();
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		getTAApplication().getInjector().injectView(this);
		onAfterSetContentView();
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		getTAApplication().getInjector().injectView(this);
		onAfterSetContentView();
	}

	/**
	 * 在SetContentView之后执行
	 */
	protected void onAfterSetContentView() {
	}

	/**
	 * 获取ActivityName
	 * 
	 * @return 返回Class 匹配的Layou
	 */
	public String getModuleName() {
		// Drops the last eight characters of the class name, then lowercases the last dotted
		// segment; com.minovex.app.activity.MainDesktopActivity gives "maindesktop". The name is
		// assumed to end in an eight-character suffix such as "Activity".
		if (moduleName == null || moduleName.equalsIgnoreCase("")) {
			String[] arrays = getClass().getName()
					.substring(0, getClass().getName().length() - 8).split("\\.");
			// Only dots split the name, so a nested class such as com.x.Outer$InnerActivity yields
			// "outer$inner".
			moduleName = arrays[arrays.length - 1].toLowerCase();
		}
		return moduleName;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	/**
	 * 獲取默认layoutName
	 */
	public String getLayouName() {
		// Reads the field instead of calling getModuleName, so it relies on getModuleName having
		// run first, as initActivity ensures; while moduleName is empty, layouName stays empty and
		// is retried on the next call.
		if (layouName == null || layouName.equalsIgnoreCase(""))
			layouName = moduleName;
		return layouName;
	}

	protected void setLayouName(String layoName) {
		this.layouName = layoName;
	}

	/**
	 * 按照入栈的顺序返回到前一个Activity
	 */
	public final void back() {
		getTAApplication().getAppManager().finishActivity();
	}

	/**
	 * finish一个指定activity
	 * 
	 * @param cls
	 */
	public final void finishActivity(Class<?> cls) {
		getTAApplication().getAppManager().finishActivity(cls);
	}

	public final void finishAllActivityBut(Class<?> cls) {
		getTAApplication().getAppManager().finishAllActivityBut(cls);
	}

	/**
	 * 删除一个指定的Activity，注意不会执行finish操作
	 * 
	 * @param activity
	 */
	public final void removeActivity(Activity activity) {
		getTAApplication().getAppManager().removeActivity(activity);
	}

	/**
	 * 关闭所有activity
	 */
	public final void finishAllActivity() {
		getTAApplication().getAppManager().finishAllActivity();
	}

	/**
	 * 网络连接开启时提示
	 */
	public void onConnect(NetWorkUtil.netType type) {
		ToastUtil.showToastShort(getApplicationContext(), "网络连接开启");
	}

	/**
	 * 网络连接关闭时提示
	 */
	public void onDisConnect() {
		ToastUtil.showToastShort(getApplicationContext(), "网络连接关闭");
	}

	/**
	 * 检查网络，若无网络连接则提示
	 */
	public void isNetWorkAvailable() {
		// Only shows a toast and returns nothing, so callers cannot branch on it.
		if (!NetWorkUtil.isNetworkAvailable(this)) {
			ToastUtil.showToastShort(getApplicationContext(), "请开启网络连接");
		}
	}

	/**
	 * 重写父类finish，并从应用定义的activity列表中删除该Activity
	 */
	@Override
	public void finish() {
		// Removal comes before super.finish; onDestroy does not remove the activity, so tracking
		// ends here.
		getTAApplication().getAppManager().removeActivity(this);
		super.finish();
	}

	/**
	 * 退出应用
	 */
	public void exitApp(Boolean isBackground) {
		getTAApplication().exitApp(isBackground);
	}
	
	/**
	 * 查找指定类型的Activity
	 */
	public Activity findActivity(Class<?> cls){
		return getTAApplication().getAppManager().findActivity(cls);
	}

	/**
	 * 不返回后台强制退出应用程序
	 */
	public void exitApp() {
		// Analytics data is saved first, then every tracked activity is finished before the
		// application exits with isBackground false.
		MobclickAgent.onKillProcess(this);
		finishAllActivity();
		getTAApplication().exitApp(false);
	}

	/**
	 * 将应用挂后台运行
	 */
	public void exitAppToBackground() {
		getTAApplication().exitApp(true);
	}

	/**
	 * 返回键按照入栈的顺序返回到前一个Activity
	 */
	@Override
	public void onBackPressed() {
		// super.onBackPressed is not called, so the default back handling is replaced by the
		// AppManager call in back.
		back();
	}

	/**
	 * 转向activity，不带参数
	 * 
	 * @param context
	 * @param des
	 */
	public void startActivity(Context context, Class<? extends BaseActivity> des) {
		// context only builds the intent; the launch always goes through this activity.
		Intent intent = new Intent(context, des);
		this.startActivity(intent);
	}

	/**
	 * 转向activity,带参数
	 * 
	 * @param context
	 * @param des
	 * @param bundle
	 */
	public void startActivity(Context context,
			Class<? extends BaseActivity> des, Bundle bundle) {
		Intent intent = new Intent(context, des);
		intent.putExtras(bundle);
		this.startActivity(intent);
	}

	/**
	 * 转向activity，带参数，带返回值
	 * 
	 * @param context
	 * @param des
	 * @param bundle
	 * @param requestCode
	 */
	public void startActivityForResult(Context context,
			Class<? extends BaseActivity> des, Bundle bundle, int requestCode) {
		Intent intent = new Intent(context, des);
		intent.putExtras(bundle);
		// The result comes back to this activity's onActivityResult under requestCode.
		this.startActivityForResult(intent, requestCode);
	}

	/**
	 * 注册监听器，可以被子类重写
	 */
	protected void registerListener() {
	}
	

	/**
	 * 初始化弹出功能菜单MenuPopup
	 */
	public void initMenu() {
		// 获取弹出菜单View
		view_popup = LayoutInflater.from(this).inflate(
				R.layout.view_popup_menu, null);
		// 实例化菜单中的控件
		btn_menu_bar_index = (Button) view_popup
				.findViewById(R.id.btn_menubar_index);
		btn_menu_bar_laws = (Button) view_popup
				.findViewById(R.id.btn_menulbar_laws);
		btn_menu_bar_exam = (Button) view_popup
				.findViewById(R.id.btn_menubar_exam);
		btn_menu_bar_fenlei = (Button) view_popup
				.findViewById(R.id.btn_menubar_fenlei);
		btn_menu_bar_myzone = (Button) view_popup
				.findViewById(R.id.btn_menubar_myzone);

		// 设置各菜单按钮
		btn_menu_bar_index.setOnClickListener(menuItemClickListener);
		// All five buttons share one listener that switches on the view id, so a new button needs
		// both a listener call here and a case in menuItemClickListener.
		btn_menu_bar_exam.setOnClickListener(menuItemClickListener);
		btn_menu_bar_laws.setOnClickListener(menuItemClickListener);
		btn_menu_bar_fenlei.setOnClickListener(menuItemClickListener);
		btn_menu_bar_myzone.setOnClickListener(menuItemClickListener);

		// 实例化PopupWindow
		popupWindow = new PopupWindow(view_popup,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// With a background set and outside touches enabled, tapping outside the popup dismisses
		// it; the true passed to the constructor makes it focusable.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());// 使用BitmapDrawable将窗口属性设定为默认
		popupWindow.setOutsideTouchable(true);// 设置popupWindow之外的外部触摸事件
	}
	
	// 弹出菜单项点击事件监听
	private View.OnClickListener menuItemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Index and myzone both return to MainDesktopActivity through the AppManager; the
			// other three cases open a new screen over the current one.
			case R.id.btn_menubar_index:
				// Closes every screen but the home screens, so the newest home shows.
				finishAllActivityBut(MainDesktopActivity.class);// 回到首页
				break;
			case R.id.btn_menulbar_laws:
				startActivity(BaseActivity.this, RawsMainListActivity.class);
				break;
			case R.id.btn_menubar_exam:
				startActivity(BaseActivity.this, ZhentiExamActivity.class);
				break;
			case R.id.btn_menubar_fenlei:
				startActivity(BaseActivity.this, FenleiResolveActivity.class);
				
				break;
			case R.id.btn_menubar_myzone:
				// findActivity returns the newest home, the one left showing.
				finishAllActivityBut(MainDesktopActivity.class);
				((MainDesktopActivity)BaseActivity.this.findActivity(MainDesktopActivity.class)).openSideMenu();
				break;
			}
		}
	};
}
