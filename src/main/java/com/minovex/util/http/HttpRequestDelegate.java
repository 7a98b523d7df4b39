/*
 * Receives each completed response, success or failure, from HttpClientUtil.
 */
package com.minovex.util.http;

/** 异步数据 代理 */
public interface HttpRequestDelegate {
	
	public void reciveHttpRespondInfo(BaseResponse respond);
	
}
