/*
 * Button whose background follows its selected state. Both constructors apply the unselected
 * image, and every setSelected call applies the matching one. The subclass picks the resource
 * through getTabBackground, and 0 leaves the current background unchanged.
 */
package com.garvalor.icc.view.panel.tab;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 顶部选项按钮：选中与否换用不同的背景图，图片由子类给出。
 */
public abstract class AbstractTabButton extends Button {

	public AbstractTabButton(Context context) {
		super(context);
		// Runs during construction, before subclass fields are set, so getTabBackground must not
		// depend on them.
		updateBackground(false);
	}

	public AbstractTabButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		updateBackground(false);
	}

	/** 返回选中或未选中时的背景资源，0 表示不换 */
	protected abstract int getTabBackground(boolean selected);

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		updateBackground(selected);
	}

	private void updateBackground(boolean selected) {
		int res = getTabBackground(selected);
		if (res != 0) {
			setBackgroundResource(res);
		}
	}
}
