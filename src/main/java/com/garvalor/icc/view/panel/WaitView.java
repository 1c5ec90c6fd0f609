/*
 * A RelativeLayout that keeps its Context. initListener finds a MessageGuide child by id and
 * enables its exit button, so it must be called after the children are inflated. The attach and
 * detach overrides only call super.
 */
package com.garvalor.icc.view.panel;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.garvalor.icc.util.UFTimer;
import com.garvalor.icc.view.activity.R;

public class WaitView extends RelativeLayout {
	UFTimer timer =  new UFTimer();
	Handler handler = new Handler();
	Context context;
	public WaitView(Context context) {
		super(context);
		this.context = context;
	}
	public WaitView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	public WaitView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}
	public void initListener() {
		// Throws NullPointerException if no child has the id message_guide.
		MessageGuide guide = ((MessageGuide)findViewById(R.id.message_guide));
		guide.setExitBtnEnabled(true);
	}
		
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}
	
}
