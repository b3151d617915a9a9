/*
 * Caches the views of a colleague row: portrait, name, job title, title header, divider and
 * register reminder. It looks them up once, and the adapter then sets the public fields directly
 * on every bind.
 */
package com.melvenix.android.ui.groupfile;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hqy.yzj.R;

public class ColleagueHolder extends RecyclerView.ViewHolder {

    public ImageView portraitView;
    public TextView nameView;
    public TextView titleView;
    public View registerView;
    public LinearLayout mTitleLayout;
    public View divider;

    /**
     * Any id missing from the inflated layout leaves its field null, and callers must allow for
     * that.
     */
    public ColleagueHolder(View itemView) {
        super(itemView);

        mTitleLayout = itemView.findViewById(R.id.titleLayout);
        portraitView = itemView.findViewById(R.id.colleague_portrait_icon);
        nameView = itemView.findViewById(R.id.colleague_name);
        titleView = itemView.findViewById(R.id.colleague_jobtitle);
        divider = itemView.findViewById(R.id.iv_listview_divider);
        registerView = itemView.findViewById(R.id.remind_register);
    }
}
