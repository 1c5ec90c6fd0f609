/*
 * Keeps a per-number unread-reply flag in private SharedPreferences under the key unread_ plus the
 * number; IccClient sets it when a 5000 reply reports leaveUnread. A null number reads as false
 * and is ignored by set and clear. Writes use commit, so they have been written by the time the
 * call returns.
 */
package com.garvalor.icc.view.panel;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 留言未读回复标记，按号码存在 SharedPreferences "leaveword" 中。
 */
public class LeaveTipReader {
	private static final String PREFS = "leaveword";
	private static final String KEY_PREFIX = "unread_";

	/** 本次运行中已发现有未读回复（选项上显示小红点） */
	public static boolean haveLeaveWord = false;

	public static boolean GetUnreadMsgFlg(Context context, String number) {
		if (number == null) {
			return false;
		}
		return prefs(context).getBoolean(KEY_PREFIX + number, false);
	}

	public static void SetUnreadMsgFlg(Context context, String number) {
		if (number == null) {
			return;
		}
		prefs(context).edit().putBoolean(KEY_PREFIX + number, true).commit();
	}

	public static void ClearUnreadMsgFlg(Context context, String number) {
		if (number == null) {
			return;
		}
		prefs(context).edit().remove(KEY_PREFIX + number).commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
