/*
 * Adds bottom space under the last item of a RecyclerView once setLastItemSpacing(true) has been
 * called; other items keep the base ItemDecoration offsets.
 */
package com.galvonex.im.chat.adapter;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.util.DensityUtils;

public class ChatItemDecoration extends RecyclerView.ItemDecoration {

    private boolean lastItemSpacing;

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Matches only the view whose adapter position equals item count minus one; the offset is
        // DensityUtils.dipToPx of 12.0.
        if (lastItemSpacing && parent.getChildAdapterPosition(view) == (parent.getAdapter().getItemCount() - 1)) {
            outRect.set(0, 0, 0, DensityUtils.dipToPx(MelvenixApplication.getContext(), 12.0F));
        }
    }

    public void setLastItemSpacing(boolean lastItemSpacing) {
        this.lastItemSpacing = lastItemSpacing;
    }
}
