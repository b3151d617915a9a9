/*
 * Adapter for a reorderable list in which OrgItem rows can be pressed, clicked or long-press
 * dragged, while other row types are drawn by the binders held in the MultiTypeAdapter. On
 * ACTION_DOWN, each bound OrgItem row's touch listener records the pressed row in dragPosition.
 * Movement more than 500 ms after the press asks the DragListener to start a drag, and a quicker
 * release counts as a click that reports the row's OrgInfo. moveItem and onDropped then report
 * moves using that same dragPosition, so a drag must begin with a touch on a row for the reported
 * start to be right. The same list object is passed to the base adapter and kept in items, and
 * moveItem edits it in place.
 */
package com.galvonex.contact.navorg.adapter;

import android.support.annotation.NonNull;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.hqy.yzj.R;
import com.dornemex.eas.eclite.model.OrgInfo;
import com.galvonex.contact.navorg.callback.ItemTouchListener;
import com.galvonex.contact.navorg.model.OrgItem;
import com.galvonex.utils.Logger;

import java.util.List;

/**
 * 类声明：常用组织和可快速索引的人的 adapter
 */
public class DraggableNavAdapter extends me.drakeet.multitype.MultiTypeAdapter implements ItemTouchListener {

    /**
     * Receives moves, drag starts and clicks. moveItem and onDropped use it without checking for
     * null, so it must be set through setListener before any drag or drop.
     */
    private DragListener listener;
    private List<Object> items;
    /**
     * Adapter position of the row last pressed, written on ACTION_DOWN and 0 until then. onDropped
     * and moveItem's non-org branch report it as the start of the move.
     */
    private int dragPosition;

    public DraggableNavAdapter(@NonNull List<Object> items) {
        super(items);
        this.items = items;
    }

    public void setListener(DragListener listener) {
        this.listener = listener;
    }

    /**
     * 将 item 从 fromPosition 移动到 toPosition
     *
     * @param fromPosition 拖动的 item 的位置
     * @param toPosition   目标位置
     * @return true 表示已被移动
     */
    public boolean moveItem(int fromPosition, int toPosition) {
        // When the target is not an OrgItem (another row type or past the end), the list is left
        // unchanged. The listener gets the recorded drag start rather than fromPosition, and false
        // tells the caller nothing moved.
        if (!isOrgItem(toPosition)) {
            //目标位置不是组织项，交给监听器处理
            listener.onMoved(dragPosition, toPosition);
            return false;
        } else {
            final Object item = items.remove(fromPosition);
            // Removing first shifts later rows up by one. Example: moving from 2 to 5 removes
            // index 2 and re-inserts at index 5, so the item ends at toPosition.
            items.add(toPosition, item);
            // The list has already been changed, so this single move notification keeps the
            // adapter and its data in agreement.
            notifyItemMoved(fromPosition, toPosition);
            return true;
        }
    }

    /**
     * 空实现
     *
     * @param newTargetMode 目标的模式
     */
    public void onItemSelected(int newTargetMode) {
    }

    /**
     * 拖动释放时通知监听器
     *
     * @param position 释放的位置
     */
    public void onDropped(int position) {
        Logger.debug("OrganStructMainAdapter:ondropListener");
        // Reports the whole drag as one move, from the position pressed at ACTION_DOWN to the drop
        // position.
        listener.onMoved(dragPosition, position);
    }

    public boolean isOrgItem(int position) {
        // Returns false for a null list or a position at or past the end, so a drop target beyond
        // the last row counts as not an org row.
        return items == null || position >= items.size() ? false : items.get(position) instanceof OrgItem;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The base binding runs first, so the registered binder has filled the row before the
        // touch listener is attached.
        super.onBindViewHolder(holder, position);
        // Touch handling is attached only to OrgItem rows, and only once a listener exists; a row
        // bound before setListener gets no drag or click handling until it is bound again.
        if (isOrgItem(position) && listener != null) {
            final View itemView = holder.itemView;
            final RelativeLayout rootLayout = itemView.findViewById(R.id.rl_contain_root);
            if (itemView != null) {
                // The row's current adapter position is read when each event below is handled.
                itemView.setOnTouchListener(new View.OnTouchListener() {
                    // 跟踪触摸down事件的时间
                    long pressTime = 0L;
                    // 将按下时间与此阈值进行比较
                    long longPressMs = 500L;

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // The masked action strips the pointer-index bits, so multi-touch variants
                        // match the base action constants.
                        switch (MotionEventCompat.getActionMasked(event)) {
                            case MotionEvent.ACTION_DOWN:
                                if (rootLayout != null) {
                                    rootLayout.setPressed(true);
                                }
                                // 记录按下的位置
                                dragPosition = holder.getAdapterPosition();
                                pressTime = System.currentTimeMillis();
                                break;
                            case MotionEvent.ACTION_MOVE:
                                // Movement within 500 ms of the press clears the pressed highlight
                                // and starts no drag. Movement after that calls onStartDrag on
                                // every MOVE event, not just once.
                                if (System.currentTimeMillis() - pressTime > longPressMs) {
                                    // 这是一个按住，拖动手势！
                                    listener.onStartDrag(holder);
                                } else {
                                    if (rootLayout != null) {
                                        rootLayout.setPressed(false);
                                    }
                                }
                                break;
                            case MotionEvent.ACTION_UP:
                                if (rootLayout != null) {
                                    rootLayout.setPressed(false);
                                }
                                // The position is read again at release because the row may have
                                // moved since ACTION_DOWN; RecyclerView's NO_POSITION (-1) fails
                                // the >= 0 check below.
                                final int currentPosition = holder.getAdapterPosition();
                                // A click needs a release within 500 ms. For example, down at 1000
                                // ms and up at 1300 ms gives 300 < 500 and opens the org, while an
                                // up at 1600 ms does nothing. The bounds and type checks make sure
                                // the current row is still an OrgItem.
                                if (System.currentTimeMillis() - pressTime < longPressMs
                                        && items != null
                                        && !items.isEmpty()
                                        && currentPosition < items.size()
                                        && currentPosition >= 0
                                        && items.get(currentPosition) instanceof OrgItem) {
                                    //点击事件
                                    OrgItem item = (OrgItem) items.get(currentPosition);
                                    listener.onOrgClick(item.getOrgInfo());
                                }
                                break;
                            // Cancel and any other action only clear the pressed state.
                            case MotionEvent.ACTION_CANCEL:
                            default:
                                if (rootLayout != null) {
                                    rootLayout.setPressed(false);
                                }
                        }
                        // 始终消费触摸事件
                        return true;
                    }
                });
            }
        }
    }

    /**
     * 类声明：拖动list中的位置和组织
     */
    public interface DragListener {
        /**
         * 拖动置换监听
         *
         * @param fromPosition 被拖动的组织所在位置 或 原始组织在列表的位置
         * @param toPosition   组织被拖动到的位置 或 组织被拖动到的位置对应列表位置
         */
        void onMoved(int fromPosition, int toPosition);

        /**
         * 拖动起始
         *
         * @param holder
         */
        void onStartDrag(RecyclerView.ViewHolder holder);

        /**
         * 点击组织进行查看
         *
         * @param orgInfo 被点击的组织信息
         */
        void onOrgClick(OrgInfo orgInfo);
    }
}
