package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.hqy.yzj.R;
import com.melvenix.android.image.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.truba.touchgallery.GalleryWidget.MediaCursorReader;
import ru.truba.touchgallery.model.MediaItem;
import ru.truba.touchgallery.model.VideoItem;

/**
 * The picker grid: cell 0 is the camera entry, then one cell per media row of the cursor. The check
 * mark of a cell adds the item to or removes it from the shared selection list, up to max items.
 * An image that was edited shows its edited file.
 */
public class ImageChooseAdapter extends BaseAdapter {
    public interface SelectionChangeListener {
        void onSelectionChanged();
    }

    private final Context context;
    private Cursor cursor;
    private int max = 9;
    private List<MediaItem> selectedItems = new ArrayList<>();
    private Map<String, String> imageEditMap = new HashMap<>();
    private SelectionChangeListener selectionChangeListener;

    public ImageChooseAdapter(Context context) {
        this.context = context;
    }

    public void setCursor(Cursor cursor) {
        this.cursor = cursor;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public void setSelectedItems(List<MediaItem> selectedItems) {
        this.selectedItems = selectedItems;
    }

    public void setImageEditMap(Map<String, String> imageEditMap) {
        this.imageEditMap = imageEditMap != null ? imageEditMap : new HashMap<String, String>();
    }

    public void setSelectionChangeListener(SelectionChangeListener listener) {
        this.selectionChangeListener = listener;
    }

    public void clear() {
        cursor = null;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return 1 + (cursor == null || cursor.isClosed() ? 0 : cursor.getCount());
    }

    /** The media item of a grid cell; null for the camera cell. */
    public Object getMediaItem(int position) {
        if (position <= 0 || cursor == null || cursor.isClosed() || !cursor.moveToPosition(position - 1)) {
            return null;
        }
        return MediaCursorReader.readItem(cursor);
    }

    @Override
    public Object getItem(int position) {
        return getMediaItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.image_choose_grid_item, parent, false);
        }
        ImageView image = (ImageView) convertView.findViewById(R.id.iv_choose_image);
        ImageView check = (ImageView) convertView.findViewById(R.id.iv_choose_check);
        View videoMark = convertView.findViewById(R.id.tv_choose_video);
        final MediaItem item = (MediaItem) getMediaItem(position);
        if (item == null) {
            image.setImageResource(android.R.drawable.ic_menu_camera);
            check.setVisibility(View.GONE);
            videoMark.setVisibility(View.GONE);
            return convertView;
        }
        String edited = imageEditMap.get(item.getData());
        String path = edited != null ? edited : item.getData();
        ImageLoader.loadFileImage(context, new File(path), R.drawable.common_img_place_pic, image);
        videoMark.setVisibility(item instanceof VideoItem ? View.VISIBLE : View.GONE);
        check.setVisibility(View.VISIBLE);
        check.setSelected(selectedItems.contains(item));
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle(item, v);
            }
        });
        return convertView;
    }

    private void toggle(MediaItem item, View check) {
        if (selectedItems.contains(item)) {
            selectedItems.remove(item);
            check.setSelected(false);
        } else {
            if (selectedItems.size() >= max) {
                Toast.makeText(context, context.getString(R.string.choose_image_max_tip, max), Toast.LENGTH_SHORT).show();
                return;
            }
            selectedItems.add(item);
            check.setSelected(true);
        }
        if (selectionChangeListener != null) {
            selectionChangeListener.onSelectionChanged();
        }
    }
}
