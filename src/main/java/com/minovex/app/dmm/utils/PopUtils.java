/*
 * Builds a dropdown popup that lists the given labels as tappable rows, one quarter of the screen
 * wide, with a thin divider between rows. Tapping a row places a phone call to the number in tel
 * at that row's index, so labels and numbers are matched by position. initPop only builds and
 * returns the window; the caller must show it.
 */
package com.minovex.app.dmm.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.minovex.app.R;

public class PopUtils {
	
	private static PopUtils instance;
	/**
	 * Row i dials tel[i], so mContent must have no more entries than this array.
	 */
	String tel[]={"555-010-0001","555-010-0002","555-010-0003"};
	
	public static PopUtils getInstance(){
		if(instance==null){
			instance=new PopUtils();
		}
		return instance;
	}
	
	/**
	 * Holds the most recently built popup so the touch listener can dismiss it; each initPop call
	 * replaces it.
	 */
	PopupWindow popupWindow;
	
	public PopupWindow initPop(Context context,String[] mContent,Activity activity){
		View view = LayoutInflater.from(context).inflate(R.layout.desk_top_pop, null);
		// A quarter of the display width, for example 1080 px gives 270 px, used for the window
		// and for every row.
		int width = Mj_Util_Screen.getInstence(activity).getDisPlayWidthInt()/4;
		LinearLayout ll_add_pop = (LinearLayout) view.findViewById(R.id.desk_top_ll_addpop);
		LinearLayout ll_all = new LinearLayout(context);
		// Each row is 40 dp high; dividers use the same width and are 1 px high.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,Mj_Util_Screen.dip2px(context, 40f));
		LinearLayout.LayoutParams params_line = new LinearLayout.LayoutParams(width,1);
		ll_all.setOrientation(LinearLayout.VERTICAL);
		for (int i = 0; i < mContent.length; i++) {
			TextView tv =new TextView(context);
			tv.setGravity(Gravity.CENTER);
			tv.setText(mContent[i]);
			tv.setLayoutParams(params);
			tv.setTextColor(context.getResources().getColor(R.color.color_pop_text));
			tv.setTextSize(14f);
			tv.setOnClickListener(new tVClick(i, context));
			ll_all.addView(tv);
			// Dividers go only between rows, so three labels give two divider lines.
			if(i<mContent.length-1){
				LinearLayout ll_line = new LinearLayout(context);
				ll_line.setLayoutParams(params_line);
				ll_line.setBackgroundResource(R.color.desk_top_bottom_line);
				ll_all.addView(ll_line);
			}
		}
		ll_add_pop.addView(ll_all);
		// The last argument makes the window focusable; its height wraps the rows.
		popupWindow = new PopupWindow(view,width,LinearLayout.LayoutParams.WRAP_CONTENT,true);
		popupWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
		// 设置允许在外点击消失  
		popupWindow.setOutsideTouchable(true);
		// 设置弹出窗体可点击
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		// A touch reaching the root view dismisses the popup; returning false leaves the event
		// unconsumed.
		view.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				popupWindow.dismiss();
				return false;
			}
		});
		return popupWindow;
	}
	
	/**
	 * Remembers its row index so the click dials the matching tel entry, and uses the stored
	 * context to start the call.
	 */
	class tVClick implements android.view.View.OnClickListener{
		int index;
		Context context;
		public tVClick(int index,Context context) {
			this.index = index;
			this.context = context;
		}

		@Override
		public void onClick(View v) {
			Intent phoneIntent = new Intent(  
 	           "android.intent.action.CALL", Uri.parse("tel:" + tel[index]));  
 	           //启动  
 	           context.startActivity(phoneIntent);
		}
		
	}

}
