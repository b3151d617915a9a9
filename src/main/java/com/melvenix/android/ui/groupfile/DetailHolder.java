/*
 * Keeps references to a detail row's text, close button, content layout and three divider views.
 * Adapters can then toggle and fill them without looking them up again.
 */
package com.melvenix.android.ui.groupfile;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hqy.yzj.R;

public class DetailHolder extends RecyclerView.ViewHolder {

    public TextView detailView;
    public View dividerA;
    public View dividerB;
    public ImageView closeView;
    public View dividerLine;
    public RelativeLayout contentLayout;

    /**
     * dividerA, dividerB and dividerLine are three separate views, so each can be shown or hidden
     * on its own.
     */
    public DetailHolder(View itemView) {
        super(itemView);

        detailView = itemView.findViewById(R.id.tv_detail);
        dividerA = itemView.findViewById(R.id.v_divide_A);
        dividerB = itemView.findViewById(R.id.v_divide_B);
        closeView = itemView.findViewById(R.id.tv_close);
        dividerLine = itemView.findViewById(R.id.v_divide_line);
        contentLayout = itemView.findViewById(R.id.rl_content);
    }
}
