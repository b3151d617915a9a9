/*
 * Row holder for an emoji category icon strip. bind loads the category icon and highlights the row
 * when it is the selected one.
 */
package com.melvenix.android.ui.groupfile;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.hqy.yzj.R;
import com.melvenix.android.emoji.category.EmojiCategory;
import com.melvenix.android.image.ImageLoader;

public class IconHolder extends RecyclerView.ViewHolder {

    protected ImageView mIcon;

    public IconHolder(View itemView) {
        super(itemView);

        mIcon = itemView.findViewById(R.id.iv_icon);
    }

    /**
     * Prefers the remote icon URL and falls back to the bundled icon resource when the URL is
     * null.
     */
    public void bind(EmojiCategory category, int index, int selectedIndex) {

        if (category.getIconUrl() != null) {
            ImageLoader.createImageRequest(itemView.getContext()).load(category.getIconUrl()).into(mIcon);
        } else {
            ImageLoader.createImageRequest(itemView.getContext()).load(category.getIconResource()).into(mIcon);
        }

        // The background is set in both branches, so a recycled row does not keep the highlight
        // from an earlier position.
        if (index == selectedIndex)
            mIcon.setBackgroundColor(mIcon.getResources().getColor(R.color.list_item_pressed));
        else
            mIcon.setBackgroundColor(Color.TRANSPARENT);
    }
}
