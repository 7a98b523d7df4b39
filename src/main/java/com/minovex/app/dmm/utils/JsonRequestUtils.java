/*
 * Fetches a URL as a string through Volley and hands the body or the error to a
 * JsonRequestCallback. Both methods follow the same path and differ only in HTTP method, GET or
 * POST. Each call builds its own request queue and stops it in both the success listener and the
 * error listener, so exactly one of the callback's two methods runs per request that reaches the
 * queue.
 */
package com.minovex.app.dmm.utils;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.minovex.app.dmm.in.JsonRequestCallback;

/**
 * 请求json数据
 */
public class JsonRequestUtils {

	private static JsonRequestUtils instance;

	public static JsonRequestUtils getInstance() {
		if (instance == null) {
			instance = new JsonRequestUtils();
		}
		return instance;
	}

	/**
	 * 用于字符数据的获取，通过接口回调的形式回传出来
	 * 
	 * @param context
	 * @param path
	 *            获取数据的路径
	 */
	public void getJsonData(Context context, String path,
			final JsonRequestCallback jsonRequestCallback) {

		// Logs the full request URL at debug level.
		Log.d("JsonRequestUtils", "请求URL:" + path);
		try {

			// A new RequestQueue is built for every call and stopped once its request is answered,
			// so its threads end.
			final RequestQueue mQueue = Volley.newRequestQueue(context);

			// A plain GET with no extra headers or parameters; the response body is passed on as
			// an undecoded string.
			StringRequest stringRequest = new StringRequest(Request.Method.GET, path,

			new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					mQueue.stop();

					// Volley delivers listener calls on the main thread, so the callback can
					// update views directly.
					jsonRequestCallback.onResponse(response);
				}

			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					mQueue.stop();

					jsonRequestCallback.onErrorResponse(error);
				}
			});

			mQueue.add(stringRequest);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same flow as getJsonData, but sends a POST; no parameters or body are attached to the
	 * request.
	 */
	public void getJsonDataConfig(Context context, String path,
			final JsonRequestCallback jsonRequestCallback) {

		Log.d("JsonRequestUtils", "请求URL:" + path);

		try {

			final RequestQueue mQueue = Volley.newRequestQueue(context);

			StringRequest stringRequest = new StringRequest(Request.Method.POST, path,

			new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					mQueue.stop();

					jsonRequestCallback.onResponse(response);

				}

			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					mQueue.stop();

					jsonRequestCallback.onErrorResponse(error);

				}
			});

			mQueue.add(stringRequest);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
