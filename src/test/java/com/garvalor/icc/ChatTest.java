/*
 * Drives the visitor side of a live chat under Robolectric while the test plays the agent through
 * the stub server's /agent endpoints. openChat brings an agent online and walks RobotActivity to
 * WaitActivity through openWait. It then polls the agent accept call until a visitor id comes
 * back, builds ManActivity from the Intent the wait screen starts, and waits for the server to log
 * a ready event. Each test then acts through agent(...) calls and view clicks, and checks the
 * outcome by polling events(), the server's log for the visitor id held in vid. The vid and chat
 * fields are shared between these helpers and the @After cleanup, and settings can be edited
 * before the screen whose init should see the change.
 */
package com.garvalor.icc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvalor.icc.ctrl.IccClient;
import com.garvalor.icc.model.vo.MessageObj;
import com.garvalor.icc.model.vo.SystemProp;
import com.garvalor.icc.util.UFTimer;
import com.garvalor.icc.view.activity.ManActivity;
import com.garvalor.icc.view.activity.R;
import com.garvalor.icc.view.activity.RobotActivity;
import com.garvalor.icc.view.activity.WaitActivity;
import com.garvalor.icc.view.panel.RobotView;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** 排队、与坐席聊天、评价、退出、忙、坐席离开和计时规则，测试充当坐席 */
public class ChatTest extends IccTestBase {
	/**
	 * The same Properties object the stub server was built from in IccTestBase, so a test edits it
	 * before opening the screen whose init should see the new value.
	 */
	private Properties settings;
	private final List<WaitActivity> waits = new ArrayList<>();
	private ActivityController<ManActivity> chat;
	/**
	 * Id by which the agent side addresses this visitor; it is taken from the accept reply in
	 * openChat, or set by hand to "PAGE1" or "PAGE2" in tests where no agent ever accepts.
	 */
	private String vid;

	@Override
	protected void configure(Properties s) {
		settings = s;
	}

	/** 停下界面留下的计时线程，免得它们落到后面的测试里 */
	@After
	public void stopTimers() throws Exception {
		// The timer field is private, so it is reached by reflection, and the cast expects it to
		// hold a UFTimer.
		Field f = WaitActivity.class.getDeclaredField("maxQueueTimer");
		f.setAccessible(true);
		for (WaitActivity w : waits) {
			((UFTimer) f.get(w)).stop();
		}
		// Null in tests that only reach the wait screen.
		if (chat != null) {
			chat.get().finish();
		}
	}

	@Test
	public void queuedVisitorChatsWithTheAgent() throws Exception {
		ManActivity m = openChat();
		// The server's maxQueueSize setting must have reached SystemProp through init, and the
		// agent who accepted must be the operator recorded in the chat group.
		assertEquals("5", SystemProp.getInstance().get("maxQueueSize"));
		assertEquals(AGENT, IccClient.getInstance().getCurrentChatGroup().getChatGroupMemberList().getOper().getId());
		say("您好，请问有什么可以帮您？");
		// Agent messages reach the screen asynchronously, so the message list is polled through
		// waitFor rather than checked once.
		waitFor("agent message", () -> find(m, "您好，请问有什么可以帮您？") != null);
		// 图片前的文字随图片一起显示
		MessageObj pic = new MessageObj();
		pic.addContentText("请看截图");
		pic.addImage("shot.jpg");
		// Text and an image file name travel in one MessageObj; only the text is searched for in
		// the bubble.
		agent("say", "visitor", vid, "msg", pic.toString());
		waitFor("text before a picture", () -> find(m, "请看截图") != null);

		((EditText) m.findViewById(R.id.message_input_editText)).setText("我的订单没到");
		m.findViewById(R.id.message_input_sendButton).performClick();
		// The server logs visitor messages as message| lines, and both that tag and the typed text
		// must show up in the decoded log.
		waitFor("visitor message at the agent", () -> events().contains("message|") && events().contains("我的订单没到"));

		// 界面暂停时坐席消息另有通知
		chat.pause();
		say("还在吗");
		// The shadow NotificationManager keeps every posted notification, so a non-empty list
		// proves one was raised while the screen was paused.
		NotificationManager nm = (NotificationManager) m.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor("notification", () -> !shadowOf(nm).getAllNotifications().isEmpty());
	}

	@Test
	public void ratingWithSubReasonReachesTheServer() throws Exception {
		ManActivity m = openChat();
		// The record id is read while the chat is open; the expected event is satis, this record
		// id and 31 once the rating and the sub-reason are picked.
		String record = IccClient.getInstance().getCurrentChatGroup().getChatRecordId();
		// A satis action from the agent makes the rating choices appear as links inside a message
		// bubble.
		agent("satis", "visitor", vid);
		waitFor("rating list", () -> find(m, "不满意") != null);
		click(m, "不满意");
		// The first click brings up the sub-reasons and the second picks one; both go through the
		// link lookup in click.
		click(m, "回复太慢");
		waitFor("rating at the agent", () -> events().contains("satis|" + record + "|31"));
	}

