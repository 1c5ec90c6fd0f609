/*
 * Drives the human-agent chat screen. onCreate loads history through ManView, wires the exit and
 * collapse buttons, starts two idle timers when the chat is live, and records visit counts in the
 * "setting" preferences. Server commands arrive through onCmd, which sends messages, member
 * changes, splits, timeouts and rating requests to handlers; most of these hide the input box and
 * exit button and show a tip line. The tip text is kept in the shared C.tipshow so that onResume
 * can rebuild the same layout. The timer tasks read C timestamps and the shared state field on a
 * timer thread and touch views only through runOnUiThread.
 */
package com.garvalor.icc.view.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garvalor.icc.ctrl.ICmdHandler;
import com.garvalor.icc.ctrl.IccClient;
import com.garvalor.icc.ctrl.LocalProp;
import com.garvalor.icc.model.net.JMsg;
import com.garvalor.icc.model.vo.ChatGroup;
import com.garvalor.icc.model.vo.MessageObj;
import com.garvalor.icc.model.vo.SystemProp;
import com.garvalor.icc.model.vo.SystemPropKey;
import com.garvalor.icc.util.C;
import com.garvalor.icc.util.DateTime;
import com.garvalor.icc.util.StringUtil;
import com.garvalor.icc.util.UFTimer;
import com.garvalor.icc.util.Utility;
import com.garvalor.icc.view.panel.ManView;
import com.garvalor.icc.view.panel.MessageGuide;
import com.garvalor.icc.view.panel.MessageInput;
import com.garvalor.icc.view.panel.MessageList;
import com.garvalor.icc.view.panel.link.LinkTag;
import com.garvalor.icc.view.panel.link.SatisTag;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * @descr 人工聊天界面
 * 
 */
@SuppressLint({ "WorldWriteableFiles", "CutPasteId" })
public class ManActivity extends Activity implements ICmdHandler {

	// Static flags that outlive this instance. exit() checks both so the first exit press shows
	// the rating list instead of the end dialog. onSatisRequest returns early while doSatis is
	// true, and a confirmed exit clears it.
	public static boolean doSatis = false;
	public static boolean showSatis = false;

	private ManView manView = null;
	// Once pullup() sets ispullup false, the layout listener no longer makes the collapse button
	// visible again.
	Button pullup = null;
	boolean ispullup = true;
	// False between onPause and onResume. The message and timer handlers post a system
	// notification only while it is false.
	boolean isshow = true;

	/* 最大操作等待时间 */
	public UFTimer maxOperWaitTime = new UFTimer();
	// Written by onCreate and by the MaxOperWaitTime task on its timer thread. It only moves
	// forward, -1 to 0 to 1, so the warning and the auto-end each fire once per run.
	public int state = -1;// -1:什么都没做；0：已提示；1：提示并自动退出

