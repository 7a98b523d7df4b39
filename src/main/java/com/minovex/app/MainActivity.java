/*
 * Shows the splash screen for a fixed three seconds and then opens the main desktop screen.
 * onCreate first calls isNetWorkAvailable, then makes sure the exam tables exist, then inflates
 * the layout and starts the timer. The overridden onAfterSetContentView swaps in a cached welcome
 * image only inside a cached start and end time window. The database handle taken from the
 * application pool is held in a field so onDestroy can hand it back.
 */
package com.minovex.app;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.minovex.annotation.InjectView;
import com.minovex.app.activity.MainDesktopActivity;
import com.minovex.app.config.AppConfig;
import com.minovex.app.entity.db.ExamAnswerEntity;
import com.minovex.app.entity.db.ExamErrorEntity;
import com.minovex.app.entity.db.ExamFavouriteEntity;
import com.minovex.app.entity.db.ExamRecordEntity;
import com.minovex.app.entity.db.ExamResultEntity;
import com.minovex.common.TStringUtils;
import com.minovex.util.cache.CacheUtil;
import com.minovex.util.db.TSQLiteDatabase;

/**
 * 启动欢迎界面
 */
public class MainActivity extends BaseActivity {
	// 闪屏
	@InjectView(id = R.id.img_loading)
    private ImageView view_welcome_image;
	/**
	 * Cache that holds the welcome window times and the welcome bitmap under AppConfig keys.
	 */
	private CacheUtil cacheUtil;
	/**
	 * Borrowed from the application's pool in createDataBase; it must stay in this field so
	 * onDestroy can release it.
	 */
	private TSQLiteDatabase sqLiteDatabase;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isNetWorkAvailable();
		createDataBase();
		startUserLogin();
	}
	
	@Override
	protected void onAfterSetContentView() {
		super.onAfterSetContentView();
		cacheUtil=CacheUtil.get(this);

		String welComeStartTime = cacheUtil
				.getAsString(AppConfig.APP_WELCOME_START_TIME_KEY);
		String welComeEndTime = cacheUtil
				.getAsString(AppConfig.APP_WELCOME_END_TIME_KEY);
		// Both window bounds must be non-empty before either is parsed; otherwise the layout's
		// default image stays.
		if ((welComeStartTime != null && !welComeStartTime.equals(""))
				&& (welComeEndTime != null && !welComeEndTime.equals(""))) {
			if (welComeStartTime != null && welComeEndTime != null) {

				long currentTime = System.currentTimeMillis();

				// Both bounds are inclusive: with a start of 1000 ms and an end of 2000 ms, a
				// current time of 1500 or 2000 shows the image, while 2001 keeps the default.
				if ((currentTime >= TStringUtils.dateToTimestamp(welComeStartTime))
						&& (currentTime <= TStringUtils.dateToTimestamp(welComeEndTime))) {

					Bitmap bitmap = cacheUtil
							.getAsBitmap(AppConfig.APP_WELCOME_IMAGE_KEY);

					// The window can be open with no bitmap cached, so the null check keeps the
					// default image.
					if (bitmap != null) {

						view_welcome_image.setBackgroundDrawable(new BitmapDrawable(
								getResources(), bitmap));
					}
				}
			}
		}
	}
	
	/**
	 * 启动界面的登录行为
	 */
	private void startUserLogin() {
		View view = View.inflate(this, R.layout.main, null);
		setContentView(view);

		// 展示启动屏3秒
		AlphaAnimation aa = new AlphaAnimation(1.0f, 1.0f);
		aa.setDuration(3000);
		view.startAnimation(aa);
		aa.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The listener is the only route out of the splash: it opens the desktop, then
				// back() leaves this screen.
				startActivity(MainActivity.this, MainDesktopActivity.class);
				back();
				
			}
		});
	}
	
	/**
	 * 初始化数据库创建表
	 */
	private void createDataBase(){
		sqLiteDatabase = getTAApplication().getSQLiteDatabasePool().getSQLiteDatabase();
		// Each table is created only when it is missing, so running this on every launch leaves
		// existing tables and their rows alone.
		if(!sqLiteDatabase.hasTable(ExamAnswerEntity.class)){
			sqLiteDatabase.creatTable(ExamAnswerEntity.class);
		}
		if(!sqLiteDatabase.hasTable(ExamErrorEntity.class)){
			sqLiteDatabase.creatTable(ExamErrorEntity.class);
		}
		if(!sqLiteDatabase.hasTable(ExamFavouriteEntity.class)){
			sqLiteDatabase.creatTable(ExamFavouriteEntity.class);
		}
		if(!sqLiteDatabase.hasTable(ExamRecordEntity.class)){
			sqLiteDatabase.creatTable(ExamRecordEntity.class);
		}
		if(!sqLiteDatabase.hasTable(ExamResultEntity.class)){
			sqLiteDatabase.creatTable(ExamResultEntity.class);
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Returns the handle borrowed in createDataBase to the pool.
		getTAApplication().getSQLiteDatabasePool().releaseSQLiteDatabase(sqLiteDatabase);
	}

}
