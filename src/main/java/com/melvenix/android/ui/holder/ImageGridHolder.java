/*
 * Shows one cell of a grid of file thumbnails: a square image sized to a third of the screen
 * width, plus an optional checkbox. bindData records the position and FileItem, loads a server
 * thumbnail for image files or a static type icon otherwise, and wires clicks. onClick reports the
 * position to the listener, then syncs the checkbox with the item's checked state. Folder items
 * get only the sizing and the position update.
 */
package com.melvenix.android.ui.holder;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.hqy.yzj.R;
import com.melvenix.android.domain.KdFile;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.ui.filemodel.BaseItem;
import com.melvenix.android.ui.filemodel.FileItem;
import com.dornemex.eas.eclite.ui.image.util.ImageUtils;

import java.util.List;

public class ImageGridHolder extends BaseHolder implements View.OnClickListener {

    public CheckBox mCheckBox;
    public ImageView imageView;
    private FileItem fileItem;
    private int mImgWidth;
    private int mPos;
    private OnFileItemClickListener itemClickListener;
    private Activity mActivity;

    public ImageGridHolder(Activity act, ViewGroup parent, OnFileItemClickListener listener) {
        super(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.atto_multi_image_grid_layout, parent, false));
        itemClickListener = listener;
        this.mActivity = act;
        // Computed once per holder. For example, a 1080 px wide display gives 360 px square cells.
        mImgWidth = mActivity.getResources().getDisplayMetrics().widthPixels / 3;
    }

    @Override
    public void bindViews(View itemView) {
        imageView = itemView.findViewById(R.id.item_image);
        mCheckBox = itemView.findViewById(R.id.item_check);
    }

    @Override
    public void bindData(List<BaseItem> dataList, int position) {

        // Applied on every bind, before the type check, so recycled cells keep the square size.
        // Using RelativeLayout params assumes the image sits in a RelativeLayout.
        imageView.setLayoutParams(new RelativeLayout.LayoutParams(mImgWidth, mImgWidth));

        mPos = position;
        final BaseItem item = dataList.get(position);
        if (item instanceof FileItem) {
            fileItem = ((FileItem) item);
            KdFile kdFile = fileItem.getFile();
            if (!kdFile.isFolder()) {

                int resId = ImageUtils.getFileTipResIdWithFlag(kdFile.getFileExt(),
                        false, kdFile.isEncrypted());

                // Only files whose icon resolves to the big image tip get a real thumbnail. It is
                // fetched by file id with the w260 spec, the img_load_bg color and a fade flag of
                // false. Every other file shows its static icon.
                if (resId == R.drawable.file_tip_img_big) {
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    String smallUrl = ImageLoader.buildFileUrl(kdFile.getFileId(),
                            "w260");
                    ImageLoader
                            .loadImageWithFadeFlag(mActivity,
                                    smallUrl, imageView,
                                    R.color.img_load_bg, false);
                } else {
                    imageView.setImageResource(resId);
                }


                // The checkbox state is copied from the item on each bind, so recycled cells don't
                // keep another file's selection.
                if (((FileItem) item).isCheckable()) {
                    mCheckBox.setVisibility(View.VISIBLE);
                    mCheckBox.setChecked(fileItem.isChecked());
                } else {
                    mCheckBox.setVisibility(View.GONE);
                }

                imageView.setOnClickListener(this);
                mCheckBox.setOnClickListener(this);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(v, mPos);
        }

        // Refreshed after the listener, so the box shows whatever checked state the listener left
        // on the item. A hidden checkbox is not touched.
        if (mCheckBox.getVisibility() == View.VISIBLE) {
            mCheckBox.setChecked(fileItem.isChecked());
        }
    }
}
