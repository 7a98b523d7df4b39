/*
 * Shows remote images in an ImageView through Universal Image Loader with one shared set of
 * options. The same default drawable is used while loading and on failure, and images are cached
 * in memory and on disk. Decoding uses RGB_565, two bytes per pixel with no alpha, half the memory
 * of ARGB_8888.
 */
package com.minovex.app.dmm.utils;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.minovex.app.R;

/**
 * 图片加载的工具类  
 */
public class UILLoadingImage {
	
	private static final String tag = "UILLoadingImage";
	
	/**
	 * 获取配置参数
	 * @return
	 */
	public static DisplayImageOptions getOpts(){
		
		//加载图片的配置参数
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnFail(R.drawable.wsk_default)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.showImageOnLoading(R.drawable.wsk_default)
		.build();
		
		return options;
	}
	
	/**
	 * 加载图片
	 * @param iv
	 * @param url 图片路径
	 */
	@SuppressWarnings("deprecation")
	public static void displayImage(ImageView iv,String url){
		
		// The ImageLoader singleton must have been initialized with a configuration before this
		// call, or Universal Image Loader throws.
		ImageLoader imageloader = ImageLoader.getInstance();
		
		// A null url only logs an error; the ImageView is left unchanged and no placeholder is
		// set.
		if(url != null){
			// Both listeners are empty, so loading progress and completion are not acted on here.
			imageloader.displayImage(url, iv, getOpts(),new SimpleImageLoadingListener(),
					new ImageLoadingProgressListener() {
						
						@Override
						public void onProgressUpdate(String imageUri, View view, int total,
								int current) {
							
						}
					}
					);
		}else{
			Log.e(tag, "图片加载出现错误");
		}
			
		
	}

}
