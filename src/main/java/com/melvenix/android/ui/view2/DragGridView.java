/*
 * Lets the user long-press a grid item and drag a translucent snapshot of it in a separate window
 * while the item's slot follows the finger. dispatchTouchEvent records the press, takes a bitmap
 * of the item and schedules longPressRunnable. If the finger stays inside the item for
 * dragResponseMs, the runnable hides the item and adds the floating ImageView through
 * WindowManager. onTouchEvent then moves the image, updates dragPosition and restarts
 * mScrollRunnable, which keeps scrolling near the top or bottom quarter. On release, finishDrag
 * restores the item, removes the window and notifies changedListener.
 */
package com.melvenix.android.ui.view2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import java.lang.reflect.Field;

/**
 * 可拖动GridView<br>
 * 添加setIsCanDrag(boolean isCanDrag)允许拖动<br>
 * 自由设置拖动长按时间<br>
 * setDragResponseMS(long dragResponseMS)
 *
 */
public class DragGridView extends GridView {
    /**
     * 数据拖拽后的变化监听
     */
    private OnChangedListener changedListener;
    /**
     * 数据拖动时的变化监听
     */
    private OnChangingListener changingListener;
    /**
     * 震动器，在长按时候给用户手机的震动提示
     */
    private Vibrator vibrator;
    /**
     * 它是盛放着ImageView的一个容器
     */
    private WindowManager mWindowManager;
    /**
     * WindowManager的参数
     */
    private WindowManager.LayoutParams windowParams;
    /**
     * 状态条的高度
     */
    private int statusBarHeight;
    /**
     * Both bounds are recomputed on each ACTION_DOWN as a quarter and three quarters of the grid
     * height; with a height of 800 they are 200 and 600.
     */
    private int scrollUpBound;
    private int scrollDownBound;
    /**
     * 当前被拖动的item所在的位置
     */
    private int dragPosition;
    /**
     * 我们拖动的View
     */
    private View dragItemView = null;
    /**
     * 我们拖动是View的截图
     */
    private Bitmap dragBitmap;
    /**
     * 跟随我们截图的ImageView
     */
    private ImageView dragImage;
    /**
     * moveX and moveY hold the last finger position in grid coordinates, and mScrollRunnable reads
     * them between touch events.
     */
    private int moveX;
    private int moveY;
    private int downX;
    private int downY;
    /**
     * The item offsets are where the finger sits inside the pressed item. The raw offsets are the
     * gap between screen and grid coordinates. Together they turn a grid point into a window
     * position that keeps the snapshot under the same spot of the finger.
     */
    private int itemOffsetY;
    private int itemOffsetX;
    private int rawOffsetY;
    private int rawOffsetX;
    /**
     * 设置可以拖动为false, 设置为true可以拖动
     */
    private boolean canDrag = false;

