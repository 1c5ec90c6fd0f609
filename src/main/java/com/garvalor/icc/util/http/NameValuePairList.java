/*
 * Collects HTTP form parameters as name/value pairs. add(name, val) stores String.valueOf(val), so
 * a null value becomes the text "null", and toArray() returns a typed NameValuePair array instead
 * of Object[].
 */
package com.garvalor.icc.util.http;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 简易的 HTTP post 参数列表
 */
public class NameValuePairList extends ArrayList<NameValuePair> {

	private static final long serialVersionUID = 5332927767503182260L;

	public NameValuePairList() {
	}

	public void add(String name, Object val) {
		this.add(new BasicNameValuePair(name, String.valueOf(val)));
	}

	@Override
	public NameValuePair[] toArray() {
		return this.toArray(new NameValuePair[0]);
	}
	
}