	@Test
	public void exitOffersRatingThenConfirmsAndTellsTheServer() throws Exception {
		ManActivity m = openChat();
		// message_guide_right acts as the exit button here; it first offers the rating list, and
		// the confirmation appears only after a rating is picked.
		m.findViewById(R.id.message_guide_right).performClick();
		waitFor("rating list", () -> find(m, "满意") != null);
		click(m, "满意");
		// The confirmation is the latest AlertDialog Robolectric tracked, and its positive button
		// commits the exit.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Exit code 6 must reach the server, and the rating chosen just before must be in the same
		// log.
		waitFor("exit at the agent", () -> events().contains("exit|6"));
		assertTrue(events().contains("satis|"));
		assertTrue(m.isFinishing());
		// Once the chat has ended the client refuses to send, and the heartbeat timer's start time
		// is back to -1.
		assertFalse("an ended chat sends nothing", IccClient.getInstance().doSendMessage(new MessageObj()));
		assertEquals(-1, IccClient.getInstance().getHeartBeatTimer().getStartTime());

		// 再次启动：机器人界面，不再进入已结束的会话
		RobotActivity robot = Robolectric.buildActivity(RobotActivity.class).setup().get();
		// No started Intent shows that the robot screen stayed put instead of redirecting into the
		// ended chat.
		assertNull(shadowOf(robot).getNextStartedActivity());
		assertTrue(robot.findViewById(R.id.acvivity_robot) instanceof RobotView);
	}

	@Test
	public void noAgentGivesTheBusyNotice() throws Exception {
		// No agent is online, so the wait screen moves on at once with a busy title in the TITLE
		// extra and finishes itself.
		WaitActivity w = openWait();
		Intent i = next(w);
		assertEquals("目前客服人员繁忙, 请稍后再试.", i.getStringExtra("TITLE"));
		assertTrue(w.isFinishing());
		// Building the chat screen from that Intent checks that the title becomes the banner text
		// and that message input is hidden.
		ManActivity m = Robolectric.buildActivity(ManActivity.class, i).setup().get();
		assertEquals("目前客服人员繁忙, 请稍后再试.", ((TextView) m.findViewById(R.id.message_net_tip)).getText().toString());
		assertEquals(View.GONE, m.findViewById(R.id.message_input).getVisibility());
	}

	@Test
	public void agentLeavingHidesInputAndOffersRating() throws Exception {
		ManActivity m = openChat();
		agent("leave", "visitor", vid);
		TextView tip = m.findViewById(R.id.message_net_tip);
		waitFor("leave notice", () -> "客服人员已离开对话!".equals(tip.getText().toString()));
		assertEquals(View.GONE, m.findViewById(R.id.message_input).getVisibility());
		waitFor("rating list", () -> find(m, "满意") != null);
		// After the agent leaves, the heartbeat timer's start time is back to -1, the same as
		// after a visitor exit.
		assertEquals(-1, IccClient.getInstance().getHeartBeatTimer().getStartTime());
	}

	@Test
	public void queuePastMaxQueueSizeLeavesTheQueue() throws Exception {
		// With room for only one in the queue and another visitor already queued, this app queues
		// second and must be sent away.
		settings.setProperty("maxQueueSize", "1");
		agent("online", "id", AGENT, "name", "小王");
		// 另一位访客先排进队 (PAGE1)，本应用排第二 (PAGE2)
		post("cmd=9113&name=other&deptId=1");
		WaitActivity w = openWait();
		waitFor("wait left", w::isFinishing);
		// No accept happened, so vid is set by hand to the second arrival's id.
		vid = "PAGE2";
		// equals, not contains, so exit|3 must be the only event logged for PAGE2.
		waitFor("exit at the server", () -> events().equals("exit|3"));
	}

	@Test
	public void maxQueueTimeEndsTheWaitButNotAnOpenChat() throws Exception {
		// An agent is online but never accepts, so the 2-unit queue limit runs out and the only
		// event for PAGE1 must be exit|2.
		settings.setProperty("maxQueueTime", "2");
		agent("online", "id", AGENT, "name", "小王");
		WaitActivity w = openWait();
		waitFor("wait left", w::isFinishing);
		vid = "PAGE1";
		waitFor("exit at the server", () -> events().equals("exit|2"));

		// 已接入的会话不受排队时长限制 (9112 在第一次心跳就到)
		settings.setProperty("maxQueueTime", "3");
		ManActivity m = openChat();
		// end is taken after openChat returns, so at least four seconds pass inside the chat.
		long end = System.currentTimeMillis() + 4000;
		waitFor("queue time passed", () -> System.currentTimeMillis() > end);
		// events() is passed as the message so that a failure prints the whole log.
		assertFalse(events(), events().contains("exit|"));
		assertNotNull(IccClient.getInstance().getCurrentChatGroup());
		assertFalse(m.isFinishing());
	}

