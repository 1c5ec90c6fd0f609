/*
 * Shows the queue while a chat with a human agent is being opened, and leaves when it is refused,
 * accepted, too long or dismissed. onCreate registers this handler with the IccClient singleton.
 * Without dept config it goes straight to the man screen with a failure title; otherwise it may
 * open a chat with the first dept and starts a one-second queue-time check. Commands then exit
 * with type "3" on an over-long queue position, forward to the man screen on refusal or on a chat
 * group, and nothing on open-ok. isstop and ispullup stop forwarding once the user has left, and
 * finish stops the timer on every path.
 */
package com.garvalor.icc.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.garvalor.icc.ctrl.ICmdHandler;
import com.garvalor.icc.ctrl.IccClient;
import com.garvalor.icc.model.net.JMsg;
import com.garvalor.icc.model.vo.SystemProp;
import com.garvalor.icc.model.vo.SystemPropKey;
import com.garvalor.icc.util.C;
import com.garvalor.icc.util.UFTimer;
import com.garvalor.icc.view.panel.MessageGuide;
import com.garvalor.icc.view.panel.WaitView;

import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class WaitActivity extends Activity implements ICmdHandler, SystemPropKey {
	private WaitView waitView = null;
	private Button pullup = null;
	boolean ispullup = false;
	boolean isstop = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.icc_activity_wait);
		MessageGuide guide = (MessageGuide) this.findViewById(R.id.message_guide);
		guide.changeChoosePaneEnabled(R.id.message_guide_chooser_man);

		waitView = (WaitView) this.findViewById(R.id.activity_wait);
		waitView.initListener();

		this.isstop = false;

		Button exitButton = (Button) findViewById(R.id.message_guide_right);
		exitButton.setText(getResources().getString(R.string.message_guide_exit_wait_btn));
		exitButton.setClickable(true);
		exitButton.setVisibility(View.VISIBLE);
		exitButton.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View view) {
				exit("6");
			}
		});

		pullup = (Button) findViewById(R.id.message_guide_left);
		pullup.setVisibility(View.VISIBLE);
		pullup.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				pullup();
			}
		});
		IccClient icc = IccClient.getInstance(this);

		icc.addCmdHandler(this);
		JSONObject dept = SystemProp.getInstance().getSystemProp(SPK_DEPT);
		if (dept == null) {
			if (!this.isstop) {
				onInitChatGroup(null);
			}
		} else {
			JSONArray deptList = dept.optJSONArray(SPK_DEPLIST);
			long startTime = icc.getHeartBeatTimer().getStartTime();
			// doOpenChat is sent only for a non-empty dept list while the heartbeat start time is
			// -1; otherwise the screen just waits.
			if (deptList != null && deptList.length() > 0 && (startTime == -1)) {
				icc.doOpenChat(deptList.optJSONObject(0).optString(SPK_DEPT_ID));
			}
			// The timer runs first after 1000 ms and then every 1000 ms, only in this branch.
			maxQueueTimer.start(new MaxQueueTimeTask(), 1000L, 1000L);
		}
	}

	public void finish() {
		// 排队计时只在等待界面存在时进行，否则会结束已建立的会话
		maxQueueTimer.stop();
		super.finish();
	}

	public void pullup() {
		ispullup = true;
		// Page 2 makes RobotActivity send the user back to this screen on their next entry.
		C.whichpage = 2;
		WaitActivity.this.finish();
		overridePendingTransition(R.anim.icc_cs_activity_in_null, R.anim.icc_cs_activity_exit);
	}

	public void exit(String type) {
		// isstop is set before leaving the group, so later refusal or chat-group commands only
		// finish and do not forward.
		this.isstop = true;
		IccClient.getInstance().exitChatGroup(type);
		WaitActivity.this.finish();
		overridePendingTransition(R.anim.icc_cs_activity_in_null, R.anim.icc_cs_activity_exit);
	}

	public void onCmd(JMsg msg) throws Exception {
		String msgId = msg.getMsgID();
		if (CMD_OPEN_CHAT_OK.equals(msgId)) {
			// nothing to do
		} else if (CMD_OPEN_CHAT_REFUSED.equals(msgId)) {
			onOpenChat(msg);
		} else if (CMD_QUEUE_POS.equals(msgId)) {
			onMobileQueuePos(msg);
		} else if (CMD_CHAT_GROUP.equals(msgId)) {
			onInitChatGroup(msg);
		}
	}

	protected void onMobileQueuePos(JMsg msg) {
		// The position is the member plus one: "5" means position 6, which exits with "3" when the
		// maximum is 5. A missing maximum means no limit, and so does -1.
		int pos = Integer.valueOf(msg.getCmdMember(0)) + 1;
		Object maxPosObj = SystemProp.getInstance().get(SPK_MAX_QUEUE_SIZE);
		int maxPos = maxPosObj == null ? Integer.MAX_VALUE : Integer.valueOf(maxPosObj.toString());
		if (maxPos != -1 && pos > maxPos) {
			exit("3");
			maxQueueTimer.stop();
		}
	}

	UFTimer maxQueueTimer = new UFTimer();

	public class MaxQueueTimeTask extends TimerTask {
		public void run() {
			long startTime = IccClient.getInstance().getHeartBeatTimer().getStartTime();
			// The wait is whole seconds since the heartbeat start; it exits with "2" once that
			// reaches the maximum, and a missing maximum never triggers.
			int diff = (int) ((System.currentTimeMillis() - startTime) / 1000);
			Object maxQueueTimeObj = SystemProp.getInstance().get(SPK_MAX_QUEUE_TIME);
			int maxQueueTime = maxQueueTimeObj == null ? Integer.MAX_VALUE : Integer.valueOf(maxQueueTimeObj.toString());
			if (diff >= maxQueueTime) {
				exit("2");
				maxQueueTimer.stop();
			}
		}
	}

	protected void onOpenChat(JMsg msg) {
		// The group is left with type "6" on every refusal, even when no screen is opened
		// afterwards.
		IccClient.getInstance().exitChatGroup("6");
		if (!this.isstop && !this.ispullup) {
			Intent i = null;
			if (C.manView == null) {
				i = new Intent(WaitActivity.this, ManActivity.class);
			} else {
				i = new Intent(WaitActivity.this, C.manView.getClass());
			}
			i.putExtra("ERROR_CODE", msg.getCmdMember(0));
			i.putExtra("TITLE", "目前客服人员繁忙, 请稍后再试.");
			startActivity(i);
		}
		WaitActivity.this.finish();
	}

	private void onInitChatGroup(JMsg msg) {
		if (!this.isstop && !this.ispullup) {
			C.whichpage = 3;
			Intent i = null;
			if (C.manView == null) {
				i = new Intent(WaitActivity.this, ManActivity.class);
			} else {
				i = new Intent(WaitActivity.this, C.manView.getClass());
			}
			// A null message is the no-dept path from onCreate: the page is reset to 2 and a
			// failure title and ERROR_CODE are added.
			if (msg == null) {
				C.whichpage = 2;
				i.putExtra("ERROR_CODE", "dept is null");
				i.putExtra("TITLE", "会话建立失败！");
			}
			// Both satisfaction flags are reset before the man screen starts.
			ManActivity.doSatis = false;
			ManActivity.showSatis = false;
			startActivity(i);
		}
		WaitActivity.this.finish();
	}

	public String[] getDealCmdID() {
		return new String[] { CMD_OPEN_CHAT_OK, CMD_OPEN_CHAT_REFUSED, CMD_QUEUE_POS, CMD_CHAT_GROUP };
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean rs = false;
		// Back on key-down pulls the screen down and keeps the queue, unlike the exit button.
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			this.pullup();
		} else {
			rs = super.dispatchKeyEvent(event);
		}
		return rs;
	}
}
