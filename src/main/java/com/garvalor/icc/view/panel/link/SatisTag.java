/*
 * A first-level satisfaction choice. It looks up its subId in the satisList of the SPK_SATIS
 * system property. If the matching entry has a subList, it posts a remote message with one
 * SatisLeave2Tag link per reason. Otherwise it sends the rating directly and may exit, the same
 * way SatisLeave2Tag does.
 */
package com.garvalor.icc.view.panel.link;

import android.view.View;

import com.garvalor.icc.ctrl.IccClient;
import com.garvalor.icc.model.vo.MessageObj;
import com.garvalor.icc.model.vo.SatisData;
import com.garvalor.icc.model.vo.SystemProp;
import com.garvalor.icc.model.vo.SystemPropKey;
import com.garvalor.icc.view.activity.ManActivity;
import com.garvalor.icc.view.activity.R;
import com.garvalor.icc.view.panel.ManView;

import org.json.JSONArray;
import org.json.JSONObject;

public class SatisTag extends LinkTag {
	/**
	 * Guards against repeated clicks on this tag instance.
	 */
	private boolean clicked = false;
	@Override
	public void onClick(View widget) {
		if (!clicked) {
			super.onClick(widget);
			clicked = true;
			String currentPk = this.getAttribute("subId");
			String chatId = this.getAttribute("chatId");
			SystemProp system = SystemProp.getInstance();
			JSONObject json = system.getSystemProp(SystemPropKey.SPK_SATIS);
			JSONArray satisList = json.optJSONArray("satisList");
			JSONObject s;
			JSONArray subAry =null; 
			// Stops at the first entry whose subId matches; if none matches, or that entry has no
			// subList, subAry stays null.
			for (int i = 0; i < satisList.length(); i ++) {
				s = satisList.optJSONObject(i);
				if (currentPk.equals(s.optString("subId"))) {
					subAry = s.optJSONArray("subList");
					break; 
				}
			}
			((ManView)parent).deleteMessage(view); //点击之后删除菜单 
			// With no reason list, the choice is final and is submitted right away.
			if (subAry == null) {
				ManActivity.doSatis = true; 
				SatisData sData = new SatisData();
				sData.satisPk = currentPk;
				sData.chatId = chatId;
				IccClient.getInstance().doSendSatis(sData);
				boolean needExit = Boolean.parseBoolean(getAttribute("needExit"));
				if(needExit){
					ManView manView = (ManView)parent;
					ManActivity activity =(ManActivity)manView.getContext();
					activity.exit();
				}
				return; 
			}
			String text = "请问您不满意的原因是什么呢:\n";
			for (int i = 0; i < subAry.length(); i ++) {
				s = subAry.optJSONObject(i);
				LinkTag tag = new SatisLeave2Tag();
				tag.name = s.optString("subName");
				tag.setAttribute("chatId", chatId);
				tag.setAttribute("subId", s.optString("subId"));
				// Passes needExit down so the chosen reason, not this tag, decides whether the
				// activity exits.
				tag.setAttribute("needExit", getAttribute("needExit"));
				// Each option goes on its own line after ">> ", using the tag's string form.
				text += ">> " + tag + "\n";
			}
			MessageObj obj = new MessageObj();
			obj.addContentText(text);
			ManView manView =(ManView)parent;
			// Adds the reason menu as a remote message in the ManView parent.
			manView.addMessage(R.layout.icc_message_item_remote, obj, true, false);
		}
	}
}