	// visitorWaitTime
	public UFTimer visitorWaitTime = new UFTimer();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.icc_activity_man);

		((MessageGuide) findViewById(R.id.message_guide))
				.changeChoosePaneEnabled(R.id.message_guide_chooser_man);

		// C.isman is set by pullup(). If the screen was not collapsed into, any tip left from an
		// earlier session is dropped so onResume does not lock the input.
		if (!C.isman) {
			C.tipshow = null;
		}

		// Both idle timers measure elapsed seconds from these stamps, so resetting them here
		// starts the countdowns at the moment this screen opens.
		C.manlatesttime = System.currentTimeMillis();
		C.remotelatesttime = System.currentTimeMillis();

		manView = (ManView) findViewById(R.id.activity_man);
		manView.initHistory(null);
		manView.initListener();

		Button exit = (Button) findViewById(R.id.message_guide_right);
		exit.setText(getResources().getString(R.string.message_guide_exit_btn));
		exit.setClickable(true);
		exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exit();
			}
		});

		pullup = (Button) findViewById(R.id.message_guide_left);
		pullup.setVisibility(View.VISIBLE);
		pullup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pullup();
			}
		});

		// The decision uses height, not key events. A root-versus-view gap above 100 pixels is
		// taken as the soft keyboard being open. For example, with a root of 1920 and a view of
		// 1100 the gap is 820, so the collapse button hides and the list scrolls down. With a gap
		// of 100 or less, the button returns only while ispullup is still true.
		final View activityRootView = findViewById(R.id.activity_man);
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						int heightDiff = activityRootView.getRootView()
								.getHeight() - activityRootView.getHeight();
						if (heightDiff > 100) {
							pullup.setVisibility(View.GONE);

							MessageList msgList = (MessageList) findViewById(R.id.message_list);
							msgList.smoothScroll(); // 滚动到底部
						}
						else if (ispullup) {
							pullup.setVisibility(View.VISIBLE);
						}
					}
				});

		// Runs before the timers start. When the intent carries a non-empty TITLE, the input is
		// hidden and the title becomes the locking tip.
		showIntentTip();

		// 开始计时
		ChatGroup chatgroup = IccClient.getInstance(this).getCurrentChatGroup();
		// Both timers start only when the chat is still open (an ended one stays readable for the
		// rating) and the group has more than one member. Their limits must be decimal integer
		// strings, or parseInt throws and onCreate fails.
		if (chatgroup != null && IccClient.getInstance().getHeartBeatTimer().isRunning()
				&& chatgroup.getChatGroupMemberList() != null
				&& chatgroup.getChatGroupMemberList().size() > 1) {
			int time = Integer.parseInt(chatgroup.getMaxOperWaitTime());
			state = -1;
			maxOperWaitTime.start(new MaxOperWaitTime(time), 1000, 1000);

			// 查询时间
			int time_visitor = Integer
					.parseInt(chatgroup.getVisitorWaitTime());
			visitorWaitTime.start(new VisitorWaitTime(time_visitor), 1000, 1000);
		}

		// 查询启动次数
		SharedPreferences sp = this.getSharedPreferences("setting",
				Context.MODE_PRIVATE);
		// The count defaults to 1 and then has 1 added, so the first stored value on a fresh
		// install is 2. LAST_VIEW_TIME is read before it is overwritten below, so LocalProp
		// receives the previous visit's time while the preferences get the current time.
		// FIRST_VIEW_TIME is written back unchanged, so its first value persists.
		int VIEW_COUNT = sp.getInt("VIEW_COUNT", 1) + 1;
		String LAST_VIEW_TIME = sp.getString("LAST_VIEW_TIME", new DateTime()
				.toString());
		String FIRST_VIEW_TIME = sp.getString("FIRST_VIEW_TIME", new DateTime()
				.toString());
		LocalProp.setVIEW_COUNT(VIEW_COUNT);
		LocalProp.setLAST_VIEW_TIME(LAST_VIEW_TIME);
		LocalProp.setFIRST_VIEW_TIME(FIRST_VIEW_TIME);

		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("VIEW_COUNT", VIEW_COUNT);
		editor.putString("LAST_VIEW_TIME", new DateTime().toString());
		editor.putString("FIRST_VIEW_TIME", FIRST_VIEW_TIME);
		editor.commit();

		// Marks this page as the current one. pullup() keeps 3, and a confirmed exit resets it to
		// -1.
		C.whichpage = 3;
	}

	// Collapses the screen without leaving the chat group. Because finish() is overridden, both
	// idle timers still stop here. C.isman keeps C.tipshow alive for the next onCreate.
	public void pullup() {
		ispullup = false;
		C.isman = true;
		C.whichpage = 3;
		ManActivity.this.finish();
		ManActivity.this.overridePendingTransition(R.anim.icc_cs_activity_in_null, R.anim.icc_cs_activity_exit);
	}

	// The first press, when neither rating flag is set, only shows the rating list with needExit
	// true and returns. Later presses show the confirm dialog, and nothing happens if there is no
	// current group. Confirming resets the shared page flags, leaves the group with code "6" and
	// finishes.
	public void exit() {
		try {
			if (!doSatis && !showSatis) {
				showSatis = true;
				onSatisRequest(true);
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (IccClient.getInstance().getCurrentChatGroup() == null) {
			return;
		}

		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("提示");
		dialog.setMessage("您确定结束当前会话？");
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				C.isInit = true;
				C.tipshow = null;
				C.whichpage = -1;
				IccClient.getInstance().exitChatGroup("6");
				doSatis = false;
				ManActivity.this.finish();
				ManActivity.this.overridePendingTransition(R.anim.icc_cs_activity_in_null, R.anim.icc_cs_activity_exit);
			}
		});
		dialog.setNegativeButton("取消", null);
		dialog.show();
	}

	// Leaves the group with a caller-chosen code. The auto-end timer passes "4".
	public void exit(String state) {
		IccClient.getInstance().exitChatGroup(state);
	}

	public void showAll() {
		Button exit = (Button) findViewById(R.id.message_guide_right);
		TextView changeView = (TextView) findViewById(R.id.message_net_tip);
		MessageInput input = (MessageInput) findViewById(R.id.message_input);
		exit.setVisibility(View.VISIBLE);
		changeView.setVisibility(View.VISIBLE);
		input.setVisibility(View.VISIBLE);
	}

	public void hideAll() {
		Button exit = (Button) findViewById(R.id.message_guide_right);
		TextView changeView = (TextView) findViewById(R.id.message_net_tip);
		MessageInput input = (MessageInput) findViewById(R.id.message_input);
		exit.setVisibility(View.GONE);
		changeView.setVisibility(View.GONE);
		input.setVisibility(View.GONE);
	}

	// Storing the title in C.tipshow makes onResume keep the input hidden after the screen
	// returns.
	public void showIntentTip() {
		String str = getIntent().getStringExtra("TITLE");
		TextView changeView = (TextView) findViewById(R.id.message_net_tip);
		MessageInput input = (MessageInput) findViewById(R.id.message_input);
		if (str != null && str.length() > 0) {
			C.tipshow = str;
			input.setVisibility(View.GONE);

			changeView.setVisibility(View.VISIBLE);
			changeView.setText(str);
		} else {
			changeView.setVisibility(View.GONE);
		}
	}

	// Locks the screen the same way as the other tip handlers. It also closes the keyboard,
	// because the input it belonged to is now hidden.
	public void timeout() {
		TextView changeView = (TextView) findViewById(R.id.message_net_tip);
		MessageInput input = (MessageInput) findViewById(R.id.message_input);

		String str = "网络异常，请重新连接！";
		if (str != null && str.length() > 0) {
			C.tipshow = str;
			input.setVisibility(View.GONE);

			changeView.setVisibility(View.VISIBLE);
			changeView.setText(str);
			closeKeyBoard();
		} else {
			changeView.setVisibility(View.GONE);
		}
	}

	// Dispatches on the message ID. IDs with no branch here, such as CMD_CHAT_GROUP, have no
	// effect.
	public void onCmd(JMsg cmd) throws Exception {
		String cmdID = cmd.getMsgID();
		if (CMD_MESSAGE.equals(cmdID)) {
			onMessage(cmd);
		}
		else if (CMD_INPUTING.equals(cmdID)) {
			onInputing(cmd);
		}
		else if (CMD_CHAT_TIMEOUT.equals(cmdID)) {
			onNetworkError();
		}
		else if (CMD_MEMBER_CHANGE.equals(cmdID)) {
			onGroupMemberChange();
		}
		else if (CMD_GROUP_SPLIT.equals(cmdID)) {
			onGroupSplit();
		}
		else if (CMD_NET_ERROR.equals(cmdID)) {
			// The tip is shown first, then the group is left with code "6", the same code a
			// confirmed manual exit uses.
			timeout();//链接超时
			IccClient.getInstance().exitChatGroup("6");
		}
		else if (CMD_SATIS_REQUEST.equals(cmdID)) {
			onSatisRequest(false);//满意度
		}
	}

	// Builds a single remote message: a header line plus one ">> " line per entry in the system
	// property's satisList. Each entry becomes a SatisTag carrying the chat record id, subId and
	// the needExit flag. For example, two entries give three lines. Nothing is shown when doSatis
	// is set or satisList is absent.
	private void onSatisRequest(boolean needExit) {
		if (doSatis) {
			return;
		}

		JSONObject satis = SystemProp.getInstance().getSystemProp(SystemPropKey.SPK_SATIS);
		JSONArray array = satis.optJSONArray("satisList");
		if (array == null) {
			return;
		}

		StringBuilder text = new StringBuilder("请您对我的服务做出评价:\n");

		ChatGroup group = IccClient.getInstance().getCurrentChatGroup();
		// Stays empty when no group exists, so the tags still render but carry an empty chatId.
		String chatId = "";
		if (group != null) {
			chatId = group.getChatRecordId();
		}

		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.optJSONObject(i);
			LinkTag lt = new SatisTag();
			lt.name = obj.optString("subName");
			lt.setAttribute("chatId", chatId);
			lt.setAttribute("subId", obj.optString("subId"));
			lt.setAttribute("needExit", String.valueOf(needExit));
			text.append(">> ").append(lt).append("\n");
		}

		MessageObj mobj = new MessageObj();
		mobj.addContentText(text.toString());
		manView.addMessage(R.layout.icc_message_item_remote, mobj, true, false);
	}

	// 接收客服消息
	private void onMessage(JMsg cmd) throws Exception {
		// The body is always added to the list. It is parsed a second time only to build the
		// notification text when the screen is not showing.
		onSendMessage(cmd);
		if (!isshow) {
			// 添加会话通知
			String msg = cmd.getCmdMember(4);
			MessageObj msgobj = MessageObj.formatMsgObj(StringUtil
					.urlDecode(msg));
			String title = "您有新消息，来自云帆在线客服。";
			String type = "云帆在线客服";
			C.showNotification(this, 1, R.drawable.icc_cs_ico_head_man_recv,
					title, type, msgobj.toNotificationStr(), ManActivity.class);
			// 添加会话通知end
		}
	}

	// 客服人员离开
	private void onGroupSplit() {
		// Locks input and exit like onGroupMemberChange but offers no rating. The timers are
		// stopped because the agent is gone.
		TextView changeView = (TextView) findViewById(R.id.message_net_tip);
		MessageInput input = (MessageInput) findViewById(R.id.message_input);
		Button exit = (Button) findViewById(R.id.message_guide_right);

		String str = "客服人员已离开对话!";
		C.tipshow = "客服人员已离开对话!";
		if (str != null && str.length() > 0) {
			input.setVisibility(View.GONE);
			exit.setVisibility(View.GONE);

			changeView.setVisibility(View.VISIBLE);
			changeView.setText(str);
			closeKeyBoard();
		} else {
			changeView.setVisibility(View.GONE);
			input.setVisibility(View.VISIBLE);
			exit.setVisibility(View.VISIBLE);
		}

		try {
			maxOperWaitTime.stop();
			visitorWaitTime.stop();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 只剩一个成员
	private void onGroupMemberChange() {
		// Uses the same member-count test as onCreate, inverted. It acts only when the group is
		// gone or has at most one member, then locks the screen, stops the timers and offers the
		// rating.
		ChatGroup chatgroup = IccClient.getInstance(this)
				.getCurrentChatGroup();
		if (chatgroup == null || chatgroup.getChatGroupMemberList() == null
				|| chatgroup.getChatGroupMemberList().size() <= 1) {
			TextView changeView = (TextView) findViewById(R.id.message_net_tip);
			MessageInput input = (MessageInput) findViewById(R.id.message_input);
			Button exit = (Button) findViewById(R.id.message_guide_right);

			String str = "客服人员已离开对话!";
			C.tipshow = "客服人员已离开对话!";
			if (str != null && str.length() > 0) {
				input.setVisibility(View.GONE);
				exit.setVisibility(View.GONE);

				changeView.setVisibility(View.VISIBLE);
				changeView.setText(str);
				closeKeyBoard();
			} else {
				changeView.setVisibility(View.GONE);
				input.setVisibility(View.VISIBLE);
				exit.setVisibility(View.VISIBLE);
			}

			try {
				maxOperWaitTime.stop();
				visitorWaitTime.stop();
				onSatisRequest(false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	private void onNetworkError() {
		// Sets a global flag that other parts of the client can read. The screen is then locked
		// with the timeout tip.
		C.istimeout = true;
		TextView changeView = (TextView) findViewById(R.id.message_net_tip);
		MessageInput input = (MessageInput) findViewById(R.id.message_input);
		Button exit = (Button) findViewById(R.id.message_guide_right);

		if (C.istimeout) {
			changeView.setVisibility(View.VISIBLE);
			input.setVisibility(View.GONE);
			changeView.setText("超时，会话已结束，请重新建立会话!");
			C.tipshow = "超时，会话已结束，请重新建立会话!";

			exit.setVisibility(View.GONE);
			closeKeyBoard();
		} else {
			changeView.setVisibility(View.GONE);
			input.setVisibility(View.VISIBLE);
			exit.setVisibility(View.VISIBLE);
		}

		try {
			maxOperWaitTime.stop();
			visitorWaitTime.stop();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void finish() {
		try {
			maxOperWaitTime.stop();
			visitorWaitTime.stop();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.finish();
	}

	@Override
	protected void onPause() {
		isshow = false;
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Rebuilds the visibility from C.tipshow. A non-empty tip keeps the input and exit hidden
		// and shows the tip. A null or empty tip restores the input and exit. Notifications are
		// cleared and the list scrolls to the bottom each time the screen returns.
		closeKeyBoard();
		isshow = true;
		if (C.tipshow != null) {
			TextView changeView = (TextView) findViewById(R.id.message_net_tip);
			MessageInput input = (MessageInput) findViewById(R.id.message_input);
			Button exit = (Button) findViewById(R.id.message_guide_right);

			String str = C.tipshow;
			if (str != null && str.length() > 0) {
				input.setVisibility(View.GONE);
				exit.setVisibility(View.GONE);

				changeView.setVisibility(View.VISIBLE);
				changeView.setText(str);
			} else {
				changeView.setVisibility(View.GONE);
				input.setVisibility(View.VISIBLE);
				exit.setVisibility(View.VISIBLE);
			}
		} else {
			TextView changeView = (TextView) findViewById(R.id.message_net_tip);
			MessageInput input = (MessageInput) findViewById(R.id.message_input);
			Button exit = (Button) findViewById(R.id.message_guide_right);

			changeView.setVisibility(View.GONE);
			input.setVisibility(View.VISIBLE);
			exit.setVisibility(View.VISIBLE);
		}
		C.cancelAll(this);

		MessageList ml = (MessageList) findViewById(R.id.message_list);
		if (ml != null) {
			ml.smoothScroll();
		}
		super.onResume();
	}

	// Typing notices are accepted by onCmd and ignored.
	private void onInputing(JMsg cmd) {
	}

	// Command member 4 holds the URL-encoded message body. It is decoded, parsed into a MessageObj
	// and added as a remote bubble.
	private void onSendMessage(JMsg cmd) throws Exception {
		String msg = cmd.getCmdMember(4);
		MessageObj msgobj = MessageObj.formatMsgObj(StringUtil.urlDecode(msg));

		manView.addMessage(R.layout.icc_message_item_remote, msgobj, true, true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed picks are ignored. PIC_CHOOSE_CAMERA goes to the camera handler and
		// PIC_CHOOSE_ALBUM to the album handler.
		if (resultCode != RESULT_OK) {
			// Any exception from the two handlers, and OutOfMemoryError too, is printed and
			// swallowed, so a bad image does not crash the screen.
			return;
		}

		switch (requestCode) {
		case MessageInput.PIC_CHOOSE_CAMERA:
			try {
				onSendCameraPic(data);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			break;
		case MessageInput.PIC_CHOOSE_ALBUM:
			try {
				onSendAlbumPic(data);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			break;
		}
	}

	protected void onSendAlbumPic(Intent data) throws FileNotFoundException,
			IOException {
		String path = null;
		int indx;

		if (null != data && null != data.getData()) {
			Uri originalUri = data.getData(); // 获得图片的uri

			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor cursor = managedQuery(originalUri, proj, null, null,
					null);
			if (null != cursor) {
				int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				path = cursor.getString(column_index); // 获取图片的路径
			} else {
				path = originalUri.toString();
				int i = path.indexOf("://");

				if (i > 0) {
					path = path.substring(i + 3);
				} else {
					Toast.makeText(getApplicationContext(),
							"选择图片失败，请重新选择！", 2000).show();
					return;
				}
			}

			// Takes the file name after the last slash for the cache copy. For example,
			// "/sdcard/DCIM/a.jpg" gives ".../IccCache/Album/a.jpg". If the slash is missing or at
			// index 0, the whole path is used as the name.
			indx = path.lastIndexOf("/");

			File file = new File(Environment.getExternalStorageDirectory()
					+ "/IccCache/Album/");
			if (!file.exists()) { // 建立缓存目录
				file.mkdirs();
			}

			String indx_path = indx <= 0 ? path : path.substring(indx + 1);
			String tofile = file.getAbsolutePath() + "/" + indx_path;

			// Images already inside the cache folder are not passed to the resize helper again.
			// Everything below reads only tofile.
			if (!path
					.startsWith(Environment.getExternalStorageDirectory()
							+ "/IccCache/Album/")) {
				Utility.UploadImageUtils.revitionPostImageSize(path, tofile);
			}

			// The local bubble is added from the file path before the network send, so it appears
			// even if decoding fails below.
			MessageObj msgobj = new MessageObj();
			msgobj.addImage(tofile);
			manView.addMessage(R.layout.icc_message_item_local, msgobj,
					true, true);

			InputStream is;
			try {
				is = new FileInputStream(tofile);
				Bitmap bitMap = BitmapFactory.decodeStream(is, null, null);
				is.close();

				if (bitMap != null) {
					final MessageObj imageMsg = new MessageObj();
					imageMsg.addImage(bitMap);

					// The send runs on a new thread so that network work stays off the UI thread.
					new Thread(new Runnable() {
						public void run() {
							IccClient.getInstance().doSendMessage(imageMsg);
						}
					}).start();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(getApplicationContext(), "选择图片失败，请重新选择！",
					2000).show();
		}
	}

	// The photo path comes from the shared C.path rather than from the result intent. An empty
	// path shows a toast and stops before any file is read.
	protected void onSendCameraPic(Intent data) throws FileNotFoundException,
			IOException, OutOfMemoryError {
		String path = C.path;

		if (path == null || path.length() <= 0) {
			Toast.makeText(getApplicationContext(), "拍照失败，请重新拍照！",
					2000).show();
			return;
		}

		// The one-argument helper works on the same path that is then displayed and decoded.
		Utility.UploadImageUtils.revitionPostImageSize(path);

		MessageObj msgobj = new MessageObj();
		msgobj.addImage(path);
		manView.addMessage(R.layout.icc_message_item_local, msgobj, true, true);

		FileInputStream is;
		Bitmap bitMap = null;
		is = new FileInputStream(path);
		bitMap = BitmapFactory.decodeStream(is);
		is.close();
		if (bitMap != null) {
			final MessageObj imageMsg = new MessageObj();
			imageMsg.addImage(bitMap);
			if (bitMap != null && !bitMap.isRecycled()) {
				bitMap.recycle();
			}

			new Thread(new Runnable() {
				public void run() {
					IccClient.getInstance().doSendMessage(imageMsg);
				}
			}).start();
		}

	}

	// The command IDs this handler registers for. onCmd acts on the ones it has branches for.
	@Override
	public String[] getDealCmdID() {
		return new String[] { CMD_MESSAGE, CMD_CHAT_TIMEOUT, CMD_CHAT_GROUP, CMD_MEMBER_CHANGE, CMD_GROUP_SPLIT,
				CMD_NET_ERROR, CMD_SATIS_REQUEST };
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	// A back key press collapses the screen through pullup() instead of the default finish, and
	// the event is reported as unhandled. Key-up events and all other keys go to the superclass.
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean dispatch = false;

		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				pullup();
				return dispatch;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	// Hides the picture and face choosers of the input panel.
	public void hideUpDown() {
		View picChooser = findViewById(R.id.message_input_pic_chooser);
		picChooser.setVisibility(View.GONE);
		View faceChooser = findViewById(R.id.message_input_face_chooser);
		faceChooser.setVisibility(View.GONE);
	}

	// Called whenever the input is locked, and on every resume. Failures are only printed.
	public void closeKeyBoard() {
		final EditText et = (EditText) findViewById(R.id.message_input_editText);
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Counts idle seconds since C.manlatesttime. It warns at maxTime minus 59 and ends the chat at
	// maxTime. For example, with maxTime 300, the run at 241 seconds sets state 0 and posts the
	// warning, and the run at 300 seconds sets state 1 and ends the chat. A maxTime of 59 or less
	// makes the warning fire on the first run; 0 or less disables the task.
	public class MaxOperWaitTime extends TimerTask {
		public int maxTime;
		public int currTime = 1;

		public MaxOperWaitTime(int maxTime) {
			this.maxTime = maxTime;
			// Resets the outer state, so a new task always begins before the warning step.
			state = -1;
		}

		public void run() {
			if (C.manlatesttime > 0 && maxTime > 0) {
				int offtime = (int) ((System.currentTimeMillis() - C.manlatesttime) / 1000);

				// The else-if and the state checks keep the order: the end step needs state 0, so
				// it can never fire in the same run as the warning or before it.
				if (offtime >= (maxTime - 59) && state == -1) {
					state = 0;
					ManActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {

							MessageObj msgobj = new MessageObj();
							msgobj.addContentText("亲爱的用户，如果您没有其它问题，系统将自动结束对话！");
							manView.addMessage(R.layout.icc_message_item_remote,
									msgobj, false, true);

							if (!isshow) {
								// 添加会话通知
								String title = "您有新消息，来自云帆在线客服。";
								String type = "云帆在线客服";
								C.showNotification(ManActivity.this, 1,
										R.drawable.icc_cs_ico_head_man_recv,
										title, type,
										msgobj.toNotificationStr(),
										ManActivity.class);
								// 添加会话通知end
							}
						}
					});
				}
				else if (offtime >= maxTime && state == 0) {
					state = 1;
					// Leaving the group and stopping both timers happen on the timer thread. Only
					// the view changes are posted to the UI thread.
					exit("4");
					maxOperWaitTime.stop();
					visitorWaitTime.stop();
					ManActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Setting the tip lets onResume keep the input and exit hidden after
							// the chat has ended.
							C.tipshow = "客服人员已离开对话!";

							MessageObj msgobj = new MessageObj();
							msgobj.addContentText("当前会话已结束！");
							manView.addMessage(R.layout.icc_message_item_remote,
									msgobj, false, true);

							Button exit = (Button) findViewById(R.id.message_guide_right);
							exit.setVisibility(View.GONE);
							MessageInput input = (MessageInput) findViewById(R.id.message_input);
							input.setVisibility(View.GONE);

							onSatisRequest(false);

							if (!isshow) {
								// 添加会话通知
								String title = "您有新消息，来自云帆在线客服。";
								String type = "云帆在线客服";
								C.showNotification(ManActivity.this, 1,
										R.drawable.icc_cs_ico_head_man_recv,
										title, type,
										msgobj.toNotificationStr(),
										ManActivity.class);
								// 添加会话通知end
							}
							closeKeyBoard();
						}
					});
				}
			}
		}
	}

	// 访客等待时间处理
	public class VisitorWaitTime extends TimerTask {
		/**
		 * Posts a wait message once the remote side has been silent for maxTime seconds since
		 * C.remotelatesttime; for example, 60 seconds after the last stamp when maxTime is 60. The
		 * shared C.isquerying flag blocks further posts after that.
		 */
		public int maxTime;
		public int currTime = 1;

		public VisitorWaitTime(int maxTime) {
			this.maxTime = maxTime;
		}

		public void run() {
			if (!C.isquerying && C.remotelatesttime > 0 && maxTime > 0) {
				int offtime = (int) ((System.currentTimeMillis() - C.remotelatesttime) / 1000);

				if (offtime >= maxTime) {
					ManActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							C.isquerying = true;
							MessageObj msgobj = new MessageObj();
							msgobj.addContentText("我正在为您查询，请稍候。");
							manView.addMessage(
									R.layout.icc_message_item_remote, msgobj,
									false, true);
						}
					});
				}
			}
		}
	}

}