	@Test
	public void idleTimersWarnThenEndTheChat() throws Exception {
		// With both idle limits shortened, the visitor-wait notice comes first, then the
		// end-of-chat notices, then exit code 4 at the server.
		settings.setProperty("maxOperWaitTime", "2");
		settings.setProperty("visitorWaitTime", "1");
		ManActivity m = openChat();
		// Read before the chat ends, because the rating sent afterwards must still carry this
		// record id.
		String record = IccClient.getInstance().getCurrentChatGroup().getChatRecordId();
		waitFor("visitor wait notice", () -> find(m, "我正在为您查询，请稍候。") != null);
		waitFor("chat ended", () -> find(m, "当前会话已结束！") != null);
		assertNotNull(find(m, "系统将自动结束对话"));
		waitFor("exit at the server", () -> events().contains("exit|4"));
		assertEquals(View.GONE, m.findViewById(R.id.message_input).getVisibility());

		// 会话结束后的评价仍带着这次会话的记录号到达服务器
		click(m, "满意");
		// Picking 满意 after the end must log satis, the same record id and 1.
		waitFor("rating at the agent", () -> events().contains("satis|" + record + "|1"));

		// 再打开已结束的会话：不再计时
		ManActivity again = Robolectric.buildActivity(ManActivity.class).setup().get();
		assertFalse(again.maxOperWaitTime.isRunning());
		again.finish();
	}

	/** 像访客一样：机器人页等 init，点人工标签进入等待页 */
	private WaitActivity openWait() throws Exception {
		// These static flags persist across tests in one JVM, so they are cleared before any
		// screen reads them.
		ManActivity.doSatis = false;
		ManActivity.showSatis = false;
		RobotActivity robot = Robolectric.buildActivity(RobotActivity.class).setup().get();
		// dept appearing in SystemProp marks that the init reply has been stored.
		waitFor("init", () -> SystemProp.getInstance().get("dept") != null);
		robot.findViewById(R.id.message_guide_chooser_man).performClick();
		// getNextStartedActivity consumes the Intent, and it must target WaitActivity.
		Intent i = shadowOf(robot).getNextStartedActivity();
		assertEquals(WaitActivity.class.getName(), i.getComponent().getClassName());
		WaitActivity w = Robolectric.buildActivity(WaitActivity.class, i).setup().get();
		// Registered so stopTimers can stop this screen's queue timer.
		waits.add(w);
		return w;
	}

	/** 坐席上线并接入排队的访客，返回打开的聊天界面 */
	private ManActivity openChat() throws Exception {
		// The agent comes online first; without one, the wait screen shows the busy notice instead
		// of queueing.
		agent("online", "id", AGENT, "name", "小王");
		WaitActivity w = openWait();
		String[] v = new String[1];
		// The one-element array lets the lambda keep the reply; accept answers "none" until the
		// visitor has queued, and the visitor id after that.
		waitFor("visitor queued", () -> !"none".equals(v[0] = agent("accept", "id", AGENT)));
		vid = v[0];
		Intent i = next(w);
		// A missing TITLE extra marks a real chat, as opposed to the busy notice.
		assertNull(i.getStringExtra("TITLE"));
		chat = Robolectric.buildActivity(ManActivity.class, i).setup();
		// Waiting for the server's ready| event makes sure later agent actions reach a chat screen
		// that is up.
		waitFor("chat screen ready", () -> events().contains("ready|"));
		return chat.get();
	}

	private static Intent next(Activity a) throws Exception {
		// peek waits without consuming, and get then takes the Intent, so a later call sees only
		// later starts.
		waitFor("next screen", () -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	private void say(String text) throws Exception {
		MessageObj msg = new MessageObj();
		msg.addContentText(text);
		agent("say", "visitor", vid, "msg", msg.toString());
	}

	private String events() throws Exception {
		// The events endpoint returns this visitor's log URL-encoded; decoding it lets tests
		// search for Chinese text directly.
		return URLDecoder.decode(agent("events", "visitor", vid), "UTF-8");
	}

	/** 消息列表中含 text 的那条消息 */
	private static TextView find(Activity a, String text) {
		// Rows without a message_item_message view are skipped, and null comes back when no row
		// contains the text.
		LinearLayout list = a.findViewById(R.id.message_list_list);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = list.getChildAt(i).findViewById(R.id.message_item_message);
			if (t != null && t.getText().toString().contains(text)) {
				return t;
			}
		}
		return null;
	}

	/** 点消息中文字正是 name 的链接 */
	private static void click(Activity a, String name) throws Exception {
		// Waits for the bubble, then calls onClick on the ClickableSpan whose covered text equals
		// name exactly, the same as a tap on it; a span that merely contains name does not count,
		// and the test fails if none matches.
		waitFor("link " + name, () -> find(a, name) != null);
		TextView t = find(a, name);
		Spanned s = (Spanned) t.getText();
		for (ClickableSpan span : s.getSpans(0, s.length(), ClickableSpan.class)) {
			if (s.subSequence(s.getSpanStart(span), s.getSpanEnd(span)).toString().equals(name)) {
				span.onClick(t);
				return;
			}
		}
		fail("no link " + name);
	}

	/** 另一位访客直接向 /icc 发命令 */
	private static void post(String form) throws Exception {
		// Posts the form body straight to the /icc endpoint as a second client would; reading the
		// whole response makes sure the server has handled it before the test goes on.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + PORT + "/icc").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		c.getInputStream().readAllBytes();
	}
}
