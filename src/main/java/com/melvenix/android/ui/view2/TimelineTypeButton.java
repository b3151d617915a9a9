package com.melvenix.android.ui.view2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A tab-like button: an icon above a label. The background and text take color values, the icon a
 * drawable resource.
 */
public class TimelineTypeButton extends LinearLayout {
    private final ImageView iconView;
    private final TextView textView;

    public TimelineTypeButton(Context context) {
        this(context, null);
    }

    public TimelineTypeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        iconView = new ImageView(context);
        addView(iconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    public void setIconResource(int resId) {
        iconView.setImageResource(resId);
    }
}
