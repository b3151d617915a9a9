/*
 * Extends ViewPager so that it turns pages on a timer, driven by a Handler that uses two message
 * codes. Code 0 is the timer tick and code 1 performs the page change. startAutoScroll queues the
 * first tick. Each tick switches the scroller to the auto factor, calls performScroll (which
 * notifies the callback and posts code 1), restores the swipe factor and queues the next tick.
 * When stopScrollWhenTouch is set, touches pause and resume the timer; the slide-border modes
 * decide what happens when the user drags past either end. The scroller is swapped in through
 * reflection on ViewPager's private fields, and the callback must be set before auto scroll or
 * border handling runs.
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
 * 继承ViewPager的自动轮播页面 <br>
 * 属性支持:<br>
 * - {@code interval} 轮播一个下一个页面的时间间隔，单位是毫秒，默认时间为1500毫秒<br>
 * - {@code stopScrollWhenTouch} 在手指触屏时是否停止自动轮播, 默认为{@code true}使轮播停止<br>
 * - {@code borderAnimation} 负责当轮播到最后一页自动自动滑动到首页时，是否有从尾页滑动到首页的滑动动画，默认动画<br>
 * - {@code slideBorderMode} 手动滑动到第一页或最后一页时，是否请求父元素截获事件，以便于响应父元素的手势事件，默认不打开<br>
 * - {@code direction} 轮播方向，可以从前向后或从后向前<br>
 * - {@code cycle} 轮播效果是否为循环，默认是<br>
 * - {@code swipeScrollDurationFactor} 手动滑动页面的速度因子<br>
 * - {@code autoScrollDurationFactor} 轮播速度因子<br>
 * 
 */
public class AlphaAutoScrollViewPager extends ViewPager {

    /**
     * Called before every automatic move and whenever a drag goes past an end in slide-border
     * modes 1 and 2.
     */
    public interface AutoScrollCallback {

        public void onAutoScroll();
    }

    private static class ScrollHandler extends Handler {

        /**
         * A weak reference, so that queued messages do not keep the view reachable; a tick whose
         * pager has been collected does nothing.
         */
        private final WeakReference<AlphaAutoScrollViewPager> pagerRef;

