// Replacement for the LeCloud download SDK: a download list kept on disk, files fetched over HTTP from the server.
package com.lecloud.download.control;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lecloud.download.exception.HttpException;
import com.lecloud.download.info.LeDownloadInfo;
import com.lecloud.download.observer.LeDownloadObserver;
import com.minovex.app.config.AppConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 下载列表存于 files/lecloud_downloads.json，文件存于 files/lecloud_download/。
 * 媒体取自 AppConfig.SERVER + "/media/file?vu=..."：Content-Type 为 video/* 时标记 V，否则 A；
 * 标题与扩展名取自 Content-Disposition 的 filename（可用 filename*=UTF-8''…），没有则用 vu。
 * 404 表示没有这个 vu：条目删除并回调 onRequestDownloadUrlFailed。观察者都在主线程收到回调。
 */
public class DownloadCenter {
	private static DownloadCenter instance;

	private final Context context;
	private final File listFile;
	private final File dir;
	private final List<LeDownloadInfo> infos = new ArrayList<LeDownloadInfo>();
	private final List<LeDownloadObserver> observers = new CopyOnWriteArrayList<LeDownloadObserver>();
	private final Handler main = new Handler(Looper.getMainLooper());

	public static synchronized DownloadCenter getInstances(Context c) {
		Context app = c.getApplicationContext() != null ? c.getApplicationContext() : c;
		if (instance == null || instance.context != app) {
			instance = new DownloadCenter(app);
		}
		return instance;
	}

	private DownloadCenter(Context context) {
		this.context = context;
		listFile = new File(context.getFilesDir(), "lecloud_downloads.json");
		dir = new File(context.getFilesDir(), "lecloud_download");
		try (Reader r = new InputStreamReader(new FileInputStream(listFile), "UTF-8")) {
			List<LeDownloadInfo> saved = new Gson().fromJson(r, new TypeToken<List<LeDownloadInfo>>() {}.getType());
			for (LeDownloadInfo info : saved) {
				if (info.state != 3) {
					// 上次退出时未完成的下载停在已写入的字节处
					info.state = info.state < 2 ? 2 : info.state;
					info.progress = fileOf(info).length();
				}
				infos.add(info);
			}
		} catch (Exception e) {
			// 还没有列表
		}
	}

	/** 本替代品从不自行提示 */
	public void allowShowMsg(boolean show) {
	}

	public void registerDownloadObserver(LeDownloadObserver o) {
		if (o != null && !observers.contains(o)) {
			observers.add(o);
		}
	}

	public void unregisterDownloadObserver(LeDownloadObserver o) {
		observers.remove(o);
	}

	public synchronized List<LeDownloadInfo> getDownloadInfoList() {
		return new ArrayList<LeDownloadInfo>(infos);
	}

	public synchronized LeDownloadInfo findDownloadInfo(String vu) {
		for (LeDownloadInfo info : infos) {
			if (info.vu.equals(vu)) {
				return info;
			}
		}
		return null;
	}

	public boolean isDownloadCompleted(String vu) {
		LeDownloadInfo info = findDownloadInfo(vu);
		return info != null && info.state == 3;
	}

	public synchronized void downloadVideo(String s, String uu, String vu) {
		if (vu == null || vu.length() == 0) {
			tell(6, null, null, uu, vu);
			return;
		}
		LeDownloadInfo info = findDownloadInfo(vu);
		if (info == null) {
			info = new LeDownloadInfo(uu, vu);
			infos.add(info);
		} else if (info.state == 3) {
			tell(7, null, null, "该视频已下载", null);
			return;
		} else if (info.state < 2) {
			return;
		}
		start(info);
	}

	public synchronized void stopDownload(LeDownloadInfo info) {
		if (info != null && info.state < 2 && infos.contains(info)) {
			info.task = null;
			info.state = 2;
			info.progress = fileOf(info).length();
			save();
			tell(3, info, null, null, null);
		}
	}

	public synchronized void resumeDownload(LeDownloadInfo info) {
		if (info != null && (info.state == 2 || info.state == 4) && infos.contains(info)) {
			start(info);
		}
	}

	public synchronized void cancelDownload(LeDownloadInfo info, boolean deleteFile) {
		if (info != null && infos.remove(info)) {
			info.task = null;
			if (deleteFile) {
				fileOf(info).delete();
			}
			save();
			tell(4, info, null, null, null);
		}
	}

