package com.minovex.util.http;

import com.loopj.android.http.RequestParams;

/**
 * 请求消息
 * @param requestURL 请求的URL
 * @param params 请求参数
 * @param type 请求的类型
 */
public class BaseRequest {
	
	/** 请求的URL */
	public String requestURL;
	
	/** 请求的参数  */
	public RequestParams params;
	
	/** 请求的类型  */
	public RequestType type;
	
	/** 请求返回数据到调用者*/
	public HttpRequestDelegate delegate;
	
	/**
	 * params starts empty and never null; URL, type and delegate stay null until set.
	 */
	public BaseRequest(){
		params=new RequestParams();
	}
	
}
