/*
 * Turns horizontal drags on a target view into paging across pageSize pages, each pageWidth pixels
 * wide, and tracks currentPage plus a pixel offset within it. ACTION_MOVE rolls whole pages out of
 * the drag with clampOffset and reports the remainder through setAnimate. ACTION_UP chooses the
 * previous, next or same page and runs snapAnimator, which drives setAnimate through its animate
 * property. When the snap ends, offset is cleared, the page is clamped and the result is reported.
 * Listeners are only reached through messages posted to messageHandler. pageWidth stays 0 until
 * the posted measurement runs, and touches arrive only after attachTouchListener.
 */
package com.galvonex.guide;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Keep;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class GuideTouchHelper implements View.OnTouchListener {

    private static final String TAG = GuideTouchHelper.class.getSimpleName();


    private View targetView;
    /**
     * Stays 1 until setPageSize is called; with a single page, no move can change the page.
     */
    private int pageSize = 1;
    private int pageWidth;
    private float touchDownX;

    private int currentPage;
    private int targetPage;
    /**
     * Pixel shift of the current page: negative toward the next page, positive toward the previous
     * one.
     */
    private float offset;

    private List<PageOffsetListener> offsetListeners = new ArrayList<>();
    private List<PageChangeListener> pageChangeListeners = new ArrayList<>();
    private List<PageSelectListener> pageSelectListeners = new ArrayList<>();
    private boolean touchEnabled = true;

    private ObjectAnimator snapAnimator;

    /**
     * A no-argument Handler binds to the looper of the thread that creates the helper, so
     * listeners run there after the posting code returns. what 1 carries page changes, 2 carries
     * offsets and 3 carries selections.
     */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: {
                    TouchMessage m = (TouchMessage) msg.obj;
                    for (PageChangeListener l : pageChangeListeners) {
                        l.onPageChanged(m.animated, m.position);
                    }
                }
                break;

                case 2: {
                    OffsetMessage m = (OffsetMessage) msg.obj;
                    for (PageOffsetListener l : offsetListeners) {
                        l.onPageScrolled(m.page, m.offset);
                    }
                }
                break;

                case 3: {
                    PositionMessage m = (PositionMessage) msg.obj;
                    for (PageSelectListener l : pageSelectListeners) {
                        l.onPageSelected(m.position);
                    }
                }
                break;
            }
        }
    };

    public GuideTouchHelper(View target, SizeListener sizeListener) {
        this.targetView = target;
        initLayout(sizeListener);
    }

    private void initLayout(final SizeListener sizeListener) {
        createSnapAnimator();

        // Width and height are known only after layout, so they are read in a posted runnable;
        // pageWidth is 0 until it runs.
        targetView.post(new Runnable() {
            @Override
            public void run() {
                pageWidth = targetView.getWidth();
                sizeListener.onSizeChanged(targetView.getWidth(), targetView.getHeight());
            }
        });
    }

    /**
     * Rolls whole pages out of moveBy and adjusts currentPage and offset to match. With pageWidth
     * 1000, pageSize 5, page 0 and moveBy -2300, currentPage becomes 2, offset rises by 2000 and
     * -300 is returned. With moveBy 1500 on page 2, currentPage becomes 1 and 500 is returned. A
     * negative move on the last page, or a positive one on page 0, is returned unchanged.
     */
    private float clampOffset(float moveBy) {
        float fixed;
        if (moveBy >= pageWidth) {
            if (currentPage != 0) {
                --currentPage;
                offset -= pageWidth;
                fixed = clampOffset(moveBy - pageWidth);
            } else {
                fixed = moveBy;
            }
        } else if (Math.abs(moveBy) > pageWidth && pageSize > currentPage + 1) {
            offset = offset + pageWidth;
            ++currentPage;
            fixed = clampOffset(pageWidth + moveBy);
        } else {
            fixed = moveBy;
        }
        return fixed;
    }

    private void createSnapAnimator() {
        // pageWidth is still 0 here, but both places that start the animator set its values and
        // duration first. The property name animate makes the animator call setAnimate on every
        // frame.
        snapAnimator = ObjectAnimator.ofFloat(this, "animate", offset, -pageWidth)
                .setDuration(500);
        snapAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                offset = 0;

                // Clamps the target into 0 to pageSize-1. With pageSize 5, a target of -1 ends on
                // page 0 and a target of 5 ends on page 4.
                currentPage = (targetPage < 0 ? 0 : (targetPage > pageSize - 1 ? pageSize - 1 :
                        targetPage));

                // Both messages go to the same queue, so offset listeners see the settled page at
                // offset 0 before selection listeners run.
                Message msg = messageHandler.obtainMessage(2);
                msg.obj = new OffsetMessage(currentPage, offset);
                messageHandler.sendMessage(msg);

                msg = messageHandler.obtainMessage(3);
                msg.obj = new PositionMessage(currentPage);
                messageHandler.sendMessage(msg);
            }
        });
    }


    public GuideTouchHelper addPageChangeListener(PageChangeListener listener) {
        pageChangeListeners.add(listener);
        return this;
    }

    public GuideTouchHelper addPageOffsetListener(PageOffsetListener listener) {
        offsetListeners.add(listener);
        return this;
    }

    public GuideTouchHelper addPageSelectListener(PageSelectListener listener) {
        pageSelectListeners.add(listener);
        return this;
    }

    public void attachTouchListener() {
        targetView.setOnTouchListener(this);
    }

    /**
     * Only the index changes; no offset or listener message is sent.
     */
    public void moveToLastPage() {
        currentPage = pageSize - 1;
    }

    public boolean snapToNextPage() {
        // On the last page nothing happens and false is returned. Otherwise any running snap is
        // cancelled, and a 250 ms snap to the next page starts from the current offset.
        if (currentPage != pageSize - 1) {
            snapAnimator.cancel();
            snapAnimator.setFloatValues(offset, -pageWidth);
            snapAnimator.setDuration(250);
            targetPage = currentPage + 1;
            snapAnimator.start();
            return true;
        }
        return false;
    }

    public void destroy() {
        messageHandler.removeCallbacksAndMessages(null);
    }


    /**
     * Set the touch state of this helper. If the touch is disabled, the user can not move through
     * pages until it is enabled again.
     * @param enabled the touch state.
     */
    public void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
    }

    /**
     * Sets the current page displayed on screen.
     * @param currentPage the current page, starting from 0.
     */
    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    /**
     * Sets the total page count of the helper.
     * @param pageSize the page count.
     * @return this helper.
     */
    public GuideTouchHelper setPageSize(int pageSize) {
        this.pageSize = pageSize;
        return this;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false while touch is disabled leaves the event to the view's normal handling.
        if (!touchEnabled) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_CANCEL:

                break;

            case MotionEvent.ACTION_DOWN: {
                // A down during a snap is refused. Returning false for a down means the rest of
                // that gesture is not delivered to this listener.
                if (snapAnimator != null && snapAnimator.isRunning()) {
                    return false;
                }

                Message msg = messageHandler.obtainMessage(1);
                msg.obj = new TouchMessage(false, currentPage);
                messageHandler.sendMessage(msg);

                touchDownX = event.getX();
            }
            break;

            case MotionEvent.ACTION_MOVE: {
                // Distance from the down point plus any offset left over from earlier. clampOffset
                // may change currentPage before the remainder goes to setAnimate.
                float finalOffset = event.getX() - touchDownX;
                float moveBy = finalOffset + offset;

                float fixed = clampOffset(moveBy);

                setAnimate(fixed);
            }
            break;

            case MotionEvent.ACTION_UP: {
                float finalOffset = event.getX() - touchDownX;
                offset = clampOffset(offset + finalOffset);

                // The threshold is a quarter page, using integer division. With pageWidth 1000,
                // -300 snaps to -1000 and the next page, and 300 snaps to +1000 and the previous
                // page. A value of -200 snaps back to 0 on the same page.
                if (offset < -(pageWidth / 4)) {
                    snapAnimator.setFloatValues(offset, -pageWidth);
                    snapAnimator.setDuration(250);
                    targetPage = currentPage + 1;
                } else if (offset > (pageWidth / 4)) {
                    snapAnimator.setFloatValues(offset, pageWidth);
                    snapAnimator.setDuration(250);
                    targetPage = currentPage - 1;
                } else {
                    snapAnimator.setFloatValues(offset, 0f);
                    snapAnimator.setDuration(250);
                    targetPage = currentPage;
                }

                // The change message carries the chosen page before the snap starts; the selection
                // message follows when the snap ends.
                Message msg = messageHandler.obtainMessage(1);
                msg.obj = new TouchMessage(true, targetPage);
                messageHandler.sendMessage(msg);
                snapAnimator.start();
            }
            break;

            // A second finger going down is not handled here.
            case MotionEvent.ACTION_POINTER_DOWN:
                return false;
        }

        // Reached for each handled down, move, up and cancel, after which the event is reported as
        // consumed.
        v.performClick();
        return true;
    }

    @SuppressLint("AnimatorKeep")
    @Keep
    public void setAnimate(float moveBy) {
        // A negative move on the last page, or a positive move on page 0, is dropped and nothing
        // is reported.
        if (moveBy != 0 &&
                (moveBy < 0 && pageSize <= currentPage + 1) ||
                (moveBy > 0 && currentPage <= 0)) {
            return;
        }

        // A move of exactly 0 also clears the stored offset.
        if (moveBy == 0) {
            offset = 0;
        }

        Message msg2 = messageHandler.obtainMessage(2);
        msg2.obj = new OffsetMessage(currentPage, moveBy);
        messageHandler.sendMessage(msg2);
    }

    public interface SizeListener {
        void onSizeChanged(int width, int height);
    }

    public interface PageChangeListener {
        void onPageChanged(boolean animated, int position);
    }

    public interface PageOffsetListener {
        void onPageScrolled(int position, float percentage);
    }

    public interface PageSelectListener {
        void onPageSelected(int position);
    }

    private static final class TouchMessage {
        boolean animated;
        int position;

        public TouchMessage(boolean animated, int position) {
            this.animated = animated;
            this.position = position;
        }
    }

    /**
     * Payload for what 2: the page and the pixel value passed on to onPageScrolled.
     */
    private static final class OffsetMessage {
        int page;
        float offset;

        public OffsetMessage(int page, float offset) {
            this.page = page;
            this.offset = offset;
        }
    }

    private static final class PositionMessage {
        int position;

        public PositionMessage(int position) {
            this.position = position;
        }
    }
}
