package com.garvalor.icc;

import static org.junit.Assert.*;

import android.content.Intent;
import android.os.Build;
import android.view.View;

import com.garvalor.icc.ctrl.LocalProp;

import com.garvalor.icc.model.vo.SystemProp;
import com.garvalor.icc.view.activity.MainActivity;
import com.garvalor.icc.view.activity.R;
import com.garvalor.icc.view.activity.RobotActivity;
import com.garvalor.icc.view.panel.RobotView;
import com.garvalor.icc.view.panel.WaitView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends IccTestBase {

	@Test
	public void robotActivityShowsItsScreenAndGetsInit() throws Exception {
		// 按当前平台启动：targetSdkVersion 24 起全局可读写的文件会抛 SecurityException
		RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.N;
		RobotActivity a = Robolectric.buildActivity(RobotActivity.class).setup().get();
		assertTrue(a.findViewById(R.id.acvivity_robot) instanceof RobotView);
		assertEquals(View.VISIBLE, a.findViewById(R.id.first_tip_show).getVisibility());
		waitFor("init", () -> SystemProp.getInstance().get("dept") != null);
		JSONObject dept = (JSONObject) SystemProp.getInstance().get("dept");
		assertEquals("1", dept.getJSONArray("depList").getJSONObject(0).getString("deId"));
		// 启动器启动没有 telphone：访客名
		assertTrue(LocalProp.getMY_NAME().startsWith("访客"));

		// 第一次的提示只显示一次；宿主应用给的号码成为访客名
		Intent host = new Intent(RuntimeEnvironment.getApplication(), RobotActivity.class).putExtra("telphone", "13800000000");
		RobotActivity again = Robolectric.buildActivity(RobotActivity.class, host).setup().get();
		assertEquals(View.GONE, again.findViewById(R.id.first_tip_show).getVisibility());
		assertEquals("13800000000", LocalProp.getMY_NAME());
		// 切回机器人页 (没有 extra) 不改访客名
		Robolectric.buildActivity(RobotActivity.class).setup();
		assertEquals("13800000000", LocalProp.getMY_NAME());
	}

	@Test
	public void mainActivityShowsWaitLayout() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(a.findViewById(R.id.activity_wait) instanceof WaitView);
	}
}
