/*
 * Subclass of TException that can be built with no message, through TException's no-argument
 * constructor, or with a detail message.
 */
package com.minovex.exception;

public class TDBFieldException extends TException {
	private static final long serialVersionUID = -6328047121656335941L;

	public TDBFieldException() {

	}

	public TDBFieldException(String detailMessage) {
		super(detailMessage);
	}
}
