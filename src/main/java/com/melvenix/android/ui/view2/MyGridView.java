/*
 * A GridView that measures to the full height of all its rows and drops move events, so it shows
 * every item and does not scroll by itself.
 */
package com.melvenix.android.ui.view2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

public class MyGridView extends GridView{
    public MyGridView(Context context) {
        super(context);
    }

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 吞掉滑动事件，GridView自身不滚动
		switch (ev.getAction()){
			// Returning true without dispatching keeps moves from the grid and its children; other
			// actions still go through normal dispatch.
			case MotionEvent.ACTION_MOVE:
				return true;
			default:
				return super.dispatchTouchEvent(ev);
		}
	}

	@Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {  
        // 以最大高度测量，显示全部子项
        int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);  
        // Integer.MAX_VALUE >> 2 fits in the size bits of a MeasureSpec, whose top bits hold the
        // mode; under AT_MOST the GridView reports the height of all its rows.
        super.onMeasure(widthMeasureSpec, expandSpec);  
  
    }  
}
