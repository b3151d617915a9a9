package ru.truba.touchgallery.GalleryWidget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.github.chrisbanes.photoview.ScaleViewPager;

import java.util.List;

import ru.truba.touchgallery.TouchView.ItemClickListener;
import ru.truba.touchgallery.TouchView.KDUrlTouchImageView;
import ru.truba.touchgallery.model.MediaItem;

/**
 * The full-screen viewer's pager over a list of media items: one zoomable page each, taps and long
 * presses go to the GalleryListener.
 */
public class GalleryAdapter extends BaseGalleryAdapter {
    private View currentView;

    public GalleryAdapter(Context context, List<MediaItem> items) {
        super(context, items);
    }

    public View getCurrentView() {
        return currentView;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup collection, final int position) {
        MediaItem item = position < getCount() ? mItems.get(position) : null;
        if (item == null) {
            return null;
        }
        KDUrlTouchImageView page = new KDUrlTouchImageView(mContext, item, collection, position);
        page.setItemClickListener(new ItemClickListener() {
            @Override
            public void onClick(int id, Object... viewPos) {
                if (mGalleryListener != null) {
                    mGalleryListener.onItemClick(position, viewPos);
                }
            }

            @Override
            public void onLongClick(int id, Object... viewPos) {
                if (mGalleryListener != null) {
                    mGalleryListener.onItemAction(position, viewPos);
                }
            }
        });
        page.showImage();
        page.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        collection.addView(page, 0);
        return page;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        if (object instanceof KDUrlTouchImageView && object != currentView) {
            KDUrlTouchImageView page = (KDUrlTouchImageView) object;
            currentView = page;
            if (container instanceof ScaleViewPager) {
                View shown = page.getImageView() != null && page.getImageView().getVisibility() == View.VISIBLE
                        ? page.getImageView() : page.largeImage;
                ((ScaleViewPager) container).setCurrentShowView(shown);
            }
        }
    }
}
