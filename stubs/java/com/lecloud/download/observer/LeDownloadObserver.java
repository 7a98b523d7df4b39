// Replacement for the LeCloud download SDK: the observer DownloadCenter calls on the main thread.
package com.lecloud.download.observer;

import com.lecloud.download.exception.HttpException;
import com.lecloud.download.info.LeDownloadInfo;

public interface LeDownloadObserver {
	void onDownloadStart(LeDownloadInfo info);

	void onDownloadProgress(LeDownloadInfo info);

	void onDownloadSuccess(LeDownloadInfo info);

	void onDownloadStop(LeDownloadInfo info);

	void onDownloadCancel(LeDownloadInfo info);

	void onDownloadFailed(LeDownloadInfo info, HttpException e);

	void onDownloadMsg(String msg);

	/** 参数依次为 uu、vu、提示文字 */
	void onRequestDownloadUrlFailed(String uu, String vu, String msg);
}
