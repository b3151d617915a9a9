package ru.truba.touchgallery.GalleryWidget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import ru.truba.touchgallery.model.MediaItem;

/**
 * The base of the viewer's pagers: the items, the current position and the click listener; each
 * page is a view added to the pager.
 */
public abstract class BasePagerAdapter extends PagerAdapter {

    /** Told of taps, long presses and other actions on a page. */
    public interface OnItemClickListener {
        void onItemClick(int id, Object... params);

        void onItemLongClick(int position);

        void onItemAction(int position, Object... params);
    }

    protected Context mContext;
    protected List<MediaItem> mItems = new ArrayList<>();
    protected int mCurrentPosition = -1;
    protected OnItemClickListener mItemClickListener;

    public BasePagerAdapter() {
    }

    public BasePagerAdapter(Context context, List<MediaItem> items) {
        mContext = context;
        if (items != null) {
            mItems = items;
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    public void setItems(List<MediaItem> items) {
        mItems = items != null ? items : new ArrayList<MediaItem>();
    }

    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    @Override
    public int getCount() {
        return mItems == null ? 0 : mItems.size();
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

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        mCurrentPosition = position;
    }
}
