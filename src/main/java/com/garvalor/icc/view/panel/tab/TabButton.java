/*
 * Picks the robot, agent or leave-word tab images from the button's view id, with a separate image
 * for the selected state. Any other id returns 0, so the background is left alone.
 */
package com.garvalor.icc.view.panel.tab;

import android.content.Context;
import android.util.AttributeSet;

import com.garvalor.icc.view.activity.R;

/**
 * 机器人 / 人工 / 留言三个选项按钮，按自身 id 取背景图。
 */
public class TabButton extends AbstractTabButton {

	public TabButton(Context context) {
		super(context);
	}

	public TabButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected int getTabBackground(boolean selected) {
		// When built from a layout, the View constructor has already set the id, so the unselected
		// image applies at construction. When built in code, the id is unset at that point, and no
		// image is applied until setSelected.
		int id = getId();
		if (id == R.id.message_guide_chooser_robot) {
			return selected ? R.drawable.icc_robot_effect : R.drawable.icc_robot;
		} else if (id == R.id.message_guide_chooser_man) {
			return selected ? R.drawable.icc_service_effect : R.drawable.icc_service;
		} else if (id == R.id.message_guide_chooser_leaveword) {
			return selected ? R.drawable.icc_leaveword_effect : R.drawable.icc_leaveword;
		}
		return 0;
	}
}
