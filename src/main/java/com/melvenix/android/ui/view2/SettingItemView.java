package com.melvenix.android.ui.view2;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A settings row: icon, key text, value text and an arrow, with a divider line under it.
 */
public class SettingItemView extends LinearLayout {
    private ImageView iconView;
    private TextView keyView;
    private TextView valueView;
    private ImageView arrowView;
    private View downLine;

    public SettingItemView(Context context) {
        this(context, null);
    }

    public SettingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int padding = dp(16);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(padding, 0, padding, 0);
        row.setMinimumHeight(dp(48));

        iconView = new ImageView(context);
        LayoutParams iconParams = new LayoutParams(dp(24), dp(24));
        iconParams.rightMargin = dp(12);
        row.addView(iconView, iconParams);

        keyView = new TextView(context);
        keyView.setTextColor(Color.parseColor("#1D1D1D"));
        keyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        row.addView(keyView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        valueView = new TextView(context);
        valueView.setTextColor(Color.parseColor("#767676"));
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        row.addView(valueView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        arrowView = new ImageView(context);
        arrowView.setImageResource(android.R.drawable.ic_media_play);
        row.addView(arrowView, new LayoutParams(dp(16), dp(16)));

        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        downLine = new View(context);
        downLine.setBackgroundColor(Color.parseColor("#E5E5E5"));
        addView(downLine, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setIcon(int resId) {
        iconView.setImageResource(resId);
    }

    public void setKey(String key) {
        keyView.setText(key);
    }

    public void setValue(String value) {
        valueView.setText(value);
    }

    public void setValueStatus(int visibility) {
        valueView.setVisibility(visibility);
    }

    public void setArrowStatus(int visibility) {
        arrowView.setVisibility(visibility);
    }

    public void setDownLineStatus(int visibility) {
        downLine.setVisibility(visibility);
    }
}
