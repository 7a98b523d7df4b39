/*
 * Maps a layout name to its id by reflection on the app's R$layout class, found through the
 * package name that PackageManager reports.
 */
package com.minovex.util.layoutloader;

import android.content.Context;
import android.content.pm.PackageManager;

import com.minovex.exception.TNoSuchNameLayoutException;

/**
 * 按名字在应用的 R.layout 中查找layout id
 */
public class TLayoutLoader implements ILayoutLoader {
	private final Context context;

	public TLayoutLoader(Context context) {
		this.context = context;
	}

	@Override
	public int getLayoutID(String layoutName) throws ClassNotFoundException, PackageManager.NameNotFoundException,
			IllegalArgumentException, IllegalAccessException, TNoSuchNameLayoutException {
		String packageName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName;
		// Layout ids are static int fields of that nested class, so getInt(null) reads them; a
		// name with no such field becomes TNoSuchNameLayoutException.
		Class<?> layoutClass = Class.forName(packageName + ".R$layout");
		try {
			return layoutClass.getField(layoutName).getInt(null);
		} catch (NoSuchFieldException e) {
			throw new TNoSuchNameLayoutException("没有名为" + layoutName + "的layout");
		}
	}
}
