package com.galvonex.ui.view.draglistview;

import android.content.res.Resources;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.image.ImageLoader;
import com.galvonex.domain.GroupAppInfo;
import com.galvonex.utils.AppListManager;

import java.util.List;

/**
 * Tiles of one board column. Items are (id, app) pairs; the id is the stable item id a drag is
 * tracked by. The item being dragged stays in the list but is drawn invisible, since the float
 * view shows it under the finger. A drag starts from the grab view, on long press or on touch.
 */
public class DragItemAdapter extends RecyclerView.Adapter<DragItemAdapter.ViewHolder> {

    public interface DragListener {
        boolean startDrag(View itemView, long itemId);

        boolean isDragging();
    }

    private List<Pair<Long, GroupAppInfo>> itemList;
    private final int layoutId;
    private final int grabHandleId;
    private final boolean dragOnLongPress;
    private DragListener dragListener;
    private long dragItemId = RecyclerView.NO_ID;
    private boolean editMode;
    private View.OnClickListener delClickListener;

    public DragItemAdapter(List<Pair<Long, GroupAppInfo>> list, int layoutId, int grabHandleId, boolean dragOnLongPress) {
        this.itemList = list;
        this.layoutId = layoutId;
        this.grabHandleId = grabHandleId;
        this.dragOnLongPress = dragOnLongPress;
        setHasStableIds(true);
    }

    public void setDragListener(DragListener dragListener) {
        this.dragListener = dragListener;
    }

    public List<Pair<Long, GroupAppInfo>> getItemList() {
        return itemList;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public void setDelClickListener(View.OnClickListener delClickListener) {
        this.delClickListener = delClickListener;
    }

    void setDragItemId(long dragItemId) {
        this.dragItemId = dragItemId;
    }

    long getDragItemId() {
        return dragItemId;
    }

    public int getPositionForItemId(long id) {
        for (int i = 0; i < itemList.size(); i++) {
            if (itemList.get(i).first == id) {
                return i;
            }
        }
        return RecyclerView.NO_POSITION;
    }

    @SuppressWarnings("unchecked")
    public void addItem(int pos, Object item) {
        if (item != null && pos >= 0 && pos <= itemList.size()) {
            itemList.add(pos, (Pair<Long, GroupAppInfo>) item);
            notifyItemInserted(pos);
        }
    }

    public Object removeItem(int pos) {
        if (pos >= 0 && pos < itemList.size()) {
            Object item = itemList.remove(pos);
            notifyItemRemoved(pos);
            return item;
        }
        return null;
    }

    public void changeItemPosition(int fromPos, int toPos) {
        if (fromPos >= 0 && fromPos < itemList.size() && toPos >= 0 && toPos < itemList.size()) {
            Pair<Long, GroupAppInfo> item = itemList.remove(fromPos);
            itemList.add(toPos, item);
            notifyItemMoved(fromPos, toPos);
        }
    }

    @Override
    public int getItemCount() {
        return itemList == null ? 0 : itemList.size();
    }

    @Override
    public long getItemId(int position) {
        return itemList.get(position).first;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        GroupAppInfo app = itemList.get(position).second;
        holder.itemId = itemList.get(position).first;
        holder.itemView.setVisibility(holder.itemId == dragItemId ? View.INVISIBLE : View.VISIBLE);
        if (app == null) {
            return;
        }
        if (holder.nameView != null) {
            holder.nameView.setText(app.getAppName());
        }
        if (holder.iconView != null) {
            String res = app.getIconUrl() == null ? "" : app.getIconUrl();
            // Same icon rule as the grid variant: a URL loads remotely, anything else names a
            // local icon.
            holder.iconView.setImageDrawable(null);
            holder.iconView.setBackgroundDrawable(null);
            if (res.startsWith("http://") || res.startsWith("https://")) {
                ImageLoader.loadDefaultTransformedImage(MelvenixApplication.getContext(), res, holder.iconView, R.drawable.app_img_app_normal);
            } else {
                try {
                    holder.iconView.setBackgroundDrawable(AppListManager.getDrawable(res));
                } catch (Resources.NotFoundException e) {
                    holder.iconView.setImageResource(R.drawable.app_img_app_normal);
                }
            }
        }
        if (holder.deleteView != null) {
            holder.deleteView.setVisibility(editMode && app.getIsEnableDel() ? View.VISIBLE : View.GONE);
            // BoardView's delete handler reads the position and the FID from these tags.
            holder.deleteView.setTag(position);
            holder.deleteView.setTag(R.id.tag_app_sort_fid, app.getGroupAppFID());
            holder.deleteView.setOnClickListener(delClickListener);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        long itemId = RecyclerView.NO_ID;
        final TextView nameView;
        final ImageView iconView;
        final View deleteView;

        ViewHolder(final View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.session_func_item_text);
            iconView = (ImageView) itemView.findViewById(R.id.session_func_item_icon);
            deleteView = itemView.findViewById(R.id.del_btn);
            View grabView = itemView.findViewById(grabHandleId);
            if (grabView == null) {
                grabView = itemView;
            }
            if (dragOnLongPress) {
                grabView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return startDrag();
                    }
                });
            } else {
                grabView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return event.getAction() == MotionEvent.ACTION_DOWN && startDrag();
                    }
                });
            }
        }

        private boolean startDrag() {
            if (dragListener == null || dragListener.isDragging()) {
                return false;
            }
            return dragListener.startDrag(itemView, itemId);
        }
    }
}
