/*
 * ViewPager whose height follows its content and the number of queued devices, capped at three
 * title heights. It ignores touch, so pages change only from code. Both constructors use
 * reflection to replace the private mScroller with a scroller that always runs for 700 ms; if the
 * field cannot be reached, the default scroller stays. onMeasure measures the children without a
 * height limit, adds space for the device count, then passes the capped height as an exact spec.
 */
package com.hpplay.link;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.hpplay.resources.ResourceIds;
import com.hpplay.util.AppManager;

import java.lang.reflect.Field;

public class HpplayWrapContentHeightViewPager extends ViewPager {
    private int maxHeight;
    private Context context;

    public HpplayWrapContentHeightViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Cap used by onMeasure: three title heights, in pixels.
        maxHeight = (int) (3 * context.getResources().getDimension(ResourceIds.DimenIds.layout_title_height_51dp));
        try {
            // Swap in a scroller with a fixed scroll duration
            Field mScroller;
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            Interpolator sInterpolator = new AccelerateDecelerateInterpolator();
            FixedDurationScroller scroller = new FixedDurationScroller(
                    context, sInterpolator);
            // Any reflection failure is swallowed, which leaves the default scroller and its
            // durations in place.
            mScroller.set(this, scroller);
        } catch (NoSuchFieldException e) {
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        }

    }


    public HpplayWrapContentHeightViewPager(Context context) {
        super(context);
        this.context = context;
        try {
            // Swap in a scroller with a fixed scroll duration
            Field mScroller;
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            Interpolator sInterpolator = new AccelerateDecelerateInterpolator();
            FixedDurationScroller scroller = new FixedDurationScroller(
                    context, sInterpolator);
            mScroller.set(this, scroller);
        } catch (NoSuchFieldException e) {
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        }
        maxHeight = (int) (3 * this.context.getResources().getDimension(ResourceIds.DimenIds.layout_title_height_51dp));
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = AppManager.getInstance().getQueue().size();
        int height = 0;
        // Each child gets an unspecified height so it reports its natural height, and these
        // heights are summed.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            height += child.getMeasuredHeight();
        }
        // Grow with the device count, capped at three title heights
        if (size == 2) {
            float titleHeight = context.getResources().getDimension(ResourceIds.DimenIds.layout_title_height_51dp);
            // The compound assignment truncates the float sum back to int. Example: children total
            // 150 px, the title is 102 px and there are 3 devices, so 150 + 204 = 354, which the
            // cap then cuts to 306.
            height += titleHeight;
        } else if (size >= 3) {
            float titleHeight = context.getResources().getDimension(ResourceIds.DimenIds.layout_title_height_51dp);
            height += 2 * titleHeight;
        }


        int maxHeight1 = maxHeight;
        // The height never exceeds maxHeight; zero or one device adds no extra space.
        if (height > maxHeight1) {
            height = maxHeight1;
        }
        int heightMeasureSpec1 = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec1);
    }


    /**
     * Scroller that ignores any requested duration and always uses 700 ms.
     */
    class FixedDurationScroller extends Scroller {
        private int duration = 700;

        public FixedDurationScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }


        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, this.duration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, duration);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false from both touch hooks means swipes are never consumed or intercepted.
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }
}
