/*
 * A reusable title bar. Its layout is inflated from top_view into this LinearLayout, and it offers
 * setters for the title and for the left and right buttons' text, background icon, visibility and
 * click listener. The constructor inflates the layout and then binds the three child views, so the
 * setters work only on a fully constructed instance.
 */
package com.melvenix.android.ui.view2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hqy.yzj.R;

/**
 * 公共顶部栏
 * Settings:
 * 1. 顶部栏Title
 * 2. 顶部栏左侧按钮样式  text || icon
 * 3. 顶部栏右侧样式      text || icon
 * {@link #setTopTitle(int)}
 * {@link #setLeftBtnIcon(int)}
 * {@link #setLeftBtnText(int)}
 * {@link #setLeftBtnStatus(int)}
 * {@link #setRightBtnIcon(int)}
 * {@link #setRightBtnText(int)}
 * {@link #setRightBtnStatus(int)}
 * <p/>
 * Callbacks:
 * 1. top 左侧按钮回调
 * 2. top 右侧按钮回调
 * {@link #setTopLeftClickListener(View.OnClickListener)}
 * {@link #setTopRightClickListener(android.view.View.OnClickListener)}
 */
public class TopView extends LinearLayout {

    private TextView titleView;
    private Button leftButton;
    private Button rightButton;

    /**
     * 设置顶部Title
     */
    public void setTopTitle(int title) {
        // title is a string resource id that setText resolves.
        titleView.setText(title);
    }

    public void setTopTitle(String str) {
        titleView.setText(str);
    }

    /**
     * 顶部栏左侧按钮样式设置
     */
    public void setLeftBtnIcon(int leftIcon) {
        // The icon replaces the button's background drawable rather than being added beside the
        // text.
        leftButton.setBackgroundResource(leftIcon);
    }

    /**
     * status goes straight to setVisibility, so it takes View.VISIBLE, View.INVISIBLE or
     * View.GONE.
     */
    public void setLeftBtnStatus(int status) {
        leftButton.setVisibility(status);
    }

    public void setLeftBtnText(int text) {
        leftButton.setText(text);
    }

    /**
     * 顶部栏右侧按钮样式设置
     */
    public void setRightBtnIcon(int rightIcon) {
        rightButton.setBackgroundResource(rightIcon);
    }

    public void setRightBtnText(int text) {
        rightButton.setText(text);
    }

    public void setRightBtnStatus(int status) {
        rightButton.setVisibility(status);
    }

    /**
     * topView 左右点击监听
     */
    public void setTopLeftClickListener(OnClickListener l) {
        leftButton.setOnClickListener(l);
    }

    public void setTopRightClickListener(OnClickListener l) {
        rightButton.setOnClickListener(l);
    }

    /**
     * Only the attribute constructor exists. The layout is attached to this view, so its children
     * can be found by id right after inflation.
     */
    public TopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.top_view, this);
        bindViews();
    }

    /**
     * Must run after inflate; before that, findViewById finds nothing and every setter would hit a
     * null button or title.
     */
    private void bindViews() {
        leftButton = (Button) findViewById(R.id.btn_top_left);
        rightButton = (Button) findViewById(R.id.btn_top_right);
        titleView = (TextView) findViewById(R.id.tv_top_title);
    }

}
