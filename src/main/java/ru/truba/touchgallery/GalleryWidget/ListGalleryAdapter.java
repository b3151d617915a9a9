/*
 * Pager adapter that shows one zoomable KDUrlTouchImageView per MediaItem in a list, with the same
 * page setup as the cursor-backed adapter. The cursor-related calls setCursor and clear do nothing
 * here. A tap on a page finishes the hosting Activity, a long press reports the page position, and
 * setPrimaryItem tells a ScaleViewPager which image view is on screen, skipping repeat calls for
 * the same page.
 */
package ru.truba.touchgallery.GalleryWidget;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import com.github.chrisbanes.photoview.ScaleViewPager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.truba.touchgallery.TouchView.ItemClickListener;
import ru.truba.touchgallery.TouchView.KDUrlTouchImageView;
import ru.truba.touchgallery.model.MediaItem;

public class ListGalleryAdapter extends BasePagerAdapter implements GalleryDataSource {

    public ListGalleryAdapter(Context context, List<MediaItem> items) {
        // mItems and mContext come from BasePagerAdapter, which receives them here.
        super(context, items);
    }

	@Override public MediaItem getCurrentItem() {
		// A negative current position is clamped to 0, e.g. -1 reads the first item; an empty list
		// makes get throw IndexOutOfBoundsException.
		int cur = getCurrentPosition();
		if (cur < 0) cur = 0;
		return mItems.get(cur);
	}

	/**
	 * No-op: mItems is left untouched.
	 */
	@Override public void clear() {

	}

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public MediaItem getItem(int position) {
        return mItems.get(position);
    }

    public boolean enableZoom = true;
    private View currentView;
    /**
     * -1 matches no page, so the first setPrimaryItem call runs in full.
     */
    private int lastPrimaryPosition = -1;
    public View getCurrentView() {
        return currentView;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE: all pages are rebuilt on notifyDataSetChanged.
        return -2;
    }

    private Map<String,String> imageEditMap = new HashMap<>();


    /**
     * No-op: this adapter reads only the list.
     */
    @Override    public void setCursor(Cursor cursor) {

    }

    @Override public void setImageEditMap(Map<String, String> extras) {
        if (extras != null) {
            imageEditMap.clear();
            imageEditMap.putAll(extras);
        }
    }

    @Override
    public void setPosition(int position) {
        // Only stores the position, with no bounds check.
        this.mCurrentPosition = position;
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        KDUrlTouchImageView photoView = null;

        // Out-of-range positions and null list entries produce null and add no view.
        if (mItems != null && mItems.size() > position) {
            MediaItem mediaItem = mItems.get(position);
            if (mediaItem != null ) {
                mediaItem = mItems.get(position);
                photoView = new KDUrlTouchImageView(mContext, mediaItem, collection,
                        position);

                photoView.setImageEditMap(imageEditMap);
                photoView.setItemClickListener(new ItemClickListener() {
                    @Override
                    public void onClick(int id, Object... viewPos) {
                        // A tap closes the hosting screen only when the context is an Activity; a
                        // long press forwards the page position to mItemClickListener.
                        if (mContext instanceof Activity) {
                            ((Activity) mContext).finish();
                        }
                    }

                    @Override
                    public void onLongClick(int id, Object... viewPos) {
                        if (mItemClickListener != null) {
                            mItemClickListener.onItemLongClick(position);
                        }
                    }
                });

                photoView.zoomEnabled = enableZoom;
                photoView.showImage();
                photoView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                collection.addView(photoView, 0);
            }
        }
        return photoView;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // Repeat calls for the same position and view return early, so the pager's current show
        // view is not set again each time.
        if (lastPrimaryPosition == position && currentView == object) {
            return;
        }
        lastPrimaryPosition = position;

        if (object != null) {
            KDUrlTouchImageView myView = (KDUrlTouchImageView) object;
            currentView = myView;
            if (ScaleViewPager.class.isInstance(container)) {
                ScaleViewPager viewPager = (ScaleViewPager) container;
                // If both largeImage and the image view are visible, the image view is set last
                // and wins.
                if (myView.largeImage != null && myView.largeImage.getVisibility() == View.VISIBLE) {
                    viewPager.setCurrentShowView(myView.largeImage);
                }
                if (myView.getImageView() != null && myView.getImageView().getVisibility() == View.VISIBLE) {
                    viewPager.setCurrentShowView(myView.getImageView());
                }
            }
        }
    }
}
