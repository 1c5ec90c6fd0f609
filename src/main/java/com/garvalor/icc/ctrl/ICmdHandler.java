/*
 * Handler contract: getDealCmdID lists the command IDs handled, and onCmd receives a command and
 * may throw.
 */
package com.garvalor.icc.ctrl;

import com.garvalor.icc.model.net.JMsg;
import com.garvalor.icc.model.net.Protocol;

public abstract interface ICmdHandler extends Protocol {

	public String[] getDealCmdID();

	public void onCmd(JMsg cmd) throws Exception;

}
