/*
 * Shows a short-duration Android toast with the given text in the given context.
 */
package com.minovex.util.extend.app;

import android.content.Context;
import android.widget.Toast;

/**  
 * @ClassName: ToastUtil 
 * @Description: Toast工具类
 */
public class ToastUtil {
	public static void showToastShort(Context context, String toopTip){
		Toast.makeText(context, toopTip, Toast.LENGTH_SHORT).show();
	}
	
}
