/*
 * Checked TException subtype, with or without a detail message, raised for a layout name that
 * cannot be found.
 */
package com.minovex.exception;

/**
 * 找不到指定名字的layout时抛出
 */
public class TNoSuchNameLayoutException extends TException {
	private static final long serialVersionUID = 1L;

	public TNoSuchNameLayoutException() {
		super();
	}

	public TNoSuchNameLayoutException(String detailMessage) {
		super(detailMessage);
	}
}
