/*
 * Subclass of TException whose only constructor passes a detail message to TException.
 */
package com.minovex.exception;

public class FileAlreadyExistException extends TException {
	private static final long serialVersionUID = 1L;

	public FileAlreadyExistException(String detailMessage) {
		super(detailMessage);
	}
}
