/*
 * Wraps a java.util.Timer for a repeating task. start replaces any running timer, and startTime
 * doubles as the running flag, with -1 meaning stopped.
 */
package com.garvalor.icc.util;

import java.util.Timer;
import java.util.TimerTask;

public class UFTimer {
	Timer heartBeatTimer = null;
	private long startTime = -1;
	
	public void start(TimerTask task,long delay,long period){
		// Cancels the old Timer first so only one schedule runs at a time.
		stop();
		startTime = System.currentTimeMillis();
		heartBeatTimer = new Timer();
		heartBeatTimer.schedule(task, delay, period);
	}
	
	public void stop(){
		startTime = -1;
		if(heartBeatTimer!=null){
			heartBeatTimer.cancel();
			heartBeatTimer = null;
		}
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
	
	public boolean isRunning(){
		return startTime >=0;
	}
}
