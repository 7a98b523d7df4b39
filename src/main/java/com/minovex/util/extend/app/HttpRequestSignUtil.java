/*
 * Adds sign, appkey and ts fields to request parameters before they are sent. The RequestParams
 * variants rebuild a URL-encoded copy, sort its key=value segments, and hash the joined string
 * with MD5. A second MD5 over that digest, appkey, secret and a seconds timestamp becomes the
 * sign. The Map variant hashes the sorted map without URL encoding. Every variant writes its three
 * fields into the caller's own object.
 */
package com.minovex.util.extend.app;

import android.util.Log;

import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/** 
 * @ClassName: HttpRequestSignUtil 
 * @Description: request请求参数签名的算法实现，在请求参数中加入签名(sign)、appkey及时间戳(ts)三个字段
 */
public class HttpRequestSignUtil {
	/**
	 * Sent as the appkey field and mixed into every signature along with secret.
	 */
	public static final String appkey = "123456";
	public static final String secret = "123456";

	/** 
	 * @Title: signRequest 
	 * @Description: RequestParams请求参数签名
	 * @param params
	 * @return RequestParams 
	 */
	public static RequestParams signRequest(final RequestParams params){
		// Only the encoded copy is hashed; the new fields go into the caller's params, which is
		// also returned.
		RequestParams requestParams = urlEncode(params);
		final String str = EncryptionUtils.MD5(params2String(requestParams));
		long ts = new Date().getTime();
		// The millisecond clock has 13 digits today, so keeping the first ten drops the last three
		// and leaves whole seconds.
		final String tss = ("" + ts).substring(0, 10);
		// The outer digest binds the parameter digest to appkey, secret and timestamp, joined with
		// #.
		String sign = EncryptionUtils.MD5(str + "#" + appkey + "#" + secret +"#" + tss);
		params.put("sign", sign);
		params.put("appkey", appkey);
		params.put("ts", tss);
		return params;
	}

	/** 
	 * @Title: signRequestMap 
	 * @Description: Map<String, String>请求参数签名
	 * @param params
	 * @return Map<String,String> 
	 */
	public static Map<String, String> signRequestMap(final HashMap<String, String> params){
		// Values are hashed as they are, with no URL encoding, unlike the RequestParams variants.
		String str = EncryptionUtils.MD5(mapToString(params));
		long ts = new Date().getTime();
		String tss = ("" + ts).substring(0, 10);
		String sign = EncryptionUtils.MD5(str + "#" + appkey + "#" + secret +"#" + tss);
		// The map passed in is changed in place and returned.
		params.put("sign", sign);
		params.put("appkey", appkey);
		params.put("ts", tss);
		return params;
	}

	public static String signRequestGet(final RequestParams params){
		RequestParams requestParams = urlEncode(params);
		final String str = EncryptionUtils.MD5(params2String(requestParams));
		long ts = new Date().getTime();
		final String tss = ("" + ts).substring(0, 10);
		Log.d("miaojian", str + "signRequestGet params=" + params.toString());
		params.put("sign", EncryptionUtils.MD5(str + "#" + appkey + "#" + secret +"#" + tss));
		params.put("appkey", appkey);
		params.put("ts", tss);
		// Returns the query string of params with the three new fields included, its segments
		// sorted by params2String.
		return params2String(params);
	}
	
	/**
	 * Rebuilds params from their text form by splitting on & and =; a segment that does not split
	 * into exactly two parts, such as a=b=c or a=, is dropped.
	 */
	private static RequestParams urlEncode(final RequestParams p){
		String[] pArray = p.toString().split("&");
		RequestParams requestParams = new RequestParams();
		for(int i = 0 ; i < pArray.length ; i ++){
			String[] tmp = pArray[i].split("=");
			if(tmp.length == 2){
				//0 为key  1为value
				try {
					// An encoding exception only prints a stack trace, and that pair is skipped.
					requestParams.put(tmp[0], URLEncoder.encode(tmp[1] , "utf-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		return requestParams;
	}
	
	private static Map<String, String> urlEncode(final Map<String, String> p){
		String[] pArray = p.toString().split("&");
		Map<String, String> requestParams = new HashMap<String, String>();
		for(int i = 0 ; i < pArray.length ; i ++){
			String[] tmp = pArray[i].split("=");
			if(tmp.length == 2){
				//0 为key  1为value
				try {
					requestParams.put(tmp[0], URLEncoder.encode(tmp[1] , "utf-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		return requestParams;
	}
	
	private static String params2String(final RequestParams p){
		String[] pArray = p.toString().split("&");
		// Sorting whole key=value segments makes the result independent of insertion order; e.g.
		// b=1&a=2 becomes a=2&b=1.
		Arrays.sort(pArray);
		StringBuilder stringBuilder = new StringBuilder();
		for(int i = 0 ; i < pArray.length ; i ++){
			stringBuilder.append(pArray[i] + "&");
		}
		// Removes the & appended after the last segment.
		return stringBuilder.toString().substring(0, stringBuilder.toString().length() - 1);
	}

	/**
	 * Sorts the keys and joins key=value pairs with &, leaving no trailing &; an empty map gives
	 * an empty string.
	 */
	private static String mapToString(final HashMap<String, String> p){
		Object[] key = p.keySet().toArray();
		Arrays.sort(key);
		String s = "";
		for(int i = 0 ; i <= key.length - 1 ; i ++){
			String par = key[i].toString();
			if(i != key.length - 1){
				s = s + par + "=" + p.get(par) + "&";
			} else {
				s = s + par + "=" + p.get(par);
			}
		}
		return s;
	}

}
