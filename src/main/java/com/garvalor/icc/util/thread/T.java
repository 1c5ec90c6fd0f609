/*
 * Stopwatch that records a begin time at construction or restart and reports elapsed milliseconds,
 * either up to a recorded stop time or up to now. An endTime of 0 means not stopped. stopTime
 * therefore stops the watch on its first call, and later calls return the same value until
 * restart. toString and print use nowTime, not the stopped value.
 */
package com.garvalor.icc.util.thread;

import com.garvalor.icc.util.L;

/** 简易计时器 */
public class T {

    private long beginTime = 0;
    private long endTime = 0;
    /**
     * The default name is the creation time in milliseconds, which is also what the no-argument
     * constructor passes.
     */
    private Object name = System.currentTimeMillis();

    /** 创建一个计时器 */
    public T(Object name) {
        this.name = name;
        this.restart();
    }

    /** 创建一个计时器 */
    public T() {
        this(System.currentTimeMillis());
    }

    /** 启动计时 */
    public synchronized void start() {
        this.restart();
    }

    /** 重新启动计时,不记录结束时间 */
    public synchronized void restart() {
        this.beginTime = System.currentTimeMillis();
        this.endTime = 0;
    }

    /** 结束计时 */
    public synchronized void stop() {
        this.endTime = System.currentTimeMillis();
    }

    /** 获取计时结果 (毫秒) : 以启动时间到停止时间为准 (start-stop) */
    public synchronized long stopTime() {
        // Example: begin 1000, not yet stopped, called at 1250: endTime becomes 1250 and it
        // returns 250. A second call at 1400 still returns 250.
        if (this.endTime == 0) {
            this.stop();
        }
        return this.endTime - this.beginTime;
    }

    /** 获取计时结果 (毫秒) : 以启动时间到现在时间为准 (start-now) */
    public synchronized long nowTime() {
        return System.currentTimeMillis() - this.beginTime;
    }

    /** 打印当前时间日志 */
    public void print() {
        L.info(this);
    }

    /** 打印当前时间日志,并启动新的计时器 */
    public void printAndRestart() {
        this.print();
        this.restart();
    }

    /** 返回一个格式化后字符串 [name: time] */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("[");
        sb.append(this.name);
        sb.append(": ");
        sb.append(this.nowTime());
        sb.append("]");
        return sb.toString();
    }

}
