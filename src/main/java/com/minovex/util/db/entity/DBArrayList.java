/*
 * List of key/value pairs that refuses any pair whose value TStringUtils.isEmpty reports as empty.
 */
package com.minovex.util.db.entity;

import com.minovex.common.TStringUtils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DBArrayList extends ArrayList<NameValuePair>{ 
	
	private static final long serialVersionUID = 1L;

	@Override
	public boolean add(NameValuePair object) {
		// A refused pair makes add return false and leaves the list unchanged.
		if(TStringUtils.isEmpty(object.getValue())){
			return false;
		}
		return super.add(object);
	}
	
	public boolean add(String key , String value) {
		return add(new BasicNameValuePair(key, value));
	}
}
