// Replacement for the LeCloud download SDK: the error handed to onDownloadFailed.
package com.lecloud.download.exception;

public class HttpException extends Exception {
	public HttpException(String message, Throwable cause) {
		super(message, cause);
	}
}
