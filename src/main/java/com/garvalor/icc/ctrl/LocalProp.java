/*
 * Holds the visitor values that IccClient.doInit sends with 5000, as static fields with plain
 * getters and setters and no synchronisation. They must be set before doInit runs. Unset strings
 * are null and VIEW_COUNT starts at 1.
 */
package com.garvalor.icc.ctrl;

/**
 * 本地访客参数，初始化 (5000) 时发给服务器
 */
public class LocalProp {

	/** 客户端版本，如 "ANDROID 1.0" */
	public static String LOCAL_VERSION = "";
	/** 首次初始化检查过版本后为 false */
	public static boolean NEED_UPDATE = true;

	/**
	 * Sent as name with every request by IccClient.params, and used as the key of the unread-leave
	 * flag.
	 */
	private static String MY_NAME;
	private static String TOKEN;
	private static int VIEW_COUNT = 1;
	private static String LAST_VIEW_TIME;
	private static String FIRST_VIEW_TIME;
	private static String SCREEN_W;
	private static String SCREEN_H;

	public static String getMY_NAME() {
		return MY_NAME;
	}

	public static void setMY_NAME(String name) {
		MY_NAME = name;
	}

	public static String getTOKEN() {
		return TOKEN;
	}

	public static void setTOKEN(String token) {
		TOKEN = token;
	}

	public static int getVIEW_COUNT() {
		return VIEW_COUNT;
	}

	public static void setVIEW_COUNT(int count) {
		VIEW_COUNT = count;
	}

	public static String getLAST_VIEW_TIME() {
		return LAST_VIEW_TIME;
	}

	public static void setLAST_VIEW_TIME(String time) {
		LAST_VIEW_TIME = time;
	}

	public static String getFIRST_VIEW_TIME() {
		return FIRST_VIEW_TIME;
	}

	public static void setFIRST_VIEW_TIME(String time) {
		FIRST_VIEW_TIME = time;
	}

	/** 保存窗口宽和高 */
	public static void saveXY(String w, String h) {
		// Width and height are always set together, as strings.
		SCREEN_W = w;
		SCREEN_H = h;
	}

	public static String getSCREEN_W() {
		return SCREEN_W;
	}

	public static String getSCREEN_H() {
		return SCREEN_H;
	}
}
