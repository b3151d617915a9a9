package com.dornemex.xuntong.lightapp.runtime.sa.context;

import android.view.View;
import android.widget.TextView;

import com.melvenix.android.ui.view2.TitleBar;

/**
 * 标题栏视图接口
 * 提供标题栏相关的视图访问
 */
public interface TitleBarViews {
    /**
     * 获取标题栏视图
     *
     * @return 标题栏视图
     */
    TitleBar getTitleBar();
    
    /**
     * 获取内容视图
     *
     * @return 内容视图
     */
    View getContentView();
    
    /**
     * 获取左侧按钮视图
     *
     * @return 左侧按钮
     */
    TextView getLeftButton();
    
    /**
     * 获取右侧按钮视图
     *
     * @return 右侧按钮
     */
    TextView getRightButton();
    
    /**
     * 获取标题文本视图
     *
     * @return 标题文本视图
     */
    TextView getCenterText();
}
