/*
 * Tests sending media in an accepted chat. A picture from the album is copied, scaled to at most
 * 640 on its longest side, shown, and sent as IMAGE data. A voice press that is too short is
 * refused, and a longer one is shown and sent as an EMBED of type .amr. MemorySpaceCheck must
 * answer for a folder path joined to a file name. chat() reaches ManActivity the way a visitor
 * does and keeps vid, so sent() can read the agent's log and return each message| entry decoded to
 * XML.
 */
package com.garvalor.icc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvalor.icc.ctrl.IccClient;
import com.garvalor.icc.model.vo.SystemProp;
import com.garvalor.icc.util.MemorySpaceCheck;
import com.garvalor.icc.view.activity.ManActivity;
import com.garvalor.icc.view.activity.R;
import com.garvalor.icc.view.activity.RobotActivity;
import com.garvalor.icc.view.activity.WaitActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** 人工会话中发图片、发语音，以及下载前的空间检查 */
// NATIVE 模式的 BitmapFactory.decodeFile 在 Java 17 下缺 --add-opens java.base/java.io 而失败；
// LEGACY 模式按真实文件读尺寸、写真实 JPEG
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class MediaTest extends IccTestBase {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private String vid;

	/** 启动应用取得设置，经等待页进入与坐席的会话 */
	private ManActivity chat() throws Exception {
		// External storage is marked mounted, because the picture and its cache copy are written
		// under it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.buildActivity(RobotActivity.class).setup();
		waitFor("init", () -> SystemProp.getInstance().get("dept") != null);
		agent("online", "id", AGENT, "name", "小王");
		WaitActivity wait = Robolectric.buildActivity(WaitActivity.class).setup().get();
		// vid is a field, so the lambda can assign the accept reply; "none" means not yet queued.
		waitFor("queued", () -> !"none".equals(vid = agent("accept", "id", AGENT)));
		waitFor("chat screen", () -> shadowOf(wait).peekNextStartedActivity() != null);
		Intent next = shadowOf(wait).getNextStartedActivity();
		assertNotNull(IccClient.getInstance().getCurrentChatGroup());
		assertEquals(ManActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(ManActivity.class, next).setup().get();
	}

	private static View lastBubble(ManActivity a) {
		LinearLayout list = (LinearLayout) a.findViewById(R.id.message_list_list);
		// Null on an empty list; otherwise the message view of the last row, which is the newest
		// bubble.
		return list.getChildCount() == 0 ? null
				: list.getChildAt(list.getChildCount() - 1).findViewById(R.id.message_item_message);
	}

	/** 坐席收到的消息 XML */
	private List<String> sent() throws Exception {
		List<String> xml = new ArrayList<>();
		for (String line : agent("events", "visitor", vid).split("\n")) {
			if (line.startsWith("message|")) {
				// substring(8) drops the eight characters of "message|", leaving the URL-encoded
				// XML.
				xml.add(URLDecoder.decode(line.substring(8), "UTF-8"));
			}
		}
		return xml;
	}

	@Test
	public void albumPictureIsResizedShownAndSent() throws Exception {
		ManActivity a = chat();
		File big = new File(Environment.getExternalStorageDirectory(), "DCIM/big.jpg");
		big.getParentFile().mkdirs();
		// A 1600x1200 bitmap saved as a real JPEG at quality 90 stands for a camera photo.
		Bitmap bmp = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(0xff3366cc);
		try (FileOutputStream out = new FileOutputStream(big)) {
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		int before = ((LinearLayout) a.findViewById(R.id.message_list_list)).getChildCount();

		// 图片按钮 → 相册，相册选回这张图
		a.findViewById(R.id.message_input_pic_btn).performClick();
		a.findViewById(R.id.message_input_pic_album).performClick();
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// receiveResult hands back the file's Uri as the album picker would.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(big)));

		// 缓存副本：最长边不超过 640 的 JPEG，原图不动
		File copy = new File(Environment.getExternalStorageDirectory(), "IccCache/Album/big.jpg");
		assertTrue(copy.exists());
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(copy.getPath(), o);
		assertEquals(640, Math.max(o.outWidth, o.outHeight));
		assertEquals(480, Math.min(o.outWidth, o.outHeight));
		try (FileInputStream in = new FileInputStream(copy)) {
			// FF D8 is the JPEG start-of-image marker, so the copy is stored as JPEG.
			assertEquals(0xff, in.read());
			assertEquals(0xd8, in.read());
		}
		BitmapFactory.decodeFile(big.getPath(), o);
		assertEquals(1600, o.outWidth);

		// 本地气泡显示图片
		assertEquals(before + 1, ((LinearLayout) a.findViewById(R.id.message_list_list)).getChildCount());
		Spanned shown = (Spanned) ((TextView) lastBubble(a)).getText();
		assertEquals(1, shown.getSpans(0, shown.length(), ImageSpan.class).length);

		// 坐席收到 IMAGE 数据
		waitFor("image at agent", () -> sent().size() == 1);
		String xml = sent().get(0);
		// (?s) lets .* cross line breaks; the IMAGE tag must carry a non-empty data attribute and
		// width 640.
		assertTrue(xml, xml.matches("(?s).*<IMAGE[^>]* data=\"[^\"]+\".*"));
		assertTrue(xml, xml.contains("width=\"640\""));
	}

	@Test
	public void voiceShorterThanTwoSecondsIsRefusedLongerIsSent() throws Exception {
		ManActivity a = chat();
		a.findViewById(R.id.message_input_audio_btn).performClick();
		View say = a.findViewById(R.id.message_input_audio_input);
		assertEquals(View.VISIBLE, say.getVisibility());
		LinearLayout list = (LinearLayout) a.findViewById(R.id.message_list_list);
		int before = list.getChildCount();

		// An immediate release is refused with a toast and adds no bubble.
		press(say, 0);
		assertEquals("对讲时间应大于1秒！", ShadowToast.getTextOfLatestToast());
		assertEquals(before, list.getChildCount());

		ShadowToast.reset();
		// Every source reports a 2500 ms duration, so the bubble can read a length for the
		// recording.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2500, 0));
		press(say, 2100);
		assertNull(ShadowToast.getLatestToast());
		assertEquals(before + 1, list.getChildCount());
		Spanned shown = (Spanned) ((TextView) lastBubble(a)).getText();
		assertEquals("play icon", 1, shown.getSpans(0, shown.length(), ImageSpan.class).length);
		assertEquals(View.GONE, a.findViewById(R.id.audio_tip).getVisibility());
		// 气泡只为读时长准备过播放器，读完即释放
		View.OnClickListener play = shadowOf(lastBubble(a)).getOnClickListener();
		// player is a private field of the bubble's click listener, so it is read by reflection.
		Field player = play.getClass().getDeclaredField("player");
		player.setAccessible(true);
		assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf((MediaPlayer) player.get(play)).getState());

		waitFor("audio at agent", () -> !sent().isEmpty());
		List<String> xml = sent();
		assertEquals("one audio message", 1, xml.size());
		assertTrue(xml.get(0), xml.get(0).matches("(?s).*<EMBED[^>]* data=\"[^\"]+\"[^>]* type=\".amr\".*"));

		// 满30秒的自动停止刚投递，用户正好松开：只停一次
		View.OnTouchListener l = shadowOf(say).getOnTouchListener();
		say.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// AudioTask is an inner class of the touch listener, built by reflection with the listener
		// as outer instance, the tip view and null; running it 30 times drives it to the automatic
		// stop before ACTION_UP arrives, and the test passes as long as nothing throws.
		TimerTask task = (TimerTask) Class.forName(l.getClass().getName() + "$AudioTask").getConstructors()[0]
				.newInstance(l, a.findViewById(R.id.audio_tip), null);
		for (int i = 0; i < 30; i++) {
			task.run();
		}
		say.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 按下 ms 毫秒后松开（ManView 按 System.currentTimeMillis 计时） */
	private static void press(View v, long ms) throws Exception {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		if (ms > 0) {
			Thread.sleep(ms);
		}
		// Both events share the down time t, and the up event's time is t + ms; with ms 0 there is
		// no sleep.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	@Test
	public void spaceCheckAnswersForFolderJoinedWithFileName() {
		// 如 SoftwareUpdate：目录与文件名直接拼接 (无斜杠)，文件尚不存在
		assertTrue(MemorySpaceCheck.hasEnoughMemory(tmp.getRoot() + "cu_service_client.apk"));
	}
}