    /**
     * 设置长按时响应时间为500ms
     */
    private long dragResponseMs = 500;
    /**
     * This flag is set by longPressRunnable and cleared on up or cancel in onTouchEvent; it
     * decides whether onTouchEvent drags or defers to GridView.
     */
    private boolean isDragging = false;
    /**
     * 处理拖拽父布局滑动的Handler
     */
    private Handler mHandler = new Handler();
    /**
     * 长按让响应拖拽的Runnable, 与手在屏幕上没有移动时有关
     */
    private Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            // The runnable runs on the main thread through mHandler and reuses the bitmap captured
            // at ACTION_DOWN.
            isDragging = true;
            vibrator.vibrate(50);
            dragItemView.setVisibility(View.INVISIBLE);
            createDragView(dragBitmap, downX, downY);
        }
    };
    /**
     * 当我们拖动屏幕到达父布局一定位置，我们就认为用户想让父布局滑动了
     */
    private Runnable mScrollRunnable = new Runnable() {
        @Override
        public void run() {
            // Outside the bounds the runnable reposts itself every 25 ms and scrolls 20 px per
            // step. Inside them it stops. It also refreshes the target position, so slots keep
            // changing while the grid scrolls under a still finger.
            int offset = 0;
            if (moveY > scrollDownBound) {
                offset = 20;
                mHandler.postDelayed(mScrollRunnable, 25);
            } else if (moveY < scrollUpBound) {
                offset = -20;
                mHandler.postDelayed(mScrollRunnable, 25);
            } else {
                offset = 0;
                mHandler.removeCallbacks(mScrollRunnable);
            }

            updateDragPosition(moveX, moveY);
            smoothScrollBy(offset, 10);
        }
    };

    public DragGridView(Context context) {
        this(context, null);
    }

    public DragGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The context must be an Activity, because getStatusBarHeight casts it to one.
        statusBarHeight = getStatusBarHeight(context);
    }

    /**
     * 从界面中删除IamgeView，因为我们拖动的时候需要把IamgeView添加到界面上的
     */
    private void removeDragView() {
        if (dragImage != null) {
            mWindowManager.removeView(dragImage);
            dragImage = null;
        }
    }

    /**
     * 手指抬起完成拖动操作
     */
    private void finishDrag() {
        // The child index is the adapter position minus the first visible position; the child is
        // null if that row has scrolled out of view.
        View view = getChildAt(dragPosition - getFirstVisiblePosition());
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
        removeDragView();

        if (changedListener != null) {
            changedListener.onChanged();
        }
    }

    /**
     * 手指拖动的时候，update拖动view的位置
     *
     * @param moveX
     * @param moveY
     */
    private void onDragMove(int moveX, int moveY) {
        // Example: with the finger at grid point (150, 300), item offset (30, 40), raw offset (0,
        // 200) and a status bar of 50, the window position is x = 120 and y = 300 - 40 + 200 - 50
        // = 410.
        windowParams.x = moveX - itemOffsetX + rawOffsetX;
        windowParams.y = moveY - itemOffsetY + rawOffsetY - statusBarHeight;
        mWindowManager.updateViewLayout(dragImage, windowParams);

        updateDragPosition(moveX, moveY);
        // Removing before posting keeps a single scroll loop pending, however many move events
        // arrive.
        mHandler.removeCallbacks(mScrollRunnable);
        mHandler.post(mScrollRunnable);
    }

    private void updateDragPosition(int moveX, int moveY) {
        int tempPosition = pointToPosition(moveX, moveY);

        // Only a valid position different from the current one counts. The listener receives the
        // old and new positions before dragPosition changes. The hidden slot then moves to the new
        // position, so the gap follows the finger.
        if (tempPosition != dragPosition && tempPosition != GridView.INVALID_POSITION) {
            if (changingListener != null) {
                changingListener.onChanging(dragPosition, tempPosition);
            }
            getChildAt(tempPosition - getFirstVisiblePosition()).setVisibility(View.INVISIBLE);
            getChildAt(dragPosition - getFirstVisiblePosition()).setVisibility(View.VISIBLE);
            dragPosition = tempPosition;
        }
    }

    public interface OnChangedListener {
        /**
         * 拖拽顺序变化后会调用此函数
         */
        public void onChanged();
    }

    public interface OnChangingListener {
        /**
         * 正在拖动时，会多次调用此函数<br>
         * 顺序动态变化
         */
        public void onChanging(int dragPosition, int dropPosition);
    }

    /**
     * The height is read from the top of the window's visible frame. If that is 0, it falls back
     * to the platform's internal status_bar_height dimension through reflection. If that lookup
     * throws, the result stays 0.
     */
    private static int getStatusBarHeight(Context ct) {
        Rect frame = new Rect();
        ((Activity) ct).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        if (statusBarHeight == 0) {
            try {
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object obj = c.newInstance();
                Field field = c.getField("status_bar_height");
                int x = Integer.parseInt(field.get(obj).toString());
                statusBarHeight = ct.getResources().getDimensionPixelSize(x);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return statusBarHeight;
    }

    private void createDragView(Bitmap bm, int downX, int downY) {
        windowParams = new WindowManager.LayoutParams();
        // The window is translucent at 55 percent alpha and neither focusable nor touchable, so
        // touch events keep reaching the grid while the snapshot moves.
        windowParams.format = PixelFormat.TRANSLUCENT;
        windowParams.gravity = Gravity.LEFT | Gravity.TOP;
        windowParams.x = downX - itemOffsetX + rawOffsetX;
        windowParams.y = downY - itemOffsetY + rawOffsetY - statusBarHeight;
        windowParams.alpha = 0.55f;
        windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        dragImage = new ImageView(getContext());
        dragImage.setImageBitmap(bm);
        mWindowManager.addView(dragImage, windowParams);
    }

    /**
     * 点是否在view的范围内
     */
    private boolean isPointInView(View v, int x, int y) {
        // Item bounds are in the grid's own coordinates, the same space as MotionEvent getX and
        // getY. Points on the edges count as inside.
        int leftOffset = v.getLeft();
        int topOffset = v.getTop();
        if (x < leftOffset || x > leftOffset + v.getWidth() || y < topOffset
                || y > topOffset + v.getHeight()) {
            return false;
        }
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While dragging is disabled, the view behaves as a plain GridView.
        if (!canDrag) {
            return super.dispatchTouchEvent(ev);
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The timer starts on every press and is cancelled at once if no item is pressed.
                // Otherwise a move outside the item or ACTION_UP cancels it.
                mHandler.postDelayed(longPressRunnable, dragResponseMs);
                // 记录手指点下去的位置
                downX = (int) ev.getX();
                downY = (int) ev.getY();
                dragPosition = pointToPosition(downX, downY);

                if (dragPosition == AdapterView.INVALID_POSITION) {
                    mHandler.removeCallbacks(longPressRunnable);
                    dragItemView = null;
                    return super.dispatchTouchEvent(ev);
                }
                // 根据你手指按下的位置得到该位置的View
                dragItemView = getChildAt(dragPosition - getFirstVisiblePosition());
                // The finger offsets inside the item and the screen offset of the grid are
                // captured once per press, for createDragView and onDragMove.
                itemOffsetY = downY - dragItemView.getTop();
                itemOffsetX = downX - dragItemView.getLeft();
                rawOffsetY = (int) (ev.getRawY() - downY);
                rawOffsetX = (int) (ev.getRawX() - downX);

                scrollUpBound = getHeight() / 4;
                scrollDownBound = getHeight() * 3 / 4;

                // The cached drawing is copied with createBitmap before the cache is destroyed, so
                // dragBitmap outlives it.
                dragItemView.setDrawingCacheEnabled(true);
                // 获取该item的截图
                dragBitmap = Bitmap.createBitmap(dragItemView.getDrawingCache());
                dragItemView.destroyDrawingCache();
                break;
            case MotionEvent.ACTION_MOVE:
                int moveX = (int) ev.getX();
                int moveY = (int) ev.getY();
                // 如果我们在按下的item上面移动，只要不超过item的边界我们就不移除longPressRunnable
                if (dragItemView == null || !isPointInView(dragItemView, moveX, moveY)) {
                    mHandler.removeCallbacks(longPressRunnable);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Releasing cancels a pending long press and any scroll loop; the drag itself is
                // finished in onTouchEvent.
                mHandler.removeCallbacks(longPressRunnable);
                mHandler.removeCallbacks(mScrollRunnable);
                break;
        }

        // Events are always passed on, so GridView and onTouchEvent still see them.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While a drag is active, every event is consumed, so GridView neither scrolls nor fires
        // clicks.
        if (isDragging && dragImage != null) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    moveX = (int) ev.getX();
                    moveY = (int) ev.getY();
                    onDragMove(moveX, moveY);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    finishDrag();
                    isDragging = false;
                    break;
            }
            return true;
        } else {
            return super.onTouchEvent(ev);
        }
    }

    /**
     * 设置拖动响应时间,不设置默认是500ms
     *
     * @param dragResponseMS
     */
    public void setDragResponseMS(long dragResponseMS) {
        this.dragResponseMs = dragResponseMS;
    }

    /**
     * 设置控制item是否允许拖动, 默认是不允许
     *
     * @param isCanDrag
     */
    public void setIsCanDrag(boolean isCanDrag) {
        this.canDrag = isCanDrag;
    }

    /**
     * 设置拖拽后item交换位置的监听
     *
     * @param l
     */
    public void setOnChangedListener(OnChangedListener l) {
        // A listener is kept only if setIsCanDrag(true) was called first; otherwise it is
        // discarded.
        if (canDrag) {
            changedListener = l;
        } else {
            changedListener = null;
        }
    }

    /**
     * 设置拖动时item交换位置的监听
     *
     * @param l
     */
    public void setOnChangingListener(OnChangingListener l) {
        // The same ordering rule as setOnChangedListener applies.
        if (canDrag) {
            changingListener = l;
        } else {
            changingListener = null;
        }
    }
}
