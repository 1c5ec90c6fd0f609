/*
 * Runnable that passes one stored command to its handler's onCmd and prints, rather than rethrows,
 * any exception.
 */
package com.garvalor.icc.ctrl;

import com.garvalor.icc.model.net.JMsg;

public class AndroidViewTask implements Runnable {

	JMsg cmd = null;
	ICmdHandler handler;

	public AndroidViewTask(ICmdHandler handler, JMsg cmd) {
		this.cmd = cmd;
		this.handler = handler;
	}

	public void run() {
		try {
			handler.onCmd(cmd);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
