/*
 * Covers leaving a written message: submitting it, the list with phone, send time and reply,
 * deleting by long press, blocking visitors without a phone number, field rules from the server's
 * leavePage setting, the unread-reply marker, and the network-error banner. robot(phone) starts
 * the robot screen with the telphone extra a host would pass and waits until init has stored
 * leavePage. leaveTab then clicks the tab and builds LeavewordAtivity from the Intent it started.
 * Rows are checked through the list adapter and through row, which populates the ListView so real
 * row views can be read.
 */
package com.garvalor.icc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garvalor.icc.ctrl.IccClient;
import com.garvalor.icc.ctrl.LocalProp;
import com.garvalor.icc.model.vo.SystemProp;
import com.garvalor.icc.view.activity.LeavewordAtivity;
import com.garvalor.icc.view.activity.ManActivity;
import com.garvalor.icc.view.activity.R;
import com.garvalor.icc.view.activity.RobotActivity;
import com.garvalor.icc.view.panel.LeaveTipReader;

import java.util.Properties;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LeaveWordTest extends IccTestBase {
	private static final String PHONE = "13800000000";
	private Properties settings;

	@Override
	protected void configure(Properties settings) {
		this.settings = settings; // 服务端每次 init 才读，测试可在打开页面前改
	}

	/** 宿主以号码启动机器人页，等 init，再点留言标签 */
	private RobotActivity robot(String phone) throws Exception {
		Intent start = new Intent().putExtra("telphone", phone);
		RobotActivity r = Robolectric.buildActivity(RobotActivity.class, start).setup().get();
		waitFor("init", () -> SystemProp.getInstance().get("leavePage") != null);
		return r;
	}

	private LeavewordAtivity leaveTab(RobotActivity r) {
		r.findViewById(R.id.message_guide_chooser_leaveword).performClick();
		Intent next = shadowOf(r).getNextStartedActivity();
		assertEquals(LeavewordAtivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(LeavewordAtivity.class, next).setup().get();
	}

	/** 列表里实际摆出的一行 */
	private static View row(LeavewordAtivity a, int pos) {
		// The shadow ListView creates its child views only when populateItems is called, so
		// getChildAt returns the row as the adapter built it.
		shadowOf(a.lv_leaveword).populateItems();
		return a.lv_leaveword.getChildAt(pos);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static void submit(LeavewordAtivity a, String msg) {
		((EditText) a.findViewById(R.id.et_msg)).setText(msg);
		a.findViewById(R.id.et_submit).performClick();
	}

	private static void waitRows(LeavewordAtivity a, int n) throws Exception {
		// Visible list, a set adapter and n items together mark that the list has reloaded after a
		// submit or delete.
		waitFor(n + " rows", () -> a.lv_leaveword.getVisibility() == View.VISIBLE
				&& a.lv_leaveword.getAdapter() != null && a.lv_leaveword.getAdapter().getCount() == n);
	}

	@Test
	public void submitListsWordAndLongPressDeletesIt() throws Exception {
		LeavewordAtivity a = leaveTab(robot(PHONE));
		submit(a, "快递到哪了");
		waitRows(a, 1);
		View r = row(a, 0);
		assertEquals("快递到哪了", text(r, R.id.tv_msg));
		assertEquals(PHONE, text(r, R.id.tv_phone));
		assertEquals(19, text(r, R.id.tv_sendtime).length()); // yyyy-MM-dd HH:mm:ss
		// A fresh message shows the no-reply text, and the reply view stays visible after a tap on
		// the row frame.
		assertEquals("留言暂无回复", text(r, R.id.tv_reply));
		r.findViewById(R.id.layout_frame).performClick();
		assertEquals(View.VISIBLE, r.findViewById(R.id.tv_reply).getVisibility());
		// 继续留言回到表单，再留一条
		Button right = a.findViewById(R.id.message_guide_right);
		assertEquals("继续留言", right.getText().toString());
		right.performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.leaveword_input).getVisibility());
		assertEquals(View.GONE, a.lv_leaveword.getVisibility());
		submit(a, "第二条");
		waitRows(a, 2);
		assertEquals("第二条", text(row(a, 0), R.id.tv_msg)); // 新的在前
		// 长按删除第二条，确认后列表重载
		row(a, 0).findViewById(R.id.layout_frame).performLongClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitRows(a, 1);
		assertEquals("快递到哪了", text(row(a, 0), R.id.tv_msg));
	}

	@Test
	public void guestGetsToastsAndSendsNothing() throws Exception {
		// An empty phone number marks a guest: the tab shows a toast and starts no activity.
		RobotActivity r = robot("");
		r.findViewById(R.id.message_guide_chooser_leaveword).performClick();
		assertEquals("请您登录后才可以在线留言!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(r).getNextStartedActivity());
		// 宿主直接打开留言页时提交也被拦下
		LeavewordAtivity a = Robolectric.buildActivity(LeavewordAtivity.class).setup().get();
		submit(a, "你好");
		assertEquals("请您登录后在提交留言!", ShadowToast.getTextOfLatestToast());
		// dialog staying null shows the submit stopped before its dialog was created.
		assertNull(a.dialog);
		// 还没有存访客名时打开的人工页：留言标签同样只提示
		LocalProp.setMY_NAME(null);
		ShadowToast.reset();
		ManActivity m = Robolectric.buildActivity(ManActivity.class).setup().get();
		m.findViewById(R.id.message_guide_chooser_leaveword).performClick();
		assertEquals("请您登录后才可以在线留言!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void leavePageHidesAndRequiresFields() throws Exception {
		// With these two keys set to "1", the phone field is hidden and the message field becomes
		// required.
		settings.setProperty("leavePage", "{\"disp_msg\":\"1\",\"req_msg\":\"1\"}");
		LeavewordAtivity a = leaveTab(robot(PHONE));
		assertEquals(View.GONE, a.findViewById(R.id.et_phone).getVisibility());
		EditText msg = a.findViewById(R.id.et_msg);
		assertEquals("留言内容(必填)", msg.getHint().toString());
		submit(a, "");
		assertEquals("留言内容为必填项!", ShadowToast.getTextOfLatestToast());
		assertNull(a.dialog);
	}

	@Test
	public void agentReplyMarksTabAndOpensListWithReply() throws Exception {
		LeavewordAtivity a = leaveTab(robot(PHONE));
		submit(a, "发票怎么开");
		waitRows(a, 1);
		// Each adapter item is a JSONObject, and its lwPK identifies the message when the agent
		// replies.
		String pk = ((JSONObject) a.lv_leaveword.getAdapter().getItem(0)).getString("lwPK");
		// The + and & in the reply are URL-encoded by agent and must come back unchanged, after
		// the prefix 回复内容: and with a trailing newline.
		assertEquals("ok", agent("reply", "lwPK", pk, "content", "已寄出 a+b&c"));
		// 下次 init 带回未读，再次打开的页面标签上有红点
		IccClient.getInstance().doInit();
		waitFor("unread flag", () -> LeaveTipReader.GetUnreadMsgFlg(a, PHONE));
		RobotActivity r = robot(PHONE);
		// The red dot shows on the tab, then hides once the list with the reply has been opened.
		assertEquals(View.VISIBLE, r.findViewById(R.id.message_guide_point).getVisibility());
		// 点留言标签直接进列表，回复可见
		LeavewordAtivity b = leaveTab(r);
		waitRows(b, 1);
		assertEquals("回复内容:已寄出 a+b&c\n", text(row(b, 0), R.id.tv_reply));
		assertEquals(View.GONE, b.findViewById(R.id.message_guide_point).getVisibility());
	}

	@Test
	public void networkErrorShowsBannerAndHidesButtons() throws Exception {
		LeavewordAtivity a = leaveTab(robot(PHONE));
		// Points the client at an address the stub server does not serve, so the submit request
		// fails.
		SystemProp.getInstance().put("SERVER_HOST", "http://127.0.0.1:1/icc");
		submit(a, "你好");
		waitFor("0001", () -> a.findViewById(R.id.message_net_tip).getVisibility() == View.VISIBLE);
		assertEquals("网络异常，请重新连接网络！", ShadowToast.getTextOfLatestToast());
		// After the failure the banner is shown, the submit button is made invisible and the
		// dialog is dismissed.
		assertEquals(View.INVISIBLE, a.findViewById(R.id.et_submit).getVisibility());
		assertFalse(a.dialog.isShowing());
	}
}
