/*
 * Tracks the start time of each running job by integer ID so that a monitor can poll for jobs that
 * have run at least the timeout. notifyStart records a node, notifyFinish removes it, and
 * getTimeout scans the current nodes. All three synchronize on the instance, so different threads
 * can call them.
 */
package com.garvalor.icc.util.thread;

import java.util.ArrayList;
import java.util.HashMap;

/** 任务超时控制 (要保证相同的 ID，在前面的先结束后，后边的才开始使用) */
public class JobTimer {
	
	/**
	 * Starting an ID that is already present replaces the earlier node, so the earlier run is no
	 * longer tracked.
	 */
	private HashMap<Integer, TNode> map = new HashMap<Integer, TNode>();
	private long timeout = 5000;
	
	/** 构造方法 @param timeout:超时控制的毫秒数 */
	public JobTimer(long timeout) {
		this.timeout = timeout;
	}
	/** 通知一个任务开始执行 @param jobId:任务ID  @param jobInfo:任务信息 */
	public synchronized void notifyStart(int jobId, String jobInfo) {
		map.put(jobId, new TNode(jobInfo));
	}
	/** 通知一个任务已经完成 @param jobId:任务ID */
	public synchronized void notifyFinish(int jobId) {
		map.remove(jobId);
	}
	/** 获取超时的任务节点 (有可能概率重复) @return TNode[] */
	public synchronized TNode[] getTimeout() {
		TNode[] ns = map.values().toArray(new TNode[0]);
		ArrayList<TNode> arr = new ArrayList<TNode>();
		long now = System.currentTimeMillis();
		for(int i=0; i<ns.length; i++) {
			// Example: with timeout 5000, a node started at 1000 and checked at 6000 gives 5000 >=
			// 5000, so it counts as timed out. Nodes stay in the map, so later polls return it
			// again until notifyFinish.
			if((now - ns[i].time) >= timeout) {
				arr.add(ns[i]);
			}
		}
		return arr.toArray(new TNode[0]);
	}

	/** 超时任务节点 */
	public class TNode {
		String jobInfo;
		long time;
		public TNode(String info) {
			this.jobInfo = info;
			this.time = System.currentTimeMillis();
		}
		public String getJobInfo() {
			return jobInfo;
		}
	}
}
