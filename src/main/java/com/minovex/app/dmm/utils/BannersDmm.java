/*
 * Builds an image carousel: getResource puts a ViewPager over the caller's views, plus an optional
 * row of indicator dots, inside a FrameLayout. The setters must be called before getResource,
 * because setViewPager, setDots and getLocationDot read the animation type, dot colours, size,
 * margins and position at that moment. Each page selection goes through MyOnPageChange, which
 * highlights the matching dot, rebinds the click callback and reports the change. This covers
 * swipes, the first page in getResource and auto-play. Auto-play runs a task every 3 seconds that
 * advances currPage and signals the Handler, which moves the pager.
 */
package com.minovex.app.dmm.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.minovex.app.dmm.in.OnPagerChanged;
import com.minovex.app.dmm.in.OnPagerClick;
import com.minovex.app.dmm.in.OnPagerPro;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class BannersDmm {
	public static final String tag = "BannersDmm";
	private Context context;
	private List<View> data;
	private ViewPager viewPager;
	/**
	 * One view per page, indexed like data; filled only when isSetPoint is true at getResource.
	 */
	private View[] dots;
	private OnPagerChanged pageChanged;
	private OnPagerClick pageClick;
	private OnPagerPro vpPro;
	// 点的资源文件
	private int dot_focus = android.R.drawable.presence_online;
	private int dot_normal = android.R.drawable.presence_invisible;
	private boolean isSetPoint = true;
	/**
	 * Null until auto-play starts. setStopPlay shuts it down, and setPlay replaces a shut-down
	 * executor with a new one.
	 */
	ScheduledExecutorService scheduled;
	/**
	 * Selected page index. It is written by MyOnPageChange and by FrameTask, and read by the
	 * Handler when it moves the pager.
	 */
	private int currPage;
	/**
	 * One of the LAYOUT constants; the default 0 is LAYOUTBOTTOM.
	 */
	private int DLType = 0;

	// 当前小点的边距
	private int rightMargin = 15;
	private int leftMargin = 15;
	private int topMargin = 15;
	private int bottomMargin = 15;

	public static final int LAYOUTBOTTOM = 0;
	public static final int LAYOUTTOP = 1;
	public static final int LAYOUTLEFT_TOP = 2;
	public static final int LAYOUTRIGHT_TOP = 3;
	public static final int LAYOUTLEFT_BOTTOM = 4;
	public static final int LAYOUTRIGHT_BOTTOM = 5;

	/**
	 * Default 2 is ANIMATION_DIP, so pages use DepthPageTransformer unless setAnimation is called.
	 */
	public int animationType = 2;
	public static final int NO_ANIMATION = 0;
	public static final int ANIMATION_ZOOM = 1;
	public static final int ANIMATION_DIP = 2;
	private int POINT_WIDTH = 15;// 小点的宽度
	private int POINT_HEIGHT = 15; // 小点的高度
	/**
	 * Static, so setAuto on any instance changes auto-play for every instance whose getResource
	 * runs afterwards.
	 */
	private static boolean autoAllow = false;// 默认不自动播放
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			viewPager.setCurrentItem(currPage);
		}
	};

	public BannersDmm(Context context, List<View> data) {
		this.context = context;
		this.data = data;
	}

	/**
	 * Each call builds a new pager and dots, overwriting viewPager and dots. With auto-play on,
	 * each call also starts a new executor.
	 */
	public FrameLayout getResource() {
		FrameLayout fra = new FrameLayout(context);
		LinearLayout ll_viewpa = setViewPager();
		fra.addView(ll_viewpa);
		if (isSetPoint) {
			LinearLayout ll_dot = setDots();
			FrameLayout.LayoutParams params = getLocationDot();
			fra.addView(ll_dot, params);
		}
		// 第一页没有换页事件，这里同样为它设置点击
		if (data.size() > 0)
			new MyOnPageChange().onPageSelected(currPage);
		// Started after the pager exists, because the Handler calls viewPager.setCurrentItem.
		if (autoAllow)
			setAutoPlay();
		return fra;
	}

	/** 给静态轮播显示自定义tag */
	public void setViewPagerPro(OnPagerPro vpPro) {
		this.vpPro = vpPro;
	}

	/** 设置 dot的位置 */
	public void setLocationDot(int DLType) {
		this.DLType = DLType;
	}

	/** 點的顏色（選中，非選中） */
	public void setPointColor(int dot_focus, int dot_normal) {
		this.dot_focus = dot_focus;
		this.dot_normal = dot_normal;
	}

	/** 是否需要dot */
	public void setPoint(boolean isSetPoint) {
		this.isSetPoint = isSetPoint;
	}

	/** 设置小点的margin值 */
	public void setDotMargin(int rightMargin, int leftMargin, int topMargin,
			int bottomMargin) {
		this.rightMargin = rightMargin;
		this.leftMargin = leftMargin;
		this.topMargin = topMargin;
		this.bottomMargin = bottomMargin;
	}

	/** 根据当前的参数的返回设置点的位置 */
	private FrameLayout.LayoutParams getLocationDot() {
		FrameLayout.LayoutParams params;
		// 设置wrap_content
		params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, 20);
		params.rightMargin = rightMargin;
		params.leftMargin = leftMargin;
		params.topMargin = topMargin;
		params.bottomMargin = bottomMargin;
		switch (DLType) {
		case LAYOUTBOTTOM:
			params.gravity = Gravity.BOTTOM | Gravity.CENTER;
			break;
		case LAYOUTTOP:
			params.gravity = Gravity.TOP | Gravity.CENTER;
			break;
		// Only LEFT is set here, so vertical placement stays at the default top; LAYOUTRIGHT_TOP
		// works the same way on the right.
		case LAYOUTLEFT_TOP:
			params.gravity = Gravity.LEFT;
			break;
		case LAYOUTRIGHT_TOP:
			params.gravity = Gravity.RIGHT;
			break;
		case LAYOUTLEFT_BOTTOM:
			params.gravity = Gravity.BOTTOM | Gravity.LEFT;
			break;
		case LAYOUTRIGHT_BOTTOM:
			params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
			break;
		}
		return params;
	}

	@SuppressLint("NewApi")
	private LinearLayout setViewPager() {
		this.viewPager = new ViewPager(context);
		MyPagerAdapter adapter = new MyPagerAdapter(data);		
		viewPager.setAdapter(adapter);
		// 当类实例化时根据当前定义的参数设置当前Item
		viewPager.setCurrentItem(currPage);
		viewPager.setOnPageChangeListener(new MyOnPageChange());
		if (vpPro != null)// 加入用户自定义标签后回调
			vpPro.viewPagerPro(viewPager);
		switch (animationType) {
		case NO_ANIMATION:
			break;
		case ANIMATION_ZOOM:
			viewPager.setPageTransformer(true, new ZoomOutPageTransformer());
			break;
		case ANIMATION_DIP:
			viewPager.setPageTransformer(true, new DepthPageTransformer());
			break;
		}
		LinearLayout ll_viewpa = new LinearLayout(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		ll_viewpa.addView(viewPager, params);
		return ll_viewpa;
	}

	/**
	 * First advance comes 3 s after start, then one every 3 s; a new single-thread executor is
	 * created on each call.
	 */
	private void setAutoPlay() {
		scheduled = Executors.newSingleThreadScheduledExecutor();
		scheduled.scheduleAtFixedRate(new FrameTask(), 3, 3, TimeUnit.SECONDS);
	}

	/** 停止播放 */
	public void setStopPlay() {

		// shutdown stops further runs, but the field stays non-null so that setPlay can detect the
		// stopped state.
		if (scheduled != null) {
			scheduled.shutdown();
			Log.d(tag, "setStopPlay");
		}
	}

	/** 开始播放（停止过的自动播放重新开始） */
	public void setPlay() {

		// Restarts only an executor that was shut down; if auto-play never started, scheduled is
		// null and nothing happens.
		if (scheduled != null && scheduled.isShutdown()) {
			setAutoPlay();
			Log.d(tag, "setPlay");
		}

	}

	/** 设置小点的大小 长，宽 */
	public void setPointSize(int POINT_WIDTH, int POINT_HEIGHT) {
		this.POINT_WIDTH = POINT_WIDTH;
		this.POINT_HEIGHT = POINT_HEIGHT;
	}

	/** 设置动画效果 */
	public void setAnimation(int animationType) {
		this.animationType = animationType;
	}

	/** 设置是否自动播放 */
	public void setAuto(boolean autoAllow) {
		BannersDmm.autoAllow = autoAllow;
	}

	/** 设置点击监听 */
	public void setPageClick(OnPagerClick pageClick) {
		this.pageClick = pageClick;
	}

	/** 设置换页监听 */
	public void setPageChanged(OnPagerChanged pageChanged) {
		this.pageChanged = pageChanged;
	}

	/**
	 * Makes one dot per view with 3 dp of space on each side. The row is centered and wrapped in a
	 * full-size vertical layout.
	 */
	private LinearLayout setDots() {
		LinearLayout ll_dot = new LinearLayout(context);
		LinearLayout.LayoutParams dot_contains = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		dot_contains.gravity = Gravity.CENTER;
		ll_dot.setLayoutParams(dot_contains);
		ll_dot.setOrientation(LinearLayout.HORIZONTAL);
		this.dots = new View[data.size()];
		for (int i = 0; i < data.size(); i++) {
			View dot = new View(context);
			LinearLayout.LayoutParams ll_lp = new LinearLayout.LayoutParams(
					POINT_WIDTH, POINT_HEIGHT);
			ll_lp.leftMargin = Mj_Util_Screen.dip2px(context, 3);
			ll_lp.rightMargin = Mj_Util_Screen.dip2px(context, 3);
			ll_lp.gravity = Gravity.CENTER;
			dot.setLayoutParams(ll_lp);
			// The first dot starts focused to match currPage 0; the onPageSelected call in
			// getResource then applies the selected state again.
			if (i == 0) {
				dot.setBackgroundResource(dot_focus);
			} else {
				dot.setBackgroundResource(dot_normal);
			}
			this.dots[i] = dot;
			ll_dot.addView(dot);
		}
		LinearLayout wDot = new LinearLayout(context);
		wDot.setOrientation(LinearLayout.VERTICAL);
		// The 35 px bottom margin is in raw pixels.
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		param.bottomMargin = 35;
		wDot.setLayoutParams(param);
		wDot.addView(ll_dot);
		return wDot;
	}

	class MyOnPageChange implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@SuppressLint("NewApi")
		@Override
		public void onPageSelected(int index) {
			// Clears every dot and then focuses the one at index; dots has data.size() entries
			// from setDots.
			if (isSetPoint) {// 如果需要更换点的背景
				for (int i = 0; i < dots.length; i++) {// 每次都将点设置为normal状态
					dots[i].setBackgroundResource(dot_normal);
				}
				Log.d(tag, "dots.length=" + dots.length);
				dots[index].setBackgroundResource(dot_focus);// 将选中改为focus形式
			}
			// The listener is attached again on each selection; getResource selects the first
			// page the same way.
			data.get(index).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {// 这个回调方法不一定会执行，因为在某些情况下图片轮播的时候手指是按住容器的，所以会捕获不到	
					// Reports getCurrentItem() modulo the page count. The adapter's count equals
					// data.size(), so with 5 pages, item 3 is reported as 3.
					if (null != pageClick) {
						pageClick.clickCall(
								v,
								viewPager.getCurrentItem() % data.size());
					}
				}
			});
			// pageChanged receives the selected view itself and its index.
			if (pageChanged != null) {
				pageChanged.pageChanged(data.get(index), index);
			}
			// Stored so that auto-play advances from the page the user last selected.
			currPage = index;
		}
	}

	/**
	 * The pages are the caller's own views. instantiateItem returns the view itself as the key,
	 * isViewFromObject compares by identity, and destroyItem detaches that same view so it can be
	 * added again later.
	 */
	class MyPagerAdapter extends PagerAdapter {
		private List<View> data;

		public MyPagerAdapter(List<View> data) {
			this.data = data;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == (View) arg1;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(data.get(position));
			return data.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView(data.get(position));
		}
	}

	/**
	 * Runs on the executor thread and only updates currPage and signals the handler; with 3 pages
	 * it cycles 0, 1, 2, 0.
	 */
	class FrameTask implements Runnable {
		@Override
		public void run() {
			currPage = (currPage + 1) % data.size();
			handler.sendEmptyMessage(0);
		}

	}

	/**
	 * 缩小淡出的翻页特效
	 */
	class ZoomOutPageTransformer implements ViewPager.PageTransformer {
		private static final float MIN_SCALE = 0.85f;
		private static final float MIN_ALPHA = 0.5f;

		@SuppressLint("NewApi")
		@Override
		public void transformPage(View view, float position) {
			// Position is the page's offset from center in page widths: 0 is centered and ±1 is
			// one page away. In [-1,1], scale is 1 - |position| but never below 0.85. Alpha maps
			// scale 0.85..1 linearly onto 0.5..1, so at position 0.1 scale is 0.9 and alpha about
			// 0.67.
			int pageWidth = view.getWidth();
			int pageHeight = view.getHeight();
			if (position < -1) { // [-Infinity,-1)
				// This page is way off-screen to the left.
				view.setAlpha(0);
			} else if (position <= 1) { // [-1,1]
				// Modify the default slide transition to shrink the page as well
				float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
				// Margins are half the space freed by scaling: on a 1000 px wide page at scale
				// 0.85, horzMargin is 75. The translation pulls the shrunk page toward the center.
				float vertMargin = pageHeight * (1 - scaleFactor) / 2;
				float horzMargin = pageWidth * (1 - scaleFactor) / 2;
				if (position < 0) {
					view.setTranslationX(horzMargin - vertMargin / 2);
				} else {
					view.setTranslationX(-horzMargin + vertMargin / 2);
				}
				// Scale the page down (between MIN_SCALE and 1)
				view.setScaleX(scaleFactor);
				view.setScaleY(scaleFactor);
				// Fade the page relative to its size.
				view.setAlpha(MIN_ALPHA + (scaleFactor - MIN_SCALE)
						/ (1 - MIN_SCALE) * (1 - MIN_ALPHA));
			} else { // (1,+Infinity]
				// This page is way off-screen to the right.
				view.setAlpha(0);
			}
		}
	}

	/** 
	 * 纵深淡出的翻页特效
	 */
	class DepthPageTransformer implements ViewPager.PageTransformer {
		private float MIN_SCALE = 0.75f;

		@SuppressLint("NewApi")
		@Override
		public void transformPage(View view, float position) {
			// Pages moving left slide normally. A page entering from the right is held in place by
			// translating it back by pageWidth × position while it fades and shrinks. At position
			// 0.5, alpha is 0.5 and scale is 0.75 + 0.25 × 0.5 = 0.875.
			int pageWidth = view.getWidth();
			if (position < -1) { // [-Infinity,-1)
				// This page is way off-screen to the left.
				view.setAlpha(0);
			} else if (position <= 0) { // [-1,0]
				// Use the default slide transition when moving to the left page
				view.setAlpha(1);
				view.setTranslationX(0);
				view.setScaleX(1);
				view.setScaleY(1);
			} else if (position <= 1) { // (0,1]
				// Fade the page out.
				view.setAlpha(1 - position);
				// Counteract the default slide transition
				view.setTranslationX(pageWidth * -position);
				// Scale the page down (between MIN_SCALE and 1)
				float scaleFactor = MIN_SCALE + (1 - MIN_SCALE)
						* (1 - Math.abs(position));
				view.setScaleX(scaleFactor);
				view.setScaleY(scaleFactor);
			} else { // (1,+Infinity]
				// This page is way off-screen to the right.
				view.setAlpha(0);
			}
		}
	}
}
