/*
 * Grid cell for an emotion folder editor. bind shows either an add tile or a thumbnail with a
 * checkbox. The holder listens to clicks on both the row and the checkbox, copies the checked
 * state into the bound folder and reports it to the callback.
 */
package com.melvenix.android.ui.groupfile;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.hqy.yzj.R;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.ui.adapter.EmotionEditAdapter;
import com.melvenix.android.ui.model.ContactFolder;
import com.melvenix.android.util.DensityUtils;

public class SelectableItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private ImageView imageView;
    private CheckBox mCheckBox;
    /**
     * Last folder passed to bind; onClick writes into it, so bind must run before any click.
     */
    private ContactFolder item;
    /**
     * Stored by bind but not read anywhere in this holder.
     */
    private int mPosition;
    private EmotionEditAdapter.SelectCallback listener;

    /**
     * Registers itself for both the checkbox and the whole row, which is how onClick tells the two
     * apart.
     */
    public SelectableItemHolder(View itemView, EmotionEditAdapter.SelectCallback callback) {
        super(itemView);

        imageView = itemView.findViewById(R.id.item_image);
        mCheckBox = itemView.findViewById(R.id.item_check);
        mCheckBox.setOnClickListener(this);
        itemView.setOnClickListener(this);
        listener = callback;
    }

    /**
     * Item types other than Add and Default leave the views as the last bind set them.
     */
    public void bind(final ContactFolder folder, int position) {

        item = folder;
        mPosition = position;
        switch (folder.getItemType()) {

            // Uses 20dp padding so the add icon is drawn smaller than a thumbnail, and never shows
            // a checkbox.
            case Add: {
                int padding = DensityUtils.dip2px(imageView.getContext(), 20.0f);
                imageView.setPadding(padding, padding, padding, padding);
                ImageLoader.createImageRequest(itemView.getContext()).load(folder.getEmotionDataItem().getIconResource()).into(imageView);
                mCheckBox.setVisibility(View.GONE);
            }
            break;

            // Uses 10dp padding. The thumbnail URL is the folder's base URL joined directly to the
            // item's thumb path, with disk caching of the source image.
            case Default: {
                int padding = DensityUtils.dip2px(imageView.getContext(), 10.0f);
                imageView.setPadding(padding, padding, padding, padding);
                ImageLoader.createImageRequest(itemView.getContext())
                        .load(folder.getBaseUrl() + folder.getEmotionDataItem().getThumbUrl())
                        .placeholder(R.drawable.common_img_place_pic)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(imageView);

                // The checkbox appears only in edit mode, but its checked state is still synced
                // from the item.
                if (item.isEditMode())
                    mCheckBox.setVisibility(View.VISIBLE);
                else
                    mCheckBox.setVisibility(View.GONE);
                mCheckBox.setChecked(item.isChecked());
            }
            break;
        }
    }

    /**
     * A tap on the row flips the checkbox by hand and then copies its state. A tap on the checkbox
     * itself has already toggled it, so only the copy is needed. A null listener just skips the
     * report.
     */
    @Override
    public void onClick(View v) {
        if (v == itemView) {
            mCheckBox.setChecked(!mCheckBox.isChecked());
            item.setChecked(mCheckBox.isChecked());
            if (listener != null)
                listener.onSelect(item);
        }else if (mCheckBox == v) {
            item.setChecked(mCheckBox.isChecked());
            if (listener != null)
                listener.onSelect(item);
        }
    }
}
