package com.galvonex.ui.titlebar.holder;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hqy.yzj.R;

/**
 * Views shared by every CommonTitleBar layout: background, toolbar, title with its icon and
 * arrow, and the divide line. type is the title bar type the holder was built for.
 */
public abstract class TitleHolder {

    protected Context mContext;
    protected View rootView;
    private int type;
    private Toolbar toolbar;
    private ImageView backgroundView;
    private TextView titleView;
    private ImageView titleIcon;
    private ImageView arrowView;
    private View divideLine;

    public TitleHolder(Context context, int type, View rootView) {
        this.mContext = context;
        this.type = type;
        this.rootView = rootView;
        toolbar = (Toolbar) rootView.findViewById(R.id.titlebar_toolbar);
        backgroundView = (ImageView) rootView.findViewById(R.id.titlebar_background);
        titleView = (TextView) rootView.findViewById(R.id.titlebar_title);
        titleIcon = (ImageView) rootView.findViewById(R.id.titlebar_title_icon);
        arrowView = (ImageView) rootView.findViewById(R.id.titlebar_arrow);
        divideLine = rootView.findViewById(R.id.titlebar_divide_line);
    }

    public void initAttributes(AttributeSet attrs) {
    }

    public int getType() {
        return type;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public ImageView getBackgroundView() {
        return backgroundView;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public ImageView getTitleIcon() {
        return titleIcon;
    }

    public ImageView getArrowView() {
        return arrowView;
    }

    public View getDivideLine() {
        return divideLine;
    }
}
