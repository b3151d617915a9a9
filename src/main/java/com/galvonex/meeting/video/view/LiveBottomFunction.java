package com.galvonex.meeting.video.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A button of the live screen's bottom bar: an icon with a short text below it.
 */
public class LiveBottomFunction extends LinearLayout {

    private ImageView iconView;
    private TextView textView;

    public LiveBottomFunction(Context context) {
        this(context, null);
    }

    public LiveBottomFunction(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiveBottomFunction(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        iconView = new ImageView(context);
        textView = new TextView(context);
        addView(iconView);
        addView(textView);
    }

    public void setImageResource(int resId) {
        iconView.setImageResource(resId);
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    public void setText(int resId) {
        textView.setText(resId);
    }

    public CharSequence getText() {
        return textView.getText();
    }
}
