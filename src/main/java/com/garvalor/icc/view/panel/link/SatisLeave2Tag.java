/*
 * A second-level satisfaction option built by SatisTag. The first click removes the option menu,
 * sets ManActivity.doSatis and sends a SatisData built from subId and chatId. It exits the
 * activity when needExit is "true".
 */
package com.garvalor.icc.view.panel.link;

import android.view.View;

import com.garvalor.icc.ctrl.IccClient;
import com.garvalor.icc.model.vo.SatisData;
import com.garvalor.icc.view.activity.ManActivity;
import com.garvalor.icc.view.panel.ManView;

public class SatisLeave2Tag extends LinkTag {
	/**
	 * Makes later clicks on the same tag do nothing, so the rating is sent once.
	 */
	private boolean clicked = false;
	@Override
	public void onClick(View widget) {
		if (!clicked) {
			super.onClick(widget);
			((ManView)parent).deleteMessage(view); //点击之后删除菜单 
			clicked = true;
			ManActivity.doSatis = true; 
			String currentPk = this.getAttribute("subId");
			String chatId = this.getAttribute("chatId");
			SatisData sData = new SatisData();
			sData.satisPk = currentPk;
			sData.chatId = chatId;
			IccClient.getInstance().doSendSatis(sData);
			// parseBoolean gives false for null or any text other than "true" in any letter case.
			boolean needExit = Boolean.parseBoolean(getAttribute("needExit"));
			if(needExit){
				ManView manView = (ManView)parent;
				ManActivity activity =(ManActivity)manView.getContext();
				activity.exit();
			}
		}
	}
}
