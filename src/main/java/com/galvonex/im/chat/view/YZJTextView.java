package com.galvonex.im.chat.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Text view of chat messages. Unlike setMovementMethod, a movement method set here only handles
 * touches on link spans, so the view keeps its own click and long click (the message menu); a
 * double tap is reported to the DoubleClickCallBack.
 */
public class YZJTextView extends AppCompatTextView {

    public interface DoubleClickCallBack {
        void onDoubleClick(android.view.View v);
    }

    /**
     * Handles a touch on the text; returns true when it hit a link.
     */
    public interface YZJMovementMethod {
        boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event);
    }

    private YZJMovementMethod movementMethod;
    private DoubleClickCallBack doubleClickCallBack;
    private final GestureDetector gestureDetector;

    public YZJTextView(Context context) {
        this(context, null);
    }

    public YZJTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public YZJTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (doubleClickCallBack != null) {
                    doubleClickCallBack.onDoubleClick(YZJTextView.this);
                    return true;
                }
                return false;
            }
        });
    }

    public void setYZJMovementMethod(YZJMovementMethod method) {
        this.movementMethod = method;
    }

    public void setDoubleClickCallBack(DoubleClickCallBack callBack) {
        this.doubleClickCallBack = callBack;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        if (doubleClickCallBack != null) {
            handled = gestureDetector.onTouchEvent(event);
        }
        if (!handled && movementMethod != null && getText() instanceof Spannable) {
            handled = movementMethod.onTouchEvent(this, (Spannable) getText(), event);
        }
        return super.onTouchEvent(event) || handled;
    }

    /**
     * Clicks the link span under the finger when the press is shorter than 500 ms, and marks it
     * while pressed. Touches beside the links are left to the view.
     */
    public static class LinkMovement implements YZJMovementMethod {
        private static LinkMovement instance;
        private long lastDownTime;

        public static LinkMovement getInstance() {
            if (instance == null) {
                instance = new LinkMovement();
            }
            return instance;
        }

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getAction();
            if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN) {
                return false;
            }
            Layout layout = widget.getLayout();
            if (layout == null) {
                return false;
            }
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
            if (link.length == 0) {
                Selection.removeSelection(buffer);
                return false;
            }
            if (action == MotionEvent.ACTION_UP) {
                Selection.removeSelection(buffer);
                if (System.currentTimeMillis() - lastDownTime < 500) {
                    link[0].onClick(widget);
                }
            } else {
                Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
                lastDownTime = System.currentTimeMillis();
            }
            return true;
        }
    }
}
