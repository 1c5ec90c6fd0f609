/*
 * Base for the Robolectric tests. Before each test it clears the IccClient singleton, SystemProp
 * and the static flags in C, LocalProp and LeaveTipReader. It then lets the subclass edit fresh
 * stub server settings in configure and starts a StubServer on PORT. After each test it sends an
 * exit with code 6 and stops the server. waitFor polls a condition while running main-looper work,
 * and agent calls the server's /agent/<action> endpoints to act as the agent.
 */
package com.garvalor.icc;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garvalor.icc.ctrl.IccClient;
import com.garvalor.icc.ctrl.LocalProp;
import com.garvalor.icc.model.vo.SystemProp;
import com.garvalor.icc.util.C;
import com.garvalor.icc.view.panel.LeaveTipReader;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

/** 每个测试一台新的服务端替身 (settings 可在 configure 中改) 和重置过的全局状态 */
@RunWith(RobolectricTestRunner.class)
public abstract class IccTestBase {
	protected static final int PORT = 18089;
	protected static final String AGENT = "4028e4fe2967999f01296d0c92d90079";
	protected StubServer server;

	protected void configure(Properties settings) {
	}

	@Before
	public void startServer() throws Exception {
		Field f = IccClient.class.getDeclaredField("instance");
		f.setAccessible(true);
		// Static state lives on across tests in one JVM, so the private singleton field is nulled
		// by reflection.
		f.set(null, null);
		SystemProp.getInstance().clear();
		C.whichpage = -1;
		C.isInit = true;
		C.tipshow = null;
		C.isman = false;
		C.istimeout = false;
		C.isquerying = false;
		LocalProp.NEED_UPDATE = true;
		LocalProp.setMY_NAME(null);
		LocalProp.setTOKEN(null);
		LeaveTipReader.haveLeaveWord = false;
		Properties settings = StubServer.loadSettings();
		// Runs before the server is built, so the subclass's edits are present from the start.
		configure(settings);
		server = new StubServer(settings);
		server.start(PORT);
	}

	@After
	public void stopServer() {
		IccClient.getInstance().exitChatGroup("6");
		server.stop();
	}

	/** 一边运行主线程消息一边等条件成立 */
	protected static void waitFor(String what, Callable<Boolean> cond) throws Exception {
		// Gives up after 15 seconds, polling every 20 ms, and each pass first runs pending
		// main-looper messages so UI updates posted by background work take effect.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out waiting for " + what);
	}

	/** 坐席一方的操作，如 agent("say", "visitor", id, "msg", xml) */
	protected static String agent(String action, String... params) throws Exception {
		StringBuilder url = new StringBuilder("http://127.0.0.1:" + PORT + "/agent/" + action + "?");
		// Pairs are read as name, value; values are URL-encoded as UTF-8 while names are not, and
		// an odd trailing name is ignored. For example ("satis", "visitor", "PAGE1") builds
		// /agent/satis?visitor=PAGE1&.
		for (int i = 0; i + 1 < params.length; i += 2) {
			url.append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8")).append('&');
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url.toString()).openConnection();
		try (InputStream in = conn.getInputStream()) {
			// trim drops the trailing newline, so replies such as "none" or "ok" compare exactly.
			return new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
		}
	}
}
