/*
 * Carries status code, body text, request type and delegate to the callback.
 */
package com.minovex.util.http;

/**
 * 返回消息
 */
public class BaseResponse{
	
	public RequestType type;
	
	public String resultMessage;
	
	public int resultCode;
	
	public HttpRequestDelegate delegate;
}
