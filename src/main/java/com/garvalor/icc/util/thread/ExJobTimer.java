/*
 * Unchecked exception that carries only a message string and adds no fields of its own.
 */
package com.garvalor.icc.util.thread;

/** 任务超时异常 */
public class ExJobTimer extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ExJobTimer(String info) {
		super(info);
	}
}
