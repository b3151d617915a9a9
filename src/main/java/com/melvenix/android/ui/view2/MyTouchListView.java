/*
 * A ListView that shows every touch event to a replaceable OnTouchListener before normal dispatch;
 * by default the listener hands events to ActionMenuHelper.onTouch.
 */
package com.melvenix.android.ui.view2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.melvenix.android.dailog.ActionMenuHelper;

public class MyTouchListView extends ListView {
    /**
     * Default listener; setMyTouchEvent replaces it, and passing null turns the forwarding off.
     */
    private OnTouchListener touchListener = new OnTouchListener() {
    	
    	@Override
    	public boolean onTouch(View v, MotionEvent event) {
    		return  ActionMenuHelper.onTouch(v, event);
    	}
    };
    
    public MyTouchListView(Context context) {
        super(context);
    }

    public MyTouchListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyTouchListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if(touchListener!=null){
			// The listener's return value is ignored, so it observes events without consuming
			// them, and the list always handles each event as well.
			touchListener.onTouch(this, ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {  
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  
    }
	
	public void setMyTouchEvent(OnTouchListener listener){
		touchListener = listener;
	}
}
