// Stand-in for the LeTV ad module's banner base: three empty child views; a failure is only logged.
package com.letv.admodule;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

public abstract class AdView extends FrameLayout {
	public interface AdListener {
		void onAdFailed(int code);
	}

	protected View adContentView;
	protected View adMarkView;
	protected View adCloseView;
	protected AdBannerCallback adCallback;
	protected AdListener adListener = new AdListener() {
		public void onAdFailed(int code) {
			Log.d("AdView", "no ad: " + code);
		}
	};

	public AdView(Context context) {
		super(context);
		adContentView = new View(context);
		adMarkView = new View(context);
		adCloseView = new View(context);
		addView(adContentView);
		addView(adMarkView);
		addView(adCloseView);
		adContentView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				onAdClick();
			}
		});
	}

	public abstract void loadAd(com.lecloud.a.a.b info);

	public void onAdClick() {
	}
}
