/*
 * Holds the label of a button row; getText returns an empty string instead of null.
 */
package com.galvonex.ui.activity.departmentGroup;

import android.text.TextUtils;

/**
 * 创建群组 列表条目数据
 */

public class ButtonItem {

    private String text;

    public ButtonItem(String _text){
        text = _text;
    }

    public String getText() {
        return TextUtils.isEmpty(text) ? "" : text;
    }
}
