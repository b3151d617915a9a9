package com.galvonex.ui.view.draglistview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Keeps scrolling while a dragged item is held near an edge of BoardView. In POSITION mode the
 * board is moved a few pixels every frame; in COLUMN mode it steps one column at a time.
 */
public class EdgeScroller {

    public enum ScrollDirection {
        UP, DOWN
    }

    public enum SnapMode {
        POSITION, COLUMN
    }

    public interface ScrollCallback {
        void onDragScroll(int dx, int dy);

        void onDragScrollColumn(int numColumns);
    }

    private static final int SCROLL_SPEED_DP = 8;
    private static final long FRAME_DELAY = 12;
    private static final long COLUMN_SCROLL_INTERVAL = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ScrollCallback callback;
    private final int scrollSpeed;
    private SnapMode snapMode = SnapMode.POSITION;
    private boolean autoScrolling;
    private ScrollDirection direction;
    private long lastColumnScrollTime;

    private final Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (!autoScrolling) {
                return;
            }
            // UP moves the content up (the board scrolls towards its end), DOWN towards its start.
            int sign = direction == ScrollDirection.UP ? 1 : -1;
            if (snapMode == SnapMode.COLUMN) {
                long now = System.currentTimeMillis();
                if (now - lastColumnScrollTime >= COLUMN_SCROLL_INTERVAL) {
                    lastColumnScrollTime = now;
                    callback.onDragScrollColumn(sign);
                }
            } else {
                callback.onDragScroll(0, sign * scrollSpeed);
            }
            if (autoScrolling) {
                handler.postDelayed(this, FRAME_DELAY);
            }
        }
    };

    public EdgeScroller(Context context, ScrollCallback callback) {
        this.callback = callback;
        scrollSpeed = (int) (SCROLL_SPEED_DP * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setAutoScrollMode(SnapMode snapMode) {
        this.snapMode = snapMode;
    }

    public boolean isAutoScrolling() {
        return autoScrolling;
    }

    public void startAutoScroll(ScrollDirection direction) {
        // A running scroll in the same direction keeps going; a new direction restarts it.
        if (autoScrolling && this.direction == direction) {
            return;
        }
        stopAutoScroll();
        this.direction = direction;
        autoScrolling = true;
        lastColumnScrollTime = 0;
        handler.post(scrollRunnable);
    }

    public void stopAutoScroll() {
        autoScrolling = false;
        handler.removeCallbacks(scrollRunnable);
    }
}
