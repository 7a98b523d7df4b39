/*
 * Keeps one file per key under the app cache directory, named by EncryptionUtils.MD5(key). Each
 * put variant turns its value into bytes (UTF-8 text, Java serialization or PNG) and passes them
 * to write, which puts an 8-byte deadline first. Each get variant calls read, which strips the
 * deadline, deletes expired files and returns the payload for decoding. A null value deletes the
 * key's file. write, read and clear lock the shared instance.
 */
package com.minovex.util.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.minovex.util.TLogger;
import com.minovex.util.extend.app.EncryptionUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;

/**
 * 文件缓存，每个键一个文件，可设置有效时间（秒）
 * 文件开头是过期时间（毫秒时间戳，0为永不过期），其后是数据
 */
public class CacheUtil {
	private static final String TAG = "CacheUtil";
	private static CacheUtil instance;
	private final File cacheDir;

	private CacheUtil(File cacheDir) {
		this.cacheDir = cacheDir;
	}

	public static synchronized CacheUtil get(Context context) {
		File dir = new File(context.getCacheDir(), "CacheUtil");
		// The shared instance is rebuilt only when the cache directory differs from the one it
		// holds.
		if (instance == null || !instance.cacheDir.equals(dir)) {
			instance = new CacheUtil(dir);
		}
		return instance;
	}

	public void put(String key, String value) {
		put(key, value, 0);
	}

	/**
	 * @param saveTime 有效时间（秒），0为永不过期
	 */
	public void put(String key, String value, int saveTime) {
		write(key, value == null ? null : value.getBytes(StandardCharsets.UTF_8), saveTime);
	}

	/**
	 * 不存在或已过期时返回null
	 */
	public String getAsString(String key) {
		byte[] data = read(key);
		return data == null ? null : new String(data, StandardCharsets.UTF_8);
	}

	/**
	 * Serializable values are written with deadline 0, so they never expire.
	 */
	public void put(String key, Serializable value) {
		byte[] data = null;
		if (value != null) {
			try {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				ObjectOutputStream oos = new ObjectOutputStream(bos);
				oos.writeObject(value);
				oos.close();
				data = bos.toByteArray();
			} catch (IOException e) {
				TLogger.e(TAG, "序列化失败：" + e.getMessage());
				return;
			}
		}
		write(key, data, 0);
	}

	public Object getAsObject(String key) {
		byte[] data = read(key);
		if (data == null) {
			return null;
		}
		try {
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data));
			Object object = ois.readObject();
			ois.close();
			return object;
		} catch (Exception e) {
			TLogger.e(TAG, "反序列化失败：" + e.getMessage());
			return null;
		}
	}

	/**
	 * 传入null时删除该缓存
	 */
	public void put(String key, Bitmap value) {
		byte[] data = null;
		if (value != null) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// PNG is lossless, so the quality value of 100 has no effect.
			value.compress(Bitmap.CompressFormat.PNG, 100, bos);
			data = bos.toByteArray();
		}
		write(key, data, 0);
	}

	public Bitmap getAsBitmap(String key) {
		byte[] data = read(key);
		// decodeByteArray returns null for bytes it cannot decode.
		return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/**
	 * 清空所有缓存（可在后台线程调用）
	 */
	public synchronized void clear() {
		File[] files = cacheDir.listFiles();
		if (files != null) {
			for (File file : files) {
				// Only the files are deleted; write recreates the directory with mkdirs if it is
				// ever missing.
				file.delete();
			}
		}
	}

	private File getFile(String key) {
		return new File(cacheDir, EncryptionUtils.MD5(key));
	}

	private synchronized void write(String key, byte[] data, int saveTime) {
		File file = getFile(key);
		if (data == null) {
			file.delete();
			return;
		}
		// The directory may be missing on the first write or after the system clears the cache, so
		// it is created first.
		cacheDir.mkdirs();
		try {
			DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
			// A saveTime of 60 stores now + 60000; 1000L makes the product a long, so a large
			// saveTime does not overflow int.
			out.writeLong(saveTime > 0 ? System.currentTimeMillis() + saveTime * 1000L : 0);
			out.write(data);
			out.close();
		} catch (IOException e) {
			TLogger.e(TAG, "写入缓存失败：" + e.getMessage());
		}
	}

	private synchronized byte[] read(String key) {
		File file = getFile(key);
		if (!file.exists()) {
			return null;
		}
		try {
			DataInputStream in = new DataInputStream(new FileInputStream(file));
			long deadline = in.readLong();
			// The payload length is the file size minus the 8-byte deadline; a file shorter than 8
			// bytes fails in readLong with EOFException and yields null.
			byte[] data = new byte[(int) file.length() - 8];
			in.readFully(data);
			in.close();
			// The file is read in full before this check, and an expired entry is deleted so later
			// reads stop at exists().
			if (deadline != 0 && System.currentTimeMillis() > deadline) {
				file.delete();
				return null;
			}
			return data;
		} catch (IOException e) {
			TLogger.e(TAG, "读取缓存失败：" + e.getMessage());
			return null;
		}
	}
}
