/*
 * Maps each down or up touch on a TextView to a character offset and looks for a ClickableSpan
 * there. The down time is stored in the single instance handed out by obtain(), so every TextView
 * using it shares that timestamp.
 */
package com.galvonex.im.chat.view;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 自定义LinkMovementMethod：按下时选中可点击的Span，
 * 只有按下到抬起不足500毫秒时才响应Span的点击，并始终消费触摸事件。
 */
public class LinkClickMethod extends LinkMovementMethod {

    private static LinkClickMethod instance;
    /**
     * Set only on a down that lands on a span.
     */
    private long lastDownTime;

    public static LinkClickMethod obtain() {
        if (instance == null) {
            instance = new LinkClickMethod();
        }
        return instance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Converts view coordinates to text-layout coordinates: touch x=50 with left padding
            // 10 and scrollX 0 gives x=40.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            ClickableSpan[] link = buffer.getSpans(off, off,
                    ClickableSpan.class);
            if (link.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    long time = System.currentTimeMillis() - lastDownTime;
                    // Example: a down at 1000 ms and an up at 1400 ms clicks; an up at 1600 ms
                    // does not.
                    if (System.currentTimeMillis() - lastDownTime < 500) {
                        link[0].onClick(widget);
                    }
                } else if (action == MotionEvent.ACTION_DOWN) {
                    Selection.setSelection(buffer,
                            buffer.getSpanStart(link[0]),
                            buffer.getSpanEnd(link[0]));
                    lastDownTime = System.currentTimeMillis();
                }
            } else {
                // Touching outside any span clears an earlier selection.
                Selection.removeSelection(buffer);
            }
            return true;
        }
        // The superclass's own touch handling is never invoked.
        return true;
    }
}
