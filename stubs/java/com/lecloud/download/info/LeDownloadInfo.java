// Replacement for the LeCloud download SDK: one entry of the download list (kept as JSON by DownloadCenter).
package com.lecloud.download.info;

/**
 * 文件名为“标题 + 类型标记 + . + 扩展名”，标记 V 为视频、A 为音频、- 为尚未知道。
 * 状态：0 等待，1 下载中，2 暂停，3 完成，4 失败。进度与长度以字节计，长度未知时为 0。
 */
public class LeDownloadInfo {
	public String uu;
	public String vu;
	public String fileName;
	public volatile long progress;
	public volatile long fileLength;
	public volatile int state;
	/** 当前下载线程的标记，停止或删除时置空 */
	public transient Object task;

	public LeDownloadInfo() {
	}

	public LeDownloadInfo(String uu, String vu) {
		this.uu = uu;
		this.vu = vu;
		fileName = vu + "-.tmp";
	}

	public String getFileName() {
		return fileName;
	}

	public long getProgress() {
		return progress;
	}

	public long getFileLength() {
		return fileLength;
	}

	public int getDownloadState() {
		return state;
	}

	public String getVu() {
		return vu;
	}

	public String getUu() {
		return uu;
	}
}
