/*
 * Runs submitted Runnables on a fixed set of worker threads that share one bounded RunPipe queue.
 * execute pushes into the queue and blocks while it is full. Each worker loops, popping with a 500
 * ms limit so it can notice a stop request. Tasks only run after startService. startService first
 * stops any existing workers, so a second call replaces the threads rather than adding more.
 */
package com.garvalor.icc.util.thread;

/** 本地线程缓存池 (简) */
public class RunCache {

	private Runner[] workers = null;
	private RunPipe<Runnable> tasks = null;
	
	/** 创建线程缓存池 : 以threadCount为线程数量创建多个线程进行池化管理 */
	public RunCache(int threadCount, int cacheSize, int timeout) {
		workers = new Runner[threadCount];
		tasks = new RunPipe<Runnable>(cacheSize);
	}
	/** 创建线程缓存池 : 用 1 个线程, 缓存大小 10 */
	public RunCache() {
		this(1, 10, Integer.MAX_VALUE);
	}
	/** 创建线程缓存池 : 用 threadCount 个线程, 缓存大小 cacheSize */
	public RunCache(int threadCount, int cacheSize) {
		this(threadCount, cacheSize, Integer.MAX_VALUE);
	}

	/** 启动服务 */
	public boolean startService() {
		stopService();
		for(int i=0; i<workers.length; i++) {
			workers[i] = new Runner();
			workers[i].start();
		}
		return true;
	}
	/** 关闭服务 */
	public boolean stopService() {
		for(int i=0; i<workers.length; i++) {
			if(workers[i] != null) {
				workers[i].stopRunner();
				workers[i] = null;
			}
		}
		return true;
	}
	/** 执行一个线程, 返回当前等待的任务队列大小,用于控制超过阀值后的逻辑处理 */
	public int execute(Runnable task) {
		// push with no limit waits until the queue has room. The returned size is read afterwards
		// without a lock, so it may already include or miss other threads' changes.
		tasks.push(task);
		return tasks.size();
	}
	/** 返回当前等待的任务队列大小 */
	public int getWaitCount() {
		return tasks.size();
	}
	/** 尝试清除已缓存的任务 */
	public void clearCache() {
		tasks.clear();
	}
	/** 线程封装 */
	private class Runner extends Thread {
		volatile boolean runFlag = true;
		@Override
		public void run() {
			while(runFlag) {
				// The 500 ms pop limit makes the loop recheck runFlag at least that often.
				// stopRunner does not interrupt, so a worker finishes its current task before it
				// exits.
				Runnable task = tasks.pop(500);
				if(task != null) {
					try {
						task.run();
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
			}
		}
		public void stopRunner() {
			runFlag = false;
		}
	}
}
