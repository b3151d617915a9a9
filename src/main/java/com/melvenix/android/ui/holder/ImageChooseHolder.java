/*
 * Shows a file as a square grid tile for choosing images. Image files load a cropped thumbnail,
 * other files show their type icon, and a check mark reflects the selection state when the item is
 * checkable. Clicks on the tile or on the check go to the listener's onItemClick with the last
 * bound position.
 */
package com.melvenix.android.ui.holder;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.hqy.yzj.R;
import com.melvenix.android.domain.KdFile;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.ui.filemodel.BaseItem;
import com.melvenix.android.ui.filemodel.MultiSelectFileItem;
import com.dornemex.eas.eclite.ui.image.util.ImageUtils;

import java.util.List;

public class ImageChooseHolder extends BaseHolder implements View.OnClickListener {
    public ImageView imageView;
    private ImageView checkView;

    private int mPos;
    private OnFileItemClickListener listener;
    private Activity mActivity;
    private int mImgWidth;

    public ImageChooseHolder(Activity activity, ViewGroup parent, OnFileItemClickListener listener) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.multi_img_choose_item, parent, false));
        this.listener = listener;
        this.mActivity = activity;
        // Three tiles span the screen width, so a 1080-pixel screen gives 360, with integer
        // division dropping any remainder.
        mImgWidth = mActivity.getResources().getDisplayMetrics().widthPixels / 3;
    }

    private void bindClicks() {
        imageView.setOnClickListener(this);
        checkView.setOnClickListener(this);
    }

    @Override
    public void bindViews(View view) {
        imageView = (ImageView) view.findViewById(R.id.item_image);
        checkView = (ImageView) view.findViewById(R.id.item_check);
    }

    @Override
    public void bindData(List<BaseItem> list, int pos) {
        // Applied on every bind, before the type check, so each tile is mImgWidth by mImgWidth
        // even for entries that are not file items.
        imageView.setLayoutParams(new RelativeLayout.LayoutParams(mImgWidth, mImgWidth));
        mPos = pos;
        BaseItem item = list.get(pos);
        if (item instanceof MultiSelectFileItem) {
            KdFile entry = ((MultiSelectFileItem) item).getFile();

            int imgResId = ImageUtils.getFileTipResIdWithFlag(entry.getFileExt(), false, entry.isEncrypted());
            // The type icon doubles as an image test: only files mapped to the image tip icon get
            // a remote thumbnail.
            if (imgResId == R.drawable.file_tip_img_big) {
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // The thumbnail is requested by file id with the w280 spec and cropped to fill the
                // square.
                String thumbUrl = ImageLoader.buildFileUrl(entry.getFileId(), "w280");
                ImageLoader.loadImageWithFadeFlag(mActivity, thumbUrl, imageView, R.color.img_load_bg, false);
            } else {
                imageView.setImageResource(imgResId);
            }

            // Tiles that are not checkable hide the check view entirely.
            if (((MultiSelectFileItem) item).isCheckable()) {
                checkView.setVisibility(View.VISIBLE);
                if (((MultiSelectFileItem) item).isChecked()) {
                    checkView.setImageResource(R.drawable.img_select_check);
                } else {
                    checkView.setImageResource(R.drawable.gallery_image_select_uncheck);
                }
            } else {
                checkView.setVisibility(View.GONE);
            }
            bindClicks();
        }
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onItemClick(v, mPos);
        }
    }
}
