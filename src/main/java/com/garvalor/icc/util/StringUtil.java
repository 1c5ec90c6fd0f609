/*
 * URL-encodes and decodes text as UTF-8 for the JMsg and LinkTag text forms, passing null through
 * unchanged.
 */
package com.garvalor.icc.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * 字符串工具
 */
public class StringUtil {

	/** URL 解码 (UTF-8)，null 原样返回 */
	public static String urlDecode(String s) {
		if (s == null) {
			return null;
		}
		try {
			// A malformed escape such as "%zz" throws IllegalArgumentException, which is not
			// caught here. '+' decodes to a space.
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	/** URL 编码 (UTF-8)，null 原样返回 */
	public static String urlEncode(String s) {
		if (s == null) {
			return null;
		}
		try {
			// Spaces become '+', and '|', ']' and newlines become %-escapes. This is what lets
			// delimiter-based formats carry any text.
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}
}
