/*
 * Pager adapter that shows one zoomable KDUrlTouchImageView per cursor row, turning rows into
 * MediaItems through MediaCursorReader. The cursor's position is shared state: getCurrentItem,
 * instantiateItem, setPosition and setPrimaryItem move it and leave it moved, while getItem
 * restores it. The adapter closes the cursor in clear and when setCursor replaces it. Page taps
 * and long presses go to mItemClickListener, and every page shares one image edit map.
 */
package ru.truba.touchgallery.GalleryWidget;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import com.github.chrisbanes.photoview.ScaleViewPager;

import java.util.HashMap;
import java.util.Map;

import ru.truba.touchgallery.TouchView.ItemClickListener;
import ru.truba.touchgallery.TouchView.KDUrlTouchImageView;
import ru.truba.touchgallery.model.MediaItem;

public class CursorGalleryAdapter extends BasePagerAdapter implements GalleryDataSource {

    /**
     * Only the context and cursor are stored; the cursor is later closed by clear or by a
     * replacing setCursor.
     */
    public CursorGalleryAdapter(Context context, Cursor cursor) {
        this.mContext = context;
        this.mCursor = cursor;
    }

    @Override
    public MediaItem getCurrentItem() {
        MediaItem mediaItem = null;
        if (mCursor != null) {
            // Moves the shared cursor to mCurrentPosition and leaves it there, since readItem
            // reads whatever row the cursor sits on.
            mCursor.moveToPosition(mCurrentPosition);
            mediaItem = MediaCursorReader.readItem(mCursor);
        }
        return mediaItem;
    }

    @Override
    public void clear() {
        if (mCursor != null && !mCursor.isClosed()) {
            this.mCursor.close();
        }
    }

    @Override
    public MediaItem getItem(int position) {
        MediaItem mediaItem = null;
        if (mCursor != null && mCursor.getCount() > position) {
            // Saves and restores the cursor's row so that looking up another position leaves the
            // current row in place.
            int currentPosition = mCursor.getPosition();
            mCursor.moveToPosition(position);
            mediaItem = MediaCursorReader.readItem(mCursor);
            mCursor.moveToPosition(currentPosition);
        }
        return mediaItem;
    }

    @Override
    public int getCount() {
        return mCursor != null ? mCursor.getCount() : 0;
    }

    @Override
    public int getItemPosition(Object object) {
        // -2 is PagerAdapter.POSITION_NONE, so every page is dropped and re-created after
        // notifyDataSetChanged, picking up a swapped cursor.
        return -2;
    }

    /**
     * Copied into each page when it is instantiated, so changing it affects only pages built
     * afterwards.
     */
    public boolean enableZoom = true;
    private Context mContext;
    private Cursor mCursor;
    private View currentView;
    /**
     * One map instance is handed to every page; setImageEditMap refills it in place rather than
     * replacing it.
     */
    private Map<String,String> imageEditMap = new HashMap<>();

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        KDUrlTouchImageView photoView = null;
        // An out-of-range position or a missing cursor yields null and adds no view.
        if (mCursor != null && mCursor.getCount() > position) {
            mCursor.moveToPosition(position);
            MediaItem mediaItem = MediaCursorReader.readItem(mCursor);
            photoView = new KDUrlTouchImageView(mContext, mediaItem, collection);
            photoView.setImageEditMap(imageEditMap);
            photoView.setItemClickListener(new ItemClickListener() {
                @Override
                public void onClick(int id, Object... viewPos) {
                    if (mItemClickListener != null) {
                        // A click forwards the view's id, while the long click below forwards the
                        // page position instead.
                        mItemClickListener.onItemClick(id);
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
            // Inserted at index 0 of the pager's children.
            collection.addView(photoView, 0);
        }
        return photoView;
    }

    @Override public void setCursor(Cursor cursor) {
        if (cursor != null) {
            // A null cursor is ignored; otherwise the previous one is closed before being
            // replaced. The pager sees the new rows only after notifyDataSetChanged.
            if (mCursor != null && !mCursor.isClosed()) {
                this.mCursor.close();
            }
            this.mCursor = cursor;
        }
    }

    @Override public void setImageEditMap(Map<String, String> extras) {
        if (extras != null) {
            imageEditMap.clear();
            imageEditMap.putAll(extras);
        }
    }


    @Override
    public void setPosition(int position) {
        this.mCurrentPosition = position;
        // Needs a non-null cursor.
        mCursor.moveToPosition(position);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);

        if (object != null) {
            // The object is assumed to be a page from instantiateItem. When both largeImage and
            // the image view are visible, the image view is set last and wins.
            KDUrlTouchImageView myView = (KDUrlTouchImageView) object;
            currentView = myView;
            if (ScaleViewPager.class.isInstance(container)) {
                ScaleViewPager viewPager = (ScaleViewPager) container;
                if (myView.largeImage != null && myView.largeImage.getVisibility() == View.VISIBLE) {
                    viewPager.setCurrentShowView(myView.largeImage);
                }
                if (myView.getImageView() != null && myView.getImageView().getVisibility() == View.VISIBLE) {
                    viewPager.setCurrentShowView(myView.getImageView());
                }
            }
        }
        // Keeps the cursor on the row of the page being shown.
        if (mCursor != null && mCursor.getCount() > position) {
            mCursor.moveToPosition(position);
        }
    }
}
