/*
 * A ViewPager whose paging can be switched off: while noScroll is true it neither intercepts nor
 * handles touches, so child views such as EmojiGridView get the whole gesture.
 */
package com.melvenix.android.ui.view2;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class EmojiViewPager extends ViewPager {
    public EmojiViewPager(Context context) {
        super(context);
    }

    public EmojiViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private boolean noScroll=false;
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false here never steals the gesture from a child while paging is off.
        if(noScroll){
            return false;
        }else{
            return super.onInterceptTouchEvent(ev);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false also leaves any touch that reaches the pager unhandled, so it cannot
        // drag pages.
        if(noScroll){
            return false;
        }else{
            return super.onTouchEvent(ev);
        }
    }


    /**
     * 设置是否可以左右滑动，true为不可以
     * @param noScroll
     */

    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }
}
