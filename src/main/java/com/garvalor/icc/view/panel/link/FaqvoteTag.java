/*
 * On click, sends the faqvote attribute as a robot request and removes the clicked message from
 * the RobotView parent; an empty attribute does only the base click.
 */
package com.garvalor.icc.view.panel.link;

import android.view.View;

import com.garvalor.icc.ctrl.IccClient;
import com.garvalor.icc.view.panel.RobotView;

public class FaqvoteTag extends LinkTag {
	@Override
	public void onClick(View widget) {
		super.onClick(widget);
		String msg = getAttribute("faqvote"); 
		if (msg != null && msg.length() > 0) {
			IccClient.getInstance().doSendRobotRequest(msg);
			((RobotView)parent).deleteMessage(view);
		}
	}
}
