/*
 * Queues each request on a singleton, takes the oldest one off the list and posts it through the
 * caller's async client, then hands the status code and body text to a delegate in a BaseResponse
 * from either callback. Each call adds one request and removes one, so the list is empty between
 * calls.
 */
package com.minovex.util.http;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.minovex.common.TStringUtils;

import java.util.ArrayList;

import org.apache.http.Header;

public class HttpClientUtil {

	private static HttpClientUtil httpClientUtil;
	
	/** 请求队列 */
	private ArrayList<BaseRequest> requestList;
	
	/** 连接超时时间 */
	public static final int CONNECT_TIME_OUT = 30 * 1000;

	/**
	 * Creates the single instance on the first call and returns it afterwards.
	 */
	public static HttpClientUtil getIntance() {
		if (httpClientUtil == null) {
			httpClientUtil = new HttpClientUtil();
		}

		return httpClientUtil;
	}

	private HttpClientUtil() {
		requestList=new ArrayList<BaseRequest>();
	}

	/**
	 * 数据请求 request会自动发送，无需手动触发
	 * @param req
	 * @param httpClient
	 */
	public synchronized void request(BaseRequest req,AsyncHttpClient httpClient) {
		// Final so the anonymous handler can fill it when the reply arrives.
		final BaseResponse response;
		requestList.add(req);
		if(hasNext()){
			final BaseRequest request=getNext();
			response=new BaseResponse();
			response.type=request.type;
			// The delegate comes from req, while the type and URL come from the dequeued request.
			response.delegate=req.delegate;
			
			AsyncHttpResponseHandler httpResponseHandler=new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					response.resultMessage=TStringUtils.byteToString(responseBody);
					response.resultCode=statusCode;
					response.delegate.reciveHttpRespondInfo(response);
					
				}

				// Failure fills the same fields as success, so delegates tell them apart by
				// resultCode.
				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					response.resultMessage=TStringUtils.byteToString(responseBody);
					response.resultCode=statusCode;
					response.delegate.reciveHttpRespondInfo(response);
				}
			};
			
			httpClient.post(request.requestURL, request.params, httpResponseHandler);
		}
		
	}

	/**
	 * 判断是否还有待传数据
	 * @return
	 */
	private synchronized boolean hasNext(){
		if(requestList.size()>0){
			return true;
		}
		return false;
	}
	
	/**
	 * 获取保存的下一个请求
	 * @return
	 */
	private synchronized BaseRequest getNext(){
		BaseRequest req = null;
		// An empty list yields null.
		if(requestList.size()>0){
			req=requestList.get(0);
			requestList.remove(0);
		}
		
		return req;
	}
}
