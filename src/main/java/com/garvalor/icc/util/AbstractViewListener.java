/*
 * Empty click and touch handlers for subclasses to override; onTouch returns false, leaving touch
 * events unconsumed.
 */
package com.garvalor.icc.util;

import android.view.MotionEvent;
import android.view.View;

public abstract class AbstractViewListener implements View.OnClickListener, View.OnTouchListener{

	@Override
	public void onClick(View v) {
	}

	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

}
