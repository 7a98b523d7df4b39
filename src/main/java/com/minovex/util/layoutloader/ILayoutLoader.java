package com.minovex.util.layoutloader;

import android.content.pm.PackageManager;

import com.minovex.exception.TNoSuchNameLayoutException;

/**
 * 资源文件读取  用来读取资源文件    读取像  R.layout.textview 这样的layout文件
 *
 */
public interface ILayoutLoader {
	
	/**
	 *  @param layoutName   layout资源的名字
	 * @return   layout id
	 */
	
	 int getLayoutID(String layoutName) throws ClassNotFoundException, PackageManager.NameNotFoundException, IllegalArgumentException, IllegalAccessException, TNoSuchNameLayoutException;
}
