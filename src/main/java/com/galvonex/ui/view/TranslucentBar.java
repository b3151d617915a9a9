/*
 * A Toolbar that inflates its own title-bar layout into itself and offers setters for the centred
 * title, the left image button and the bar background. Every constructor calls initView, so the
 * view fields are set before any setter can run. setSystemStatusBg makes the status bar
 * translucent and enlarges the bar so its content stays below the status bar.
 */
package com.galvonex.ui.view;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.util.IntentHelper;

public class TranslucentBar extends Toolbar {
    private TextView titleView;
    private ImageView leftButton;
    private View titleBar;


    public TranslucentBar(Context context) {
        super(context);
        initView(context);

        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(params);
    }

    public TranslucentBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        setContentInsetsRelative(0, 0);
    }

    public TranslucentBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Zero content insets let the inflated layout start at the toolbar's left edge instead of
        // after the default start inset.
        setContentInsetsRelative(0, 0);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.translucent_bar_layout, this);
        titleView = findViewById(R.id.tv_center);
        leftButton = findViewById(R.id.btn_left);
        titleBar = findViewById(R.id.titlebar_rl);
    }

    public void addHeight(int addHeight) {
        ViewGroup.LayoutParams params = titleBar.getLayoutParams();
        // The sum is only a real height when the layout gives titleBar a fixed pixel height,
        // because the match and wrap constants are negative values.
        params.height += addHeight;
        titleBar.setLayoutParams(params);
    }

    public void setLeftClickListener(View.OnClickListener listener) {
        leftButton.setOnClickListener(listener);
    }

    public void setLeftSrc(int resId) {
        leftButton.setImageResource(resId);
    }

    public void setRootViewBg(int resId) {
        titleBar.setBackgroundColor(resId);
    }

    public void setSystemStatusBg(Activity context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The window now draws under the status bar, so the bar grows by the status-bar height
            // and is padded by the same amount, which keeps its visible content at its original
            // height and below the status bar.
            context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int height = IntentHelper.getStatusBarHeight(context);
            addHeight(height);
            titleBar.setPadding(0, height, 0, 0);
        }
    }

    public void setTopTitle(int resId) {
        titleView.setText(resId);
    }

    public void setTopTitle(String title) {
        titleView.setText(title);
    }

    public void setTopTitleColor(@ColorInt int color) {
        titleView.setTextColor(color);
    }
}
