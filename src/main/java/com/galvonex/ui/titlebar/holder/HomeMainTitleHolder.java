package com.galvonex.ui.titlebar.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.hqy.yzj.R;

/**
 * Home title bar: a left button, the title, two right buttons and the "+" button whose menu drops
 * down from the anchor view.
 */
public class HomeMainTitleHolder extends TitleHolder {

    private View leftBtn;
    private View rightBtn;
    private View anchorView;
    private ImageView firstRightBtn;
    private ImageView secondRightBtn;

    public HomeMainTitleHolder(Context context, int type, View rootView) {
        super(context, type, rootView);
        leftBtn = rootView.findViewById(R.id.titlebar_left_btn);
        rightBtn = rootView.findViewById(R.id.titlebar_right_btn);
        anchorView = rootView.findViewById(R.id.titlebar_anchor);
        firstRightBtn = (ImageView) rootView.findViewById(R.id.titlebar_first_right);
        secondRightBtn = (ImageView) rootView.findViewById(R.id.titlebar_second_right);
    }

    public void setLeftClickListener(View.OnClickListener listener) {
        leftBtn.setOnClickListener(listener);
    }

    public void setRightClickListener(View.OnClickListener listener) {
        rightBtn.setOnClickListener(listener);
    }

    public View getAnchorView() {
        return anchorView;
    }

    public ImageView getFirstRightBtn() {
        return firstRightBtn;
    }

    public ImageView getSecondRightBtn() {
        return secondRightBtn;
    }

    public void setFirstRightBtnIcon(int resId) {
        firstRightBtn.setImageResource(resId);
        firstRightBtn.setVisibility(View.VISIBLE);
    }

    public void setSecondRightBtnIcon(int resId) {
        secondRightBtn.setImageResource(resId);
        secondRightBtn.setVisibility(View.VISIBLE);
    }

    public void setFirstRightBtnClickListener(View.OnClickListener listener) {
        firstRightBtn.setOnClickListener(listener);
    }

    public void setSecondRightBtnClickListener(View.OnClickListener listener) {
        secondRightBtn.setOnClickListener(listener);
    }
}
