package com.galvonex.ui.titlebar.holder;

import android.content.Context;
import android.view.View;

import com.hqy.yzj.R;

/**
 * Normal title bar: back button, left and right buttons around the title.
 */
public class NormalTitleHolder extends TitleHolder {

    private View backBtn;
    private View leftBtn;
    private View rightBtn;

    public NormalTitleHolder(Context context, int type, View rootView) {
        super(context, type, rootView);
        backBtn = rootView.findViewById(R.id.titlebar_back);
        leftBtn = rootView.findViewById(R.id.titlebar_left_btn);
        rightBtn = rootView.findViewById(R.id.titlebar_right_btn);
    }

    public void setBackClickListener(View.OnClickListener listener) {
        backBtn.setOnClickListener(listener);
    }

    public void setLeftBtnClickListener(View.OnClickListener listener) {
        leftBtn.setOnClickListener(listener);
    }

    public void setRightBtnClickListener(View.OnClickListener listener) {
        rightBtn.setOnClickListener(listener);
    }
}
