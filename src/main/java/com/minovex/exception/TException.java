/*
 * Checked base exception with an optional detail message, extended by TNoSuchNameLayoutException.
 */
package com.minovex.exception;

/**
 * 框架异常的父类
 */
public class TException extends Exception {
	private static final long serialVersionUID = 1L;

	public TException() {
		super();
	}

	public TException(String detailMessage) {
		super(detailMessage);
	}
}