        public ScrollHandler(AlphaAutoScrollViewPager pager) {
            pagerRef = new WeakReference<AlphaAutoScrollViewPager>(pager);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0: {
                    AlphaAutoScrollViewPager pager = pagerRef.get();
                    if (pager != null) {
                        pager.scroller.setScaleFactor(pager.autoScrollDurationFactor);
                        pager.performScroll();
                        pager.scroller.setScaleFactor(pager.swipeScrollDurationFactor);
                        // The next tick waits for the interval plus the scroll duration; for
                        // example, an interval of 1500 and a duration of 600 give 2100 ms.
                        pager.scheduleNext(pager.interval + pager.scroller.getDuration());
                    }
                }
                    break;
                // Code 1 does the page change, choosing the next index from direction, itemCount
                // and cycle.
                case 1: {
                    AlphaAutoScrollViewPager pager = pagerRef.get();
                    PagerAdapter adapter = pager.getAdapter();
                    int index = pager.getCurrentItem();

                    if (adapter != null) {
                        int itemCount = adapter.getCount();
                        // 只有一页的话, 不进行轮播
                        if (itemCount <= 1) {
                            break;
                        }

                        // Direction 0 steps backward and any other value steps forward. Example:
                        // with 3 pages, index 2 and direction 1, nextIndex is 3, which equals
                        // itemCount, so the pager wraps to 0, or stays put if cycle is false.
                        int nextIndex = (pager.direction == 0) ? index - 1 : index + 1;
                        if (nextIndex < 0) {
                            if (pager.cycle) {
                                pager.setCurrentItem(itemCount - 1, pager.borderAnimation);
                            }
                        } else if (nextIndex == itemCount) {
                            if (pager.cycle) {
                                pager.setCurrentItem(0, pager.borderAnimation);
                            }
                        } else {
                            pager.setCurrentItem(nextIndex, true);
                        }
                    }
                }
                    break;
            }
        }
    }

    /**
     * 轮播方向 0 从后向前 1 从前向后
     */
    private int direction = 1;

    /**
     * Whether auto scroll wraps from one end to the other; when false, ticks continue but the
     * pager stops at the end.
     */
    private boolean cycle = true;

    /**
     * Whether a wrap animates; it also controls the mode 1 jump during a drag.
     */
    private boolean borderAnimation = true;

    // 轮播页面时间间隔
    private long interval = 1500;

    // 当手指触摸或拖动时是否停止轮播
    private boolean stopScrollWhenTouch = true;

    /**
     * 手动拖动到第一页或最后一页时的处理方式：0 - 不处理，1 - 禁止父元素截获事件并跳到另一端，2 - 允许父元素截获事件
     */
    private int slideBorderMode = 0;

    /**
     * Scale passed to the scroller while a tick runs; the swipe factor below is restored after
     * each tick.
     */
    private double autoScrollDurationFactor = 1.0;

    private double swipeScrollDurationFactor = 1.0;

    /**
     * True from startAutoScroll until stopAutoScroll; a touch pauses scrolling only while this is
     * true.
     */
    private boolean autoScrolling = false;

    // 标示轮播当前是否因手指触摸而暂停
    private boolean touchStarted = false;

    /**
     * touchX is the latest x and downX the x at ACTION_DOWN; comparing them gives the drag
     * direction at the ends.
     */
    private float touchX = 0, downX = 0;

    private Handler handler;

    private ScaledScroller scroller = null;

    private AutoScrollCallback callback;

    public AlphaAutoScrollViewPager(Context context) {
        super(context);
        init();
    }

    public AlphaAutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Replaces ViewPager's private mScroller with a ScaledScroller that uses the same static
     * interpolator, so scroll durations can be scaled. If reflection fails, the error is printed
     * and scroller stays null.
     */
    private void initScroller() {
        try {
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
            interpolatorField.setAccessible(true);

            scroller = new ScaledScroller(getContext(), (Interpolator) interpolatorField.get(null));
            scrollerField.set(this, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void scheduleNext(long delayTimeInMills) {
        // Clearing pending ticks first keeps at most one tick queued, so repeated start calls do
        // not add up.
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, delayTimeInMills);
    }

    private void init() {
        handler = new ScrollHandler(this);
        initScroller();
    }

    public void startAutoScroll() {
        autoScrolling = true;
        // The delay is interval + duration / autoFactor * swipeFactor; for example, 1500 + 800 /
        // 2.0 * 1.0 = 1900 ms.
        scheduleNext((long) (interval + (scroller.getDuration() / autoScrollDurationFactor)
                * swipeScrollDurationFactor));
    }

    public void stopAutoScroll() {
        autoScrolling = false;
        // Only ticks are removed; a code 1 message already queued still turns the page.
        handler.removeMessages(0);
    }

    public void performScroll() {
        callback.onAutoScroll();
        // Posting with zero delay runs the page change on a later pass of the handler, after the
        // callback has returned.
        handler.sendEmptyMessageDelayed(1, 0);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = MotionEventCompat.getActionMasked(ev);
        // touchStarted records that this touch paused scrolling, so ACTION_UP resumes only a
        // scroll that was paused by the touch.
        if (stopScrollWhenTouch) {
            if (action == MotionEvent.ACTION_DOWN && autoScrolling) {
                touchStarted = true;
                stopAutoScroll();
            } else if (ev.getAction() == MotionEvent.ACTION_UP && touchStarted) {
                touchStarted = false;
                startAutoScroll();
            }
        }

        if (slideBorderMode == 2 || slideBorderMode == 1) {
            touchX = ev.getX();
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                downX = touchX;
            }

            int currentItem = getCurrentItem();
            PagerAdapter adapter = getAdapter();
            int pageCount = adapter == null ? 0 : adapter.getCount();

            // 在第一页或最后一页上向边界外拖动时
            if ((currentItem == 0 && downX <= touchX) || (currentItem == pageCount - 1 && downX >= touchX)) {
                callback.onAutoScroll();
                // 模式2时允许父元素截获事件
                if (slideBorderMode == 2) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                } else {
                    if (pageCount > 1) {
                        // Mode 1 jumps to the mirror page: with 5 pages, page 0 goes to 4 and page
                        // 4 goes to 0.
                        setCurrentItem(pageCount - currentItem - 1, borderAnimation);
                    }
                    getParent().requestDisallowInterceptTouchEvent(true);
                }

                return super.dispatchTouchEvent(ev);
            }
        }
        // Outside border handling, the parent is always asked not to intercept, so this pager
        // keeps the drag.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * <ul>
     * Get Properties
     * </ul>
     */
    public int getDirection() {
        // Any non-zero value stored through setDirection is reported as 1.
        return (direction == 0 ? 0 : 1);
    }

    public long getInterval() {
        return interval;
    }

    public int getSlideBorderMode() {
        return slideBorderMode;
    }

    /**
     * <ul>
     * Set Properties
     * </ul>
     */
    public void setAutoScrollDurationFactor(double autoScrollDurationFactor) {
        this.autoScrollDurationFactor = autoScrollDurationFactor;
    }

    public void setBorderAnimation(boolean borderAnimation) {
        this.borderAnimation = borderAnimation;
    }

    public void setCallback(AutoScrollCallback callback) {
        this.callback = callback;
    }

    public void setCycle(boolean cycle) {
        this.cycle = cycle;
    }

    public void setDirection(int direction) {
        // Stores the raw value; 0 scrolls backward and any other value scrolls forward.
        this.direction = direction;
    }

    public void setInterval(long interval) {
        // Takes effect at the next scheduled tick; a tick already queued keeps its old delay.
        this.interval = interval;
    }

    public void setSlideBorderMode(int slideBorderMode) {
        this.slideBorderMode = slideBorderMode;
    }

    public void setStopScrollWhenTouch(boolean stopScrollWhenTouch) {
        this.stopScrollWhenTouch = stopScrollWhenTouch;
    }

    public void setSwipeScrollDurationFactor(double swipeScrollDurationFactor) {
        this.swipeScrollDurationFactor = swipeScrollDurationFactor;
    }
}
