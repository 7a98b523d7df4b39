/*
 * Receives either a response string or a Volley error from a request.
 */
package com.minovex.app.dmm.in;

import com.android.volley.VolleyError;

public interface JsonRequestCallback {

	public void onResponse(String response);

	public void onErrorResponse(VolleyError error);

}
