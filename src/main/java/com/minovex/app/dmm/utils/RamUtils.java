/*
 * Stateless singleton that reports the free and total bytes of the volume holding the app's
 * internal files directory, and formats byte counts for display.
 */
package com.minovex.app.dmm.utils;

import android.content.Context;
import android.os.StatFs;
import android.text.format.Formatter;

/**
 * 存储空间工具类: 下载文件存放在应用的存储目录
 */
public class RamUtils {

	private static RamUtils instance = new RamUtils();

	public static RamUtils getInstance() {
		return instance;
	}

	/** 可用空间(字节) */
	public long getAvailableMemory(Context context) {
		// A new StatFs is made on each call, so the figures are read fresh each time.
		StatFs fs = new StatFs(context.getFilesDir().getPath());
		return fs.getAvailableBytes();
	}

	/** 总空间(字节) */
	public long getTotalMemory(Context context) {
		StatFs fs = new StatFs(context.getFilesDir().getPath());
		return fs.getTotalBytes();
	}

	/** 字节数转为可读的大小,如"1.2 MB" */
	public String getFormatter(Context context, long bytes) {
		return Formatter.formatFileSize(context, bytes);
	}
}
