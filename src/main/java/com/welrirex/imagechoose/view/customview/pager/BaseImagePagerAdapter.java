package com.welrirex.imagechoose.view.customview.pager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.welrirex.imagechoose.model.ImageInfo;

import java.util.List;

/**
 * The base of the picker's picture pagers: one page view per picture.
 */
public abstract class BaseImagePagerAdapter extends PagerAdapter {
    protected final Context mContext;
    protected List<ImageInfo> imageInfos;

    public BaseImagePagerAdapter(Context context, List<ImageInfo> imageInfos) {
        this.mContext = context;
        this.imageInfos = imageInfos;
    }

    @Override
    public int getCount() {
        return imageInfos == null ? 0 : imageInfos.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object instanceof View) {
            container.removeView((View) object);
        }
    }
}
