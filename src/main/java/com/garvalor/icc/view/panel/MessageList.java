/*
 * Scrolls the message rows of a chat screen and keeps the view in place as rows are added or
 * removed. Rows live in the message_list_list layout. addMessageItem either appends a row and
 * scrolls to the end, or inserts it at an index and scrolls just past it. A touch down also hides
 * the soft keyboard and calls the activity's hideUpDown.
 */
package com.garvalor.icc.view.panel;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.garvalor.icc.view.activity.ManActivity;
import com.garvalor.icc.view.activity.R;
import com.garvalor.icc.view.activity.RobotActivity;

public class MessageList extends ScrollView {
	
	int mLastY; 
    Context context;
    
	public MessageList(Context context) {
		super(context);

        initLoadMore(context);
	}

    public MessageList(Context context, AttributeSet attrs) {
        super(context, attrs);

        initLoadMore(context);
    }

    public MessageList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initLoadMore(context);
    }
    
    public void initLoadMore(Context context) {
        this.context = context;
    }

	public void smoothScroll() {
		final LinearLayout messageLinearlayout 
			= (LinearLayout) findViewById(R.id.message_linearlayout);
		
		// Posted so the heights include the rows just added. Content 1500 px tall in an 800 px
		// view scrolls to 700; content shorter than the view scrolls to the top.
		post(new Runnable() {
			
			@Override
			public void run() {
				int off = messageLinearlayout.getMeasuredHeight() - getHeight();
				
				if(off > 0) {
					smoothScrollTo(0, off);
				}
				else 
					smoothScrollTo(0, 0);
			}
		});
	}

    public void smoothScroll(final int position) {
        final LinearLayout list = (LinearLayout) findViewById(R.id.message_list_list);

        post(new Runnable() {

            @Override
            public void run() {
                int height = 0;

                // Rows 0 through position are summed, so the viewport top lands just below that
                // row: rows of 100, 80 and 120 px with position 2 scroll to 300.
                for (int i = 0; i < position+1; ++i) {
                    View view = list.getChildAt(i);
                    height += view.getMeasuredHeight();
                }

                smoothScrollTo(0, height);
            }
        });
    }

    public void addMessageItem(MessageItem item, int position) {
        LinearLayout list = (LinearLayout) findViewById(R.id.message_list_list);

        // -1 means append at the bottom.
        if (position == -1) {
            list.addView(item);
            smoothScroll();
        }
        else {
            list.addView(item, position);
            smoothScroll(position);
        }
    }
    
    @Override  
    public boolean onTouchEvent(MotionEvent ev){  
        if(ev.getAction() == MotionEvent.ACTION_DOWN){
        	try{
                InputMethodManager imm =
                        (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        // If the context is not an Activity or nothing has focus, the exception is
                        // caught and the hideUpDown step still runs.
                        imm.hideSoftInputFromWindow(((Activity)context)
                        		.getCurrentFocus().getWindowToken(), 0);  
            }catch(Exception e)
            {e.printStackTrace();}
        	
        	// Other contexts skip this step.
        	if(context instanceof ManActivity){
        		((ManActivity)context).hideUpDown();
        	}else if(context instanceof RobotActivity){
        		((RobotActivity)context).hideUpDown();
        	}
        }
        // The event is still passed on so scrolling keeps working.
        return super.onTouchEvent(ev);
    } 

    public void deleteAllMessage(){
    	LinearLayout list = (LinearLayout) findViewById(R.id.message_list_list);
    	list.removeAllViews();
    	// Rescrolls so the emptied list is shown from the top.
    	smoothScroll();
    }
    
    public void deleteMessage(View v){
    	LinearLayout list = (LinearLayout) findViewById(R.id.message_list_list);
    	// No scroll is done here, so the remaining rows stay where they are.
    	list.removeView(v);
    }
}
