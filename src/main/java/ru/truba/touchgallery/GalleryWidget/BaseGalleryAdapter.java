package ru.truba.touchgallery.GalleryWidget;

import android.content.Context;
import android.view.ViewGroup;

import java.util.List;

import ru.truba.touchgallery.model.MediaItem;

/**
 * A pager of the viewer that tells its GalleryListener which page is on show and what was tapped.
 */
public abstract class BaseGalleryAdapter extends BasePagerAdapter {

    public interface GalleryListener {
        void onPageSelected(int position);

        void onItemClick(int id, Object... params);

        void onItemAction(int id, Object... params);
    }

    protected GalleryListener mGalleryListener;

    public BaseGalleryAdapter(Context context, List<MediaItem> items) {
        super(context, items);
    }

    public void setGalleryListener(GalleryListener listener) {
        mGalleryListener = listener;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        boolean changed = position != mCurrentPosition;
        super.setPrimaryItem(container, position, object);
        if (changed && mGalleryListener != null) {
            mGalleryListener.onPageSelected(position);
        }
    }
}
