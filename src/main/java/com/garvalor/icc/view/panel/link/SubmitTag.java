/*
 * On click, shows the submit attribute as a local message in the RobotView parent, then sends the
 * same text as a robot request. It does only the base click when the attribute is empty.
 */
package com.garvalor.icc.view.panel.link;

import android.view.View;

import com.garvalor.icc.ctrl.IccClient;
import com.garvalor.icc.model.vo.MessageObj;
import com.garvalor.icc.view.activity.R;
import com.garvalor.icc.view.panel.RobotView;

public class SubmitTag extends LinkTag {
	@Override
	public void onClick(View widget) {
		super.onClick(widget);
		String msg = getAttribute("submit"); 
		if (msg != null && msg.length() > 0) {
			MessageObj obj = new MessageObj(); 
			// Goes through addContentAndFace, unlike the plain addContentText used for
			// satisfaction menus.
			obj.addContentAndFace(msg);
			((RobotView)parent).addMessage(R.layout.icc_message_item_local, obj, true);
			IccClient.getInstance().doSendRobotRequest(msg);
		}
	}
}
