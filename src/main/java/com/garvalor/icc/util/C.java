/*
 * Static helpers and global state shared across the app: a network check, a dialog that opens the
 * system settings, status-bar notifications and a service-hours check read from system properties.
 * The public static fields are shared state that other code reads and writes. showNotification
 * reads manView to choose the activity a tap opens.
 */
package com.garvalor.icc.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.garvalor.icc.model.vo.SystemProp;
import com.garvalor.icc.model.vo.SystemPropKey;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class C {

	private static final String TAG = "CS_C";

	public static boolean icc = false;
	public static String path = "";
	public static boolean isman = false;
	public static int whichpage = -1;
	public static boolean istimeout = false;
	public static String tipshow = null;
	public static boolean isInit = true;
	public static long remotelatesttime = 0;
	public static long manlatesttime = 0;
	public static boolean isquerying = false;
	/**
	 * When non-null, a notification tap opens this activity's class instead of the
	 * referenceActivity passed to showNotification.
	 */
	public static Activity manView = null;

	/**
	 * 检测网络是否可用
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean isAvailable = false;
		// getActiveNetworkInfo returns null when no network is active, and the null check below
		// turns that into false.
		NetworkInfo netinfo = connectivityManager.getActiveNetworkInfo();

		if (netinfo != null && netinfo.isConnected()) {
			isAvailable = true;
            Log.i(TAG, "  The net was connected");
		} else {
            Log.i(TAG, "  The net was bad!");
		}

		return isAvailable;
	}

	/**
	 * 网络不可用时进行网络设置跳转
	 * @param context
	 */
	public static void openNetSet(final Context context) {
		AlertDialog.Builder b = new AlertDialog.Builder(context);
		b.setTitle("网络设置提示");
		b.setMessage("当前网络连接不可用,是否进行设置?");
		b.setPositiveButton("设置", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				Intent intent = null;
				// Above API 10 the generic settings action is used; older releases get an explicit
				// component for the Settings app.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
					intent = new Intent(Settings.ACTION_SETTINGS);
				} else {
					intent = new Intent();
					ComponentName component = new ComponentName(
							"com.android.settings",
							"com.android.settings.Settings");
					intent.setComponent(component);
					intent.setAction(Intent.ACTION_VIEW);
				}
				context.startActivity(intent);
			}
		});

		// show() is called only after both buttons are set; the Cancel button just closes the
		// dialog.
		b.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

			}

		}).show();

	}
	
	/**
	 * 通知显示主函数，点击后跳转到manView所在界面，否则跳转到referenceActivity
	 * @param context
	 * @param id
	 * @param iconId
	 * @param showName
	 * @param title
	 * @param desc
	 * @param referenceActivity
	 */
	public static void showNotification(Context context, int id, int iconId,
			String showName, String title, String desc,Class<?> referenceActivity) {
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(iconId, showName,
				System.currentTimeMillis());

		// Auto-cancel removes the notification once the user taps it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		Intent intent = new Intent();
		// A non-null manView takes priority over referenceActivity; if both are null the intent
		// gets no target class.
		if(C.manView==null) {
			if(referenceActivity!=null) {
				intent.setClass(context.getApplicationContext(), referenceActivity);
			}
		}else {
			intent.setClass(context.getApplicationContext(), C.manView.getClass());
		}
		intent.putExtra("hello", "hello Dialog");
		// SINGLE_TOP reuses the target activity when it is already on top instead of stacking a
		// new copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		// The request code is always 100, so notifications aimed at the same activity share one
		// PendingIntent, and FLAG_UPDATE_CURRENT rewrites its extras in place.
		PendingIntent pIntent = PendingIntent.getActivity(context, 100, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
       
		notification.setLatestEventInfo(context, title, desc, pIntent);
		// Posting with an id that is already shown replaces that notification; cancel takes the
		// same id.
		nm.notify(id, notification);
	}
	
	/**
	 * 根据id取消指定通知栏通知
	 * 
	 * @param context
	 * @param id
	 */
	@SuppressWarnings("static-access")
	public static void cancel(Context context, int id)
	{
		NotificationManager nm = (NotificationManager) context
				.getSystemService(context.NOTIFICATION_SERVICE);
		nm.cancel(id);
	}
     
	/**
	 * 取消所有显示的通知
	 * 
	 * @param context
	 */
	public static void cancelAll(Context context)
	{
		NotificationManager nm = (NotificationManager) context
				.getSystemService(context.NOTIFICATION_SERVICE);
		nm.cancelAll();
	}
	
	/**
	 * Returns true unless a service-time entry turns on work hours and the current time falls
	 * outside them. No entry, a workTime other than "1", or a JSON error before any false is set
	 * all give true.
	 */
	public static boolean isWorking() {
		boolean iswork = true;
		JSONObject obj;
		try {
			obj = SystemProp.getInstance().getSystemProp(SystemPropKey.SPK_SERVICE_TIME);
			if(obj!=null){
				String workTime = obj.getString("workTime");
				String begin = obj.getString("begin");
				String end = obj.getString("end");
				JSONArray week = obj.getJSONArray("week");
	
				if ("1".equals(workTime)) {
					Calendar cal = Calendar.getInstance();
					cal.setTime(new Date());
					// DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so wd becomes 0..6 with Sunday
					// as 0.
					int wd = cal.get(Calendar.DAY_OF_WEEK) - 1;
	
					if (wd < 0) {
						wd = 0;
	
					}
					// week数组以周一开始，周日对应下标6
					wd = wd - 1;
					// Example: Wednesday gives 4-1-1 = 2, and Sunday gives -1, which wraps to 6.
					if (wd < 0) {
					
						wd = 6;
	
					}
					String is_work = week.getString(wd);
	
					if ("1".equals(is_work)) {
						DateFormat df = new SimpleDateFormat("HH:mm");
						String time = df.format(new Date());
	
						// Zero-padded HH:mm strings sort like times. Both bounds are exclusive, so
						// a time of exactly 09:00 against a begin of 09:00 compares 0 and counts
						// as off hours.
						if (time.compareTo(begin) > 0 && time.compareTo(end) < 0) {
	
						} else {
							iswork = false;
	
						}
	
					} else {
						iswork = false;
	
					}
	
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return iswork;
	}

}
