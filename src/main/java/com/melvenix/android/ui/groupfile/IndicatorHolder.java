/*
 * RecyclerView row holder that keeps one page-indicator image view, reached through
 * getIndicatorView.
 */
package com.melvenix.android.ui.groupfile;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.hqy.yzj.R;

public class IndicatorHolder extends RecyclerView.ViewHolder {

    private ImageView indicatorView;

    public IndicatorHolder(View itemView) {
        super(itemView);

        indicatorView = itemView.findViewById(R.id.iv_indicator);
    }

    public ImageView getIndicatorView() {
        return indicatorView;
    }
}
