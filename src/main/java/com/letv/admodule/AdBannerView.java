/*
 * Banner ad view built on AdView, where the static switch sAdEnabled gates both SDK setup in
 * initAd and each request in loadAd. The visibility chosen at construction is applied to the
 * inherited content, mark and close views and kept in adVisible, which later decides whether a
 * click is handled at all. loadAd stops early on unusable info; otherwise it sends a request whose
 * callback and response listener both hold this view.
 */
package com.letv.admodule;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.lecloud.common.base.util.DataUtils;
import com.letv.adlib.model.services.CommonAdDataService;

public class AdBannerView extends AdView {
	private Context context;
	boolean isReady = true;
	protected boolean adVisible = true;
	
	// 广告开关 0：关，1：开
	public static int sAdEnabled = 1;

	/**
	 * 广告初始化
	 * @param context
	 */
	public static void initAd(Context context) {
		if (sAdEnabled == 1) {
			CommonAdDataService ds = new CommonAdDataService();
			ds.initAd(context, false, true, 2, DataUtils.generateDeviceId(context), "3", "32", "322", "3.0",
					"");
		}
	}

	public AdBannerView(Context context, boolean visible) {
		super(context);
		this.context = context;
		applyVisibility(visible);
	}
	
	/**
	 * 调用此函数控制Banner广告显示
	 * @param visible
	 */
	private void applyVisibility(boolean visible) {
		adVisible = visible;
		if (!visible) {
			adContentView.setVisibility(View.GONE);
			adMarkView.setVisibility(View.GONE);
			adCloseView.setVisibility(View.GONE);
		} else {
			adContentView.setVisibility(View.VISIBLE);
			adMarkView.setVisibility(View.VISIBLE);
			adCloseView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 广告加载方法，即调用此方法广告真正被加载
	 */
	@Override
	public void loadAd(com.lecloud.a.a.b info) {
		// Null info, or a d_2 that is empty or "0", reports failure code 4 and returns before any
		// callback or request is made.
		if(info == null || TextUtils.isEmpty(info.d_2) || "0".equals(info.d_2)){
			adListener.onAdFailed(4);
			return;
		}
		
		adCallback = new AdBannerCallback(this);

		if (sAdEnabled == 1) {
			com.lecloud.a.b adRequest = new com.lecloud.a.b();
			adRequest.a(this.context, info.a(this.context, adCallback), new AdBannerResponseListener(this));
		}
	}

	private String clickUrl;
	@Override
	public void onAdClick() {
		if(adVisible){
			// The base click handling runs even when clickUrl is null or empty; only the intent
			// depends on it.
			super.onAdClick();
			// 点击进入第三方应用或广告落地。
			if (clickUrl != null && clickUrl.isEmpty() == false) {
				Intent intent = new Intent();
		        intent.setAction("android.intent.action.VIEW");
		        Uri content_url = Uri.parse(clickUrl);
		        intent.setData(content_url);
		        context.startActivity(intent);
			}
		}
		
	}

}