	private void start(final LeDownloadInfo info) {
		final Object task = new Object();
		info.task = task;
		info.state = 0;
		save();
		new Thread(new Runnable() {
			public void run() {
				fetch(info, task);
			}
		}, "LeDownload-" + info.vu).start();
	}

	/** 在下载线程里取文件；有已写入的部分时带 Range 续传 */
	private void fetch(LeDownloadInfo info, Object task) {
		HttpURLConnection c = null;
		File f = fileOf(info);
		try {
			long have = f.length();
			c = (HttpURLConnection) new URL(AppConfig.SERVER + "/media/file?vu="
					+ URLEncoder.encode(info.vu, "UTF-8")).openConnection();
			if (have > 0) {
				c.setRequestProperty("Range", "bytes=" + have + "-");
			}
			int code = c.getResponseCode();
			if (code == 404) {
				synchronized (this) {
					if (info.task == task) {
						infos.remove(info);
						f.delete();
						save();
						tell(6, null, null, info.uu, info.vu);
					}
				}
				return;
			}
			if (code != 200 && code != 206) {
				throw new IOException("HTTP " + code);
			}
			if (code == 200) {
				have = 0;
			}
			long len = c.getContentLengthLong();
			synchronized (this) {
				if (info.task != task) {
					return;
				}
				info.progress = have;
				info.fileLength = len < 0 ? 0 : have + len;
				if (info.fileName.endsWith("-.tmp")) {
					info.fileName = nameOf(c, info.vu);
				}
				info.state = 1;
				save();
				tell(0, info, null, null, null);
			}
			dir.mkdirs();
			long step = Math.max(info.fileLength / 100, 64 * 1024), next = have + step;
			try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(f, have > 0)) {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) > 0) {
					if (info.task != task) {
						return;
					}
					out.write(buf, 0, n);
					info.progress += n;
					if (info.progress >= next) {
						next += step;
						tell(1, info, null, null, null);
					}
				}
			}
			synchronized (this) {
				if (info.task == task) {
					info.task = null;
					info.fileLength = info.progress;
					info.state = 3;
					save();
					tell(2, info, null, null, null);
				}
			}
		} catch (IOException e) {
			synchronized (this) {
				if (info.task == task) {
					info.task = null;
					info.state = 4;
					save();
					tell(5, info, new HttpException(e.getMessage(), e), null, null);
				}
			}
		} finally {
			if (c != null) {
				c.disconnect();
			}
		}
	}

	private static String nameOf(HttpURLConnection c, String vu) throws IOException {
		String type = c.getContentType();
		boolean video = type != null && type.startsWith("video/");
		String title = vu, ext = video ? "mp4" : "mp3";
		String cd = c.getHeaderField("Content-Disposition");
		int i = cd == null ? -1 : cd.indexOf("filename");
		if (i >= 0) {
			String n = cd.substring(cd.indexOf('=', i) + 1).split(";")[0].trim().replace("\"", "");
			if (n.startsWith("UTF-8''")) {
				n = n.substring(7);
			}
			n = URLDecoder.decode(n, "UTF-8");
			int dot = n.lastIndexOf('.');
			if (dot > 0) {
				ext = n.substring(dot + 1);
				n = n.substring(0, dot);
			}
			title = n.length() > 0 ? n : vu;
		}
		return title + (video ? "V" : "A") + "." + ext;
	}

	private File fileOf(LeDownloadInfo info) {
		return new File(dir, info.vu.replaceAll("[^A-Za-z0-9_-]", "_"));
	}

	private synchronized void save() {
		try (Writer w = new OutputStreamWriter(new FileOutputStream(listFile), "UTF-8")) {
			new Gson().toJson(infos, w);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** 0 开始，1 进度，2 成功，3 停止，4 取消，5 失败，6 取不到下载地址，7 提示 */
	private void tell(final int what, final LeDownloadInfo info, final HttpException e, final String uuOrMsg, final String vu) {
		main.post(new Runnable() {
			public void run() {
				for (LeDownloadObserver o : observers) {
					switch (what) {
					case 0: o.onDownloadStart(info); break;
					case 1: o.onDownloadProgress(info); break;
					case 2: o.onDownloadSuccess(info); break;
					case 3: o.onDownloadStop(info); break;
					case 4: o.onDownloadCancel(info); break;
					case 5: o.onDownloadFailed(info, e); break;
					case 6: o.onRequestDownloadUrlFailed(uuOrMsg, vu, "该视频不支持下载"); break;
					default: o.onDownloadMsg(uuOrMsg); break;
					}
				}
			}
		});
	}
}
