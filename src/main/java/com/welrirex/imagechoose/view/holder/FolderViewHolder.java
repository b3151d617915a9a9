/*
 * Caches the views of one folder row in a RecyclerView list: the cover image, the selection
 * marker, the title and the count. The adapter inflates layoutId for each row and fills these
 * fields on bind, and any view missing from that layout leaves its field null.
 */
package com.welrirex.imagechoose.view.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class FolderViewHolder extends RecyclerView.ViewHolder {
    public static final int layoutId = com.hqy.yzj.R.layout.atto_multi_image_list_item;

    public ImageView folderImage;
    public ImageView selectedImage;
    public TextView titleText;
    public TextView countText;

    public FolderViewHolder(View itemView) {
        super(itemView);

        folderImage = (ImageView) itemView.findViewById(com.hqy.yzj.R.id.item_folder_image);
        selectedImage = (ImageView) itemView.findViewById(com.hqy.yzj.R.id.item_selected);
        titleText = (TextView) itemView.findViewById(com.hqy.yzj.R.id.item_text);
        countText = (TextView) itemView.findViewById(com.hqy.yzj.R.id.item_count);
    }
}
