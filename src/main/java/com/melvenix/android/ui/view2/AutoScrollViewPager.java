/*
 * Turns a ViewPager into a carousel that advances on its own: a Handler message with what 0 fires
 * after a delay, calls scrollToNext, and posts itself again, and scheduleNext keeps only one such
 * message pending. When reflection succeeds, the pager's internal scroller is replaced by a
 * ScaledScroller. Its scale factor is switched to the auto factor only for the automatic page
 * change and back to the swipe factor afterwards. dispatchTouchEvent pauses the timer on
 * touch-down and resumes it on lift, and in the border modes decides whether the parent may take
 * drags at the first and last page. startAutoScroll begins the cycle and stopAutoScroll removes
 * the pending message.
 */
package com.melvenix.android.ui.view2;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

/**
 * ViewPager which can auto scroll.
 */
public class AutoScrollViewPager extends ViewPager {

    /**
     * Holds the pager only weakly, so a message still queued after the view is dropped does
     * nothing once the pager has been collected.
     */
    private static class PagerHandler extends Handler {

        private final WeakReference<AutoScrollViewPager> pagerRef;

        public PagerHandler(AutoScrollViewPager pager) {
            pagerRef = new WeakReference<AutoScrollViewPager>(pager);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 0:
                AutoScrollViewPager pager = pagerRef.get();
                if (pager != null) {
                    // The factor is swapped around scrollToNext so only this automatic change uses
                    // autoScrollDurationFactor, while user swipes keep swipeScrollDurationFactor.
                    if (pager.autoScroller != null)
                        pager.autoScroller.setScaleFactor(pager.autoScrollDurationFactor);
                    pager.scrollToNext();
                    if (pager.autoScroller != null)
                        pager.autoScroller.setScaleFactor(pager.swipeScrollDurationFactor);
                    // The next tick waits for the interval plus the scroller's duration as it
                    // reads after the factor is reset; with interval 1500 and a duration of 400
                    // the next message fires after 1900 ms.
                    pager.scheduleNext(pager.interval
                            + (pager.autoScroller == null ? 0 : pager.autoScroller.getDuration()));
                }
                break;
            }
        }
    }

    /**
     * Any value other than DIRECTION_BACKWARD makes scrollToNext move forward.
     */
    public static final int DIRECTION_FORWARD = 1;
    public static final int DIRECTION_BACKWARD = 0;

    /**
     * Only CYCLE and TO_PARENT change touch handling in dispatchTouchEvent; with NONE the parent
     * is always disallowed from intercepting.
     */
    public static final int SLIDE_BORDER_MODE_NONE = 0;
    public static final int SLIDE_BORDER_MODE_CYCLE = 1;
    public static final int SLIDE_BORDER_MODE_TO_PARENT = 2;

    /** 轮播滚动的时间间隔 */
    private long interval = 1500;
    private int direction = DIRECTION_FORWARD;
    private boolean cycle = true;
    private boolean stopScrollWhenTouch = true;
    private int slideBorderMode = SLIDE_BORDER_MODE_NONE;
    private boolean borderAnimation = true;
    /**
     * Scale applied to the scroller while the handler performs an automatic page change.
     */
    private double autoScrollDurationFactor = 1.0;
    /**
     * Scale put back on the scroller after each automatic change, so it governs swipes and other
     * page changes.
     */
    private double swipeScrollDurationFactor = 1.0;

    private Handler handler;
    private boolean autoScrolling = false;
    /**
     * Set when a touch-down paused a running auto scroll, so the matching lift restarts it; a
     * touch while stopped leaves it false and the lift changes nothing.
     */
    private boolean resumeAfterTouch = false;

    /**
     * touchX is the latest event x and downX the x of the last touch-down; comparing them gives
     * the drag direction at the border pages.
     */
    private float touchX = 0f, downX = 0f;
    private ScaledScroller autoScroller = null;

    public AutoScrollViewPager(Context paramContext) {
        super(paramContext);
        init();
    }

    public AutoScrollViewPager(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
        init();
    }

    @SuppressWarnings("unchecked")
    private void initScroller() {
        try {
            // Reads ViewPager's private fields by name; if either is absent the exception is
            // printed and autoScroller stays null, and each use of it then falls back to the stock
            // scroller and a zero duration.
            Field defaultScroller = ViewPager.class.getDeclaredField("mScroller");
            defaultScroller.setAccessible(true);

            Field defaultInterPolator = ViewPager.class.getDeclaredField("sInterpolator");
            defaultInterPolator.setAccessible(true);

            // The new scroller reuses ViewPager's own interpolator so its curve matches the stock
            // one.
            autoScroller = new ScaledScroller(getContext(), (Interpolator) defaultInterPolator.get(null));
            defaultScroller.set(this, autoScroller);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removing pending what-0 messages first keeps a single timer, so repeated starts or touches
     * never stack extra ticks.
     */
    private void scheduleNext(long delay) {
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, delay);
    }

    private void init() {
        handler = new PagerHandler(this);
        initScroller();
    }

    public void startAutoScroll() {
        autoScrolling = true;
        // The first delay divides out the auto factor and applies the swipe factor to the current
        // duration; interval 1500, duration 600, auto factor 2 and swipe factor 1 give 1500 + 600
        // / 2 * 1 = 1800 ms.
        scheduleNext((long) (interval + (autoScroller == null ? 0
                : autoScroller.getDuration() / autoScrollDurationFactor * swipeScrollDurationFactor)));
    }

    public void stopAutoScroll() {
        autoScrolling = false;
        // Only clears the pending tick; a page animation already under way still finishes.
        handler.removeMessages(0);
    }

    public void scrollToNext() {
        PagerAdapter pagerAdapter = getAdapter();
        int position = getCurrentItem();

        // Nothing happens without an adapter or with fewer than two pages.
        if (pagerAdapter == null)
            return;
        int size = pagerAdapter.getCount();
        if (size <= 1)
            return;
        // At the ends the step only wraps when cycle is set: forward from page 4 of 5 gives 5,
        // equal to size, so the pager jumps to page 0 using borderAnimation; with cycle off it
        // stays put.
        int newPosition = direction == DIRECTION_BACKWARD ? position - 1 : position + 1;
        if (newPosition < 0) {
            if (cycle) {
                setCurrentItem(size - 1, borderAnimation);
            }
        } else if (newPosition == size) {
            if (cycle) {
                setCurrentItem(0, borderAnimation);
            }
        } else {
            setCurrentItem(newPosition, true);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = MotionEventCompat.getActionMasked(ev);
        if (stopScrollWhenTouch) {
            // A touch-down pauses the timer only if it was running and remembers that, so the lift
            // can resume it with a fresh full delay; only ACTION_UP resumes here.
            if ((action == MotionEvent.ACTION_DOWN) && autoScrolling) {
                resumeAfterTouch = true;
                stopAutoScroll();
            } else if (ev.getAction() == MotionEvent.ACTION_UP && resumeAfterTouch) {
                resumeAfterTouch = false;
                startAutoScroll();
            }
        }
        if (slideBorderMode == SLIDE_BORDER_MODE_CYCLE || slideBorderMode == SLIDE_BORDER_MODE_TO_PARENT) {
            touchX = ev.getX();
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                downX = touchX;
            }
            int currentItem = getCurrentItem();
            PagerAdapter adapter = getAdapter();
            int pageCount = adapter == null ? 0 : adapter.getCount();
            // True at the first page when the finger has not moved left of its down point, or at
            // the last page when it has not moved right, that is, when dragging past an end.
            if ((currentItem == 0 && downX <= touchX) || (currentItem == pageCount - 1 && downX >= touchX)) {
                if (slideBorderMode == SLIDE_BORDER_MODE_TO_PARENT) {
                    // Lets the parent intercept so a drag past the end can go to an enclosing
                    // scrolling view.
                    getParent().requestDisallowInterceptTouchEvent(false);
                } else {
                    if (pageCount > 1) {
                        // Jumps to the opposite end: with 4 pages, page 0 goes to 3 and page 3
                        // goes to 0.
                        setCurrentItem(pageCount - currentItem - 1, borderAnimation);
                    }
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return super.dispatchTouchEvent(ev);
            }
        }
        // Away from the borders the pager keeps the gesture for itself.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(ev);
    }

    public int getDirection() {
        // Any stored value other than DIRECTION_BACKWARD reads back as DIRECTION_FORWARD.
        return (this.direction == DIRECTION_BACKWARD ? 0 : 1);
    }

    public long getInterval() {
        return interval;
    }

    public int getSlideBorderMode() {
        return slideBorderMode;
    }

    /**
     * Takes effect at the next automatic page change and does not alter a tick already scheduled.
     */
    public void setAutoScrollDurationFactor(double scrollFactor) {
        this.autoScrollDurationFactor = scrollFactor;
    }

    public void setBorderAnimation(boolean animation) {
        this.borderAnimation = animation;
    }

    /**
     * If set to true, the auto scroll will cycle. By default, auto
     * scroll cycle.
     * 
     * @param flag
     *            true, the pager will scroll in cycle
     */
    public void setCycle(boolean flag) {
        this.cycle = flag;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    /**
     * The new interval applies from the next scheduled tick.
     */
    public void setInterval(long firstInterval) {
        this.interval = firstInterval;
    }

    public void setSlideBorderMode(int slideBorderMode) {
        this.slideBorderMode = slideBorderMode;
    }

    public void setStopScrollWhenTouch(boolean stopScrollWhenTouch) {
        this.stopScrollWhenTouch = stopScrollWhenTouch;
    }
    
    public void setSwipeScrollDurationFactor(double scrollFactor) {
        this.swipeScrollDurationFactor = scrollFactor;
    }

}
