package com.galvonex.ui.todonoticenew.item;

/**
 * 待办列表item事件监听
 */

public interface ItemActionListener {
    /**
     * 按钮点击调用此回调
     */
    void onButtonClick(int controlType, int type, int position, String url);
}
