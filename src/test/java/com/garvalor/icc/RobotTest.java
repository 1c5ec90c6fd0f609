package com.garvalor.icc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvalor.icc.model.net.JMsg;
import com.garvalor.icc.model.vo.SystemProp;
import com.garvalor.icc.view.activity.R;
import com.garvalor.icc.view.activity.RobotActivity;
import com.garvalor.icc.view.panel.link.FaqvoteTag;
import com.garvalor.icc.view.panel.link.LinkTag;
import com.garvalor.icc.view.panel.link.SubmitTag;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

public class RobotTest extends IccTestBase {

	private ActivityController<RobotActivity> controller;

	private RobotActivity start() throws Exception {
		controller = Robolectric.buildActivity(RobotActivity.class).setup();
		RobotActivity a = controller.get();
		waitFor("init", () -> SystemProp.getInstance().get("dept") != null);
		return a;
	}

	private static LinearLayout rows(RobotActivity a) {
		return (LinearLayout) a.findViewById(R.id.message_list_list);
	}

	private static TextView row(RobotActivity a, int i) {
		return (TextView) rows(a).getChildAt(i).findViewById(R.id.message_item_message);
	}

	private static void ask(RobotActivity a, String q) {
		((EditText) a.findViewById(R.id.message_input_editText)).setText(q);
		a.findViewById(R.id.message_input_sendButton).performClick();
	}

	private static <T extends LinkTag> T span(TextView tv, Class<T> type, String name) {
		Spanned text = (Spanned) tv.getText();
		for (T tag : text.getSpans(0, text.length(), type)) {
			if (tag.name.equals(name)) {
				return tag;
			}
		}
		throw new AssertionError("no link " + name + " in " + text);
	}

	@Test
	public void answerWithRelatedQuestionAndVoteLinks() throws Exception {
		RobotActivity a = start();
		ask(a, "");
		assertEquals("empty input sends nothing", 0, rows(a).getChildCount());

		ask(a, "如何修改密码");
		waitFor("answer", () -> rows(a).getChildCount() == 3);
		assertEquals("如何修改密码", row(a, 0).getText().toString());
		TextView answer = row(a, 1);
		assertTrue(answer.getText().toString().contains("输入原密码和新密码"));
		SubmitTag related = span(answer, SubmitTag.class, "忘记密码怎么办");
		TextView vote = row(a, 2);
		assertTrue(vote.getText().toString(), vote.getText().toString().startsWith("您对这个回答满意吗？"));

		// 投票：发回服务器并删除这条消息
		span(vote, FaqvoteTag.class, ">已解决").onClick(vote);
		assertEquals(2, rows(a).getChildCount());
		waitFor("thanks", () -> rows(a).getChildCount() == 3);
		assertEquals("感谢您的评价！", row(a, 2).getText().toString());
		assertEquals("1|0", agent("votes"));

		// 相关问题：作为访客的问题发出并得到回答
		related.onClick(answer);
		assertEquals("忘记密码怎么办", row(a, 3).getText().toString());
		waitFor("related answer", () -> rows(a).getChildCount() == 6);
		assertTrue(row(a, 4).getText().toString().contains("忘记密码"));
	}

	@Test
	public void unknownQuestionGetsPlainTextAlsoAfterRotation() throws Exception {
		RobotActivity a = start();
		ask(a, "hello");
		waitFor("answer", () -> rows(a).getChildCount() == 2);
		assertEquals("抱歉，我还不能回答这个问题，您可以转人工服务。", row(a, 1).getText().toString());

		// 转屏：同一个界面继续收到回答
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		assertSame(a, controller.get());
		ask(a, "hi");
		waitFor("answer after rotation", () -> rows(a).getChildCount() == 4);
		assertEquals("抱歉，我还不能回答这个问题，您可以转人工服务。", row(a, 3).getText().toString());
	}

	@Test
	public void strayLinkTagAndEmptyAnswerStillShow() throws Exception {
		RobotActivity a = start();
		ask(a, "a[/link]b[link");
		assertEquals("a[/link]b[link", row(a, 0).getText().toString());
		waitFor("answer", () -> rows(a).getChildCount() == 2);
		a.onCmd(new JMsg("5002", "0", ""));
		assertEquals("", row(a, 2).getText().toString());
	}

	@Test
	public void failedRequestShowsNetworkBanner() throws Exception {
		RobotActivity a = start();
		server.stop();
		ask(a, "如何修改密码");
		TextView tip = (TextView) a.findViewById(R.id.message_net_tip);
		waitFor("0001", () -> tip.getVisibility() == View.VISIBLE);
		assertEquals("网络异常，请重新连接！", tip.getText().toString());
		assertEquals(View.GONE, a.findViewById(R.id.message_input).getVisibility());
		server.start(PORT);
	}

	@Test
	public void noNetworkOpensSettingsDialog() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		Robolectric.buildActivity(RobotActivity.class).setup();
		AlertDialog first = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
		assertEquals("网络设置提示", shadowOf(first).getTitle().toString());
	}

	@Test
	public void newerVersionOffersDownloadAndInstall() throws Exception {
		RobotActivity a = start();
		waitFor("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("当前版本:1.0, 发现新版本:1.1, 是否更新?",
				((TextView) dialog.findViewById(R.id.update_title)).getText().toString());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		// 下载失败：进度框关闭，请用户重新下载
		server.stop();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		waitFor("retry dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != progress);
		AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("下载失败", shadowOf(retry).getTitle().toString());
		assertFalse(progress.isShowing());
		server.start(PORT);
		retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// 存在本应用自己的目录里 (不在SD卡根目录)，安装的正是这个文件
		File apk = new File(a.getExternalFilesDir(null), "cu_service_client.apk");
		waitFor("download", () -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals(new File("stubs/update.apk").length(), apk.length());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "cu_service_client.apk").exists());
		Intent install = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}
}
