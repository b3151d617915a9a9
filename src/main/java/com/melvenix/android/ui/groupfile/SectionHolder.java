/*
 * Holder for a titled section row with its tag area, divider and a nested RecyclerView of items.
 */
package com.melvenix.android.ui.groupfile;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hqy.yzj.R;

public class SectionHolder extends RecyclerView.ViewHolder {

    /**
     * Not set by the constructor; it stays null until the adapter assigns one for drag handling.
     */
    public ItemTouchHelper itemTouchHelper;
    public LinearLayout tagLayout;
    public TextView sectionNameView;
    public RecyclerView sectionRecycler;
    public View sectionDivider;

    public SectionHolder(View itemView) {
        super(itemView);

        tagLayout = itemView.findViewById(R.id.ll_tag);
        sectionNameView = itemView.findViewById(R.id.tv_section_name);
        sectionRecycler = itemView.findViewById(R.id.rv_section);
        sectionDivider = itemView.findViewById(R.id.section_divide);
    }
}
