/*
 * Checks locally stored conversation history and the screens built on it: reloading a saved robot
 * answer whose question links still work, a chosen face shown as an image, DateTime in a zone west
 * of UTC, paging with load more, deleting rows from the long-press menu, and which tab shows as
 * selected. rows and text read the message list in display order. seedRobot writes records
 * straight through DBOperator, so it has to run before the RobotActivity whose first load should
 * see them.
 */
package com.garvalor.icc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvalor.icc.database.DBOperator;
import com.garvalor.icc.model.vo.MessageObj;
import com.garvalor.icc.model.vo.SystemProp;
import com.garvalor.icc.util.DateTime;
import com.garvalor.icc.view.activity.ManActivity;
import com.garvalor.icc.view.activity.R;
import com.garvalor.icc.view.activity.RobotActivity;
import com.garvalor.icc.view.activity.WaitActivity;
import com.garvalor.icc.view.panel.link.SubmitTag;
import com.garvalor.icc.view.panel.tab.AbstractTabButton;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class HistoryTest extends IccTestBase {

	private static LinearLayout rows(Activity a) {
		return (LinearLayout) a.findViewById(R.id.message_list_list);
	}

	private static TextView text(Activity a, int row) {
		// Expects the row to exist and to hold a message_item_message view.
		return (TextView) rows(a).getChildAt(row).findViewById(R.id.message_item_message);
	}

	private static RobotActivity robot() throws Exception {
		RobotActivity a = Robolectric.buildActivity(RobotActivity.class).setup().get();
		waitFor("init", () -> SystemProp.getInstance().get("dept") != null);
		return a;
	}

	private static void send(Activity a, CharSequence s) {
		((EditText) a.findViewById(R.id.message_input_editText)).append(s);
		a.findViewById(R.id.message_input_sendButton).performClick();
	}

	/** 跳过首次安装时的清库，按 id 1000.. 存入 n 条机器人记录 m0..m(n-1) */
	private static DBOperator seedRobot(int n) {
		Context app = RuntimeEnvironment.getApplication();
		// commit, not apply, so the flag is written before the screen is built.
		app.getSharedPreferences("system", Context.MODE_PRIVATE).edit().putBoolean("deldb", true).commit();
		DBOperator db = new DBOperator(app);
		for (int i = 0; i < n; i++) {
			MessageObj obj = new MessageObj();
			obj.addContentText("m" + i);
			// Ids 1000+i give m0 the oldest id; every record uses the remote layout and the same
			// date.
			db.insertRobot("" + (1000 + i), R.layout.icc_message_item_remote, obj.toString(), "2024-01-01");
		}
		return db;
	}

	@Test
	public void relatedQuestionLinkStillAsksAfterReload() throws Exception {
		RobotActivity first = robot();
		send(first, "如何修改密码");
		// 本地气泡、回答、评价三行；前两行入库
		waitFor("answer", () -> rows(first).getChildCount() == 3);
		DBOperator db = new DBOperator(first);
		// A DBOperator on the first activity's context reads the same database; only the local
		// bubble and the answer are stored, not the rating row.
		waitFor("saved", () -> db.getRobotList(null).size() == 2);
		first.findViewById(R.id.message_guide_left).performClick();
		assertTrue(first.isFinishing());

		// A new robot screen reloads only the two stored rows, so the answer sits at index 1.
		RobotActivity a = Robolectric.buildActivity(RobotActivity.class).setup().get();
		waitFor("history", () -> rows(a).getChildCount() == 2);
		TextView answer = text(a, 1);
		assertTrue(answer.getText().toString().startsWith("登录后进入"));
		// The reloaded answer must still carry SubmitTag spans with a submit attribute; clicking
		// the first one posts that question as a local row at index 2, and the robot's reply and
		// its rating row bring the count to 5.
		SubmitTag[] links = ((Spanned) answer.getText()).getSpans(0, answer.length(), SubmitTag.class);
		assertTrue(links.length > 0);
		String q = links[0].getAttribute("submit");
		assertEquals("忘记密码怎么办", q);
		links[0].onClick(answer);
		assertEquals(q, text(a, 2).getText().toString());
		waitFor("robot answers", () -> rows(a).getChildCount() == 5);
		assertTrue(text(a, 3).getText().toString().startsWith("在登录页点击"));
	}

	@Test
	public void chosenFaceShowsAsImageInSentBubble() throws Exception {
		RobotActivity a = robot();
		a.findViewById(R.id.message_input_face_btn).performClick();
		// Idling the main looper lets the face panel lay out its pages before the first GridView
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		// 第一页表情
		GridView page0 = (GridView) ((ViewGroup) a.findViewById(R.id.viewpager)).getChildAt(0);
		// Position 3 on the first page puts the code [/3], wrapped in ~.~ markers, into the
		// editor.
		page0.performItemClick(null, 3, 3);
		EditText editor = (EditText) a.findViewById(R.id.message_input_editText);
		assertEquals("~.~[/3]~.~", editor.getText().toString());
		send(a, "");
		// No history exists, so the sent bubble is row 0, and its face code is drawn as one
		// ImageSpan whose source is [/3] and whose drawable comes from icc_cs_ico_face_3.
		Spanned shown = (Spanned) text(a, 0).getText();
		ImageSpan[] faces = shown.getSpans(0, shown.length(), ImageSpan.class);
		assertEquals(1, faces.length);
		assertEquals("[/3]", faces[0].getSource());
		assertEquals(R.drawable.icc_cs_ico_face_3, shadowOf(faces[0].getDrawable()).getCreatedFromResId());
	}

	/** 记录的日期：UTC 以西的时区里按年月日建日期、跨夏令时数天数 */
	@Test
	public void datesKeepTheirDayWestOfUtcAndAcrossDaylightSaving() throws Exception {
		// 格式按首次使用时的时区缓存，换时区后清掉，测完再清
		Field f = DateTime.class.getDeclaredField("formatMap");
		f.setAccessible(true);
		// formatMap is static, so its cached formats outlive a time zone change unless the map is
		// cleared.
		Map<?, ?> formats = (Map<?, ?>) f.get(null);
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		formats.clear();
		try {
			// Built from year, month and day, the date must print as midnight of that same day in
			// the New York zone, not as the day before.
			assertEquals("2024-04-05 00:00:00", new DateTime(2024, 4, 5).toString());
			// 2024-03-09 to 2024-03-11 spans the US daylight-saving start on March 10, a 23-hour
			// day; the count must still be 2.
			assertEquals(2, DateTime.getIntervalDays(new DateTime(2024, 3, 9), new DateTime(2024, 3, 11)));
		} finally {
			TimeZone.setDefault(zone);
			formats.clear();
		}
	}

	@Test
	public void loadMorePagesBackUntilNothingMore() throws Exception {
		// 12 stored records with a page size of 10: the first page is m2 to m11, oldest at the
		// top.
		seedRobot(12);
		RobotActivity a = robot();
		// 最新一页十条，旧的在上
		waitFor("first page", () -> rows(a).getChildCount() == 10);
		assertEquals("m2", text(a, 0).getText().toString());
		assertEquals("m11", text(a, 9).getText().toString());
		// Load more brings in the remaining m0 and m1 above them, giving m0 to m11 in order.
		a.findViewById(R.id.message_history_loadmore).performClick();
		waitFor("older page", () -> rows(a).getChildCount() == 12);
		for (int i = 0; i < 12; i++) {
			assertEquals("m" + i, text(a, i).getText().toString());
		}
		// A third request finds nothing older, shows a toast and leaves the 12 rows as they are.
		a.findViewById(R.id.message_history_loadmore).performClick();
		waitFor("toast", () -> "没有更多记录".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(12, rows(a).getChildCount());
	}

	@Test
	public void deleteOneAndDeleteAllReachTheDatabase() throws Exception {
		DBOperator db = seedRobot(3);
		RobotActivity a = robot();
		waitFor("history", () -> rows(a).getChildCount() == 3);
		// Long-pressing m1 opens the item menu, where item 1 deletes just that row, so m2 moves up
		// to index 1.
		text(a, 1).performLongClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(menu).clickOnItem(1);
		assertEquals("m2", text(a, 1).getText().toString());
		waitFor("row deleted", () -> db.getRobotList(null).size() == 2);
		// getRobotList returns newest id first, so 1002 precedes 1000 once 1001 is gone.
		assertEquals("1002", db.getRobotList(null).get(0).get("id"));
		assertEquals("1000", db.getRobotList(null).get(1).get("id"));
		text(a, 0).performLongClick();
		// Item 2 of the same menu clears every row on screen and then in the database.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals(0, rows(a).getChildCount());
		waitFor("all deleted", () -> db.getRobotList(null).isEmpty());

		// 人工对话存在另一张表
		MessageObj obj = new MessageObj();
		obj.addContentText("c0");
		db.insertChat("2000", R.layout.icc_message_item_remote, obj.toString(), "2024-01-01");
		// A chat screen opened with no Intent lists the chat table, and its item 1 deletes from
		// that table, not the robot one.
		ManActivity m = Robolectric.buildActivity(ManActivity.class).setup().get();
		waitFor("chat history", () -> rows(m).getChildCount() == 1);
		text(m, 0).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		waitFor("chat row deleted", () -> db.getChatList(null).isEmpty());
	}

	@Test
	public void selectedTabFollowsTheScreen() throws Exception {
		RobotActivity a = robot();
		// The selected tab uses the _effect drawable and the others the plain one, here checked by
		// the resource each background was created from.
		AbstractTabButton robotTab = (AbstractTabButton) a.findViewById(R.id.message_guide_chooser_robot);
		AbstractTabButton manTab = (AbstractTabButton) a.findViewById(R.id.message_guide_chooser_man);
		assertTrue(robotTab.isSelected());
		assertFalse(manTab.isSelected());
		assertFalse(a.findViewById(R.id.message_guide_chooser_leaveword).isSelected());
		assertEquals(R.drawable.icc_robot_effect, shadowOf(robotTab.getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.icc_service, shadowOf(manTab.getBackground()).getCreatedFromResId());

		// 服务时间内人工选项进入排队页
		manTab.performClick();
		// The robot screen finishes when it starts the wait screen, and the wait screen marks the
		// man tab as selected instead.
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(WaitActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(a.isFinishing());
		WaitActivity w = Robolectric.buildActivity(WaitActivity.class, next).setup().get();
		assertTrue(w.findViewById(R.id.message_guide_chooser_man).isSelected());
		assertFalse(w.findViewById(R.id.message_guide_chooser_robot).isSelected());
		assertEquals(R.drawable.icc_service_effect,
				shadowOf(w.findViewById(R.id.message_guide_chooser_man).getBackground()).getCreatedFromResId());
	}
}
