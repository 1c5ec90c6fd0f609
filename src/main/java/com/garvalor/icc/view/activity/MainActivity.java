/*
 * Shows the icc_activity_wait layout when created and does nothing else.
 */
package com.garvalor.icc.view.activity;

import android.app.Activity;
import android.os.Bundle;

// 启动时显示等待页面
public class MainActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.icc_activity_wait);
	}
}
