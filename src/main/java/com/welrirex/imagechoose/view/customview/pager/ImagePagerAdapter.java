/*
 * Supplies one zoomable image page per ImageInfo to a gallery pager. instantiateItem builds a
 * KDUrlTouchImageView, starts its image load and inserts it at index 0 of the container, while
 * setPrimaryItem points the GalleryViewPager's touchImageView field at the inner image of the page
 * now in front. zoomEnabled is read only when a page is created, so changing it affects pages
 * built afterwards, not ones already on screen.
 */
package com.welrirex.imagechoose.view.customview.pager;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.welrirex.imagechoose.model.ImageInfo;
import com.welrirex.imagechoose.view.customview.GalleryViewPager;
import com.welrirex.imagechoose.view.customview.KDUrlTouchImageView;
import com.welrirex.imagechoose.view.customview.TouchImageView;

import java.util.List;

public class ImagePagerAdapter extends BaseImagePagerAdapter {

    /** 是否响应缩放 */
    public boolean zoomEnabled = true;

    private View currentView;

    public ImagePagerAdapter(Context context, List<ImageInfo> imageInfos) {
        super(context, imageInfos);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        KDUrlTouchImageView touchImageView = null;
        // A null list, a position past the end or a null entry adds no view and returns null for
        // that position.
        if (imageInfos != null && imageInfos.size() > position && imageInfos.get(position) != null) {
            ImageInfo imageInfo = imageInfos.get(position);
            touchImageView = new KDUrlTouchImageView(mContext, imageInfo,container);
            touchImageView.clickable=zoomEnabled;
            touchImageView.loadImage();
            touchImageView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            container.addView(touchImageView, 0);
        }
        return touchImageView;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        if (object != null) {
            // The cast assumes every non-null object reaching here was produced by
            // instantiateItem.
            KDUrlTouchImageView galleryImageView = (KDUrlTouchImageView)object;
            currentView = galleryImageView;
            // The container is also cast to GalleryViewPager, so this adapter only works when
            // attached to that pager class.
            View current = galleryImageView.getImageView();
            ((GalleryViewPager)container).touchImageView = (TouchImageView)current;
        }
    }
}
