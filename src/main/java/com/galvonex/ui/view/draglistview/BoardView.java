/*
 * Shows app groups as a vertically scrolling board whose "columns" are 4-wide grids stacked top to
 * bottom, and lets the user drag apps between them and delete apps in edit mode. Touches go
 * through handleTouch: during a drag, moves feed updateDrag, which moves the item into whichever
 * column lies under the finger and starts or stops edge auto-scroll through EdgeScroller
 * callbacks. Otherwise, flings and releases snap the scroll to a column via a Scroller animated in
 * computeScroll. onFinishInflate builds the containers, scrollers and floating drag view, so it
 * must run before addColumn or the setters that use them. Deletions and the current order are kept
 * as comma-joined FID strings and GroupAppInfo lists for the caller to compare and save.
 */
package com.galvonex.ui.view.draglistview;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Scroller;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.galvonex.domain.GroupAppInfo;
import com.galvonex.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class BoardView extends ScrollView implements EdgeScroller.ScrollCallback {

    public interface BoardListener {

        /**
         * Fired when a drag of an item starts.
         */
        void onDragStarted(int column, int row);

        /**
         * Fired when a drag from an item passes into the area of another
         * column.
         */
        void onColumnChanged(int oldColumn, int newColumn);

        /**
         * Fired when a drag of an item ends.
         */
        void onItemMoved(int oldColumn, int oldRow, int newColumn, int newRow);
    }

    /**
     * Optional; every callback checks it for null before calling it.
     */
    private BoardListener boardListener;

    /**
     * Root child of the scroll view; child 0 is columnContainer and child 1 is the floating drag
     * item view, which setCustomDragItem depends on.
     */
    private RelativeLayout boardContainer;

    /**
     * Vertical stack of per-column wrappers, one child per entry in columns, in the same order.
     */
    private LinearLayout columnContainer;
    private ArrayList<DragItemRecyclerView> columns = new ArrayList<DragItemRecyclerView>() ;
    /**
     * Keyed by the column index at the time the header was added.
     */
    private SparseArray<View> columnHeaders = new SparseArray<View>();

    /**
     * Used both as a column wrapper's layout height or width and as the half-size offset in
     * getClosestColumn.
     */
    private int columnWidth;
    private boolean snapToColumnsWhenScrolling = true;
    private boolean snapToColumnWhenDragging = true;
    private boolean dragEnabled = true;

    /**
     * Column that currently holds the dragged item; set when a drag starts and replaced as the
     * finger crosses into another column.
     */
    private DragItemRecyclerView dragColumn;
    /**
     * Origin of the current drag, reported to the listener when the drag ends.
     */
    private int fromColumn, fromRow;
    private DragFloatView dragFloatView;

    private EdgeScroller edgeScroller;

    /**
     * Last touch point in this view's coordinates, without scroll; refreshed on every touch event.
     */
    private float mTouchX, mTouchY;

    private Scroller mScroller;
    private GestureDetector mGestureDetector;

    /**
     * Lets onLayout snap only on the first layout pass.
     */
    private boolean laidOut;

    /**
     * Current order, rebuilt from the columns by getSortGroupAppFIDs.
     */
    private List<GroupAppInfo> sortApps = new ArrayList<>();
    /**
     * Baseline order that hasOrderChanged compares against.
     */
    private List<GroupAppInfo> oriApps = new ArrayList<>();

    /**
     * Comma-joined FIDs of deleted apps, built up by the delete click handler.
     */
    private String delGroupAppFIDs;
    private String sortGroupAppFIDs;

    private boolean editMode = false;

    public BoardView(Context context) {
        super(context);
    }

    public BoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BoardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Converts the touch X into the column's frame by removing the column's left edge.
     */
    private float getTouchOffsetX(DragItemRecyclerView itemList) {
        return mTouchX - itemList.getLeft();
    }

    /**
     * Converts the touch Y into content space and then into the column wrapper's frame; e.g. touch
     * 300 with scrollY 1200 and wrapper top 1400 gives 100.
     */
    private float getTouchOffsetY(DragItemRecyclerView itemList) {
        return mTouchY + getScrollY() - ((View) itemList.getParent()).getTop();
    }

    /**
     * Expects y in content space; when no wrapper spans y, it returns dragColumn, so a drag past
     * the last column stays in its current column.
     */
    private DragItemRecyclerView findColumnAt(float y) {

        for (DragItemRecyclerView itemList : columns) {
            View container = (View) itemList.getParent();
            if (container.getTop() <= y && container.getBottom() > y) {
                return itemList;
            }
        }

        return dragColumn;
    }

    /**
     * Returns 0 when no column spans y, so a point below the board maps to the first column.
     */
    private int findColumnIndexAt(float y){
        int ret = 0;
        for (int i = 0 ; i < columns.size() ; ++i) {
            View container = (View) columns.get(i).getParent();
            if (container.getTop() <= y && container.getBottom() > y) {
                ret = i;
                break;
            }
        }

        return ret;
    }

    /**
     * Returns the last matching index, or 0 if the column is not in the list.
     */
    private int indexOfColumn(DragItemRecyclerView column){
        int ret = 0;
        for (int i = 0 ; i < columns.size() ; ++i) {
            if(columns.get(i) == column){
                ret = i;
            }
        }

        return ret;
    }

    /**
     * Picks the column whose top plus half of columnWidth is nearest the viewport centre; e.g.
     * scrollY 600 and height 1000 give centre 1100, and a wrapper at top 900 with columnWidth 1080
     * scores 900+540-1100 = 340.
     */
    private int getClosestColumn(){
        int ret = 0;
        int centerPosition = getScrollY() + getMeasuredHeight() / 2;
        int min = Integer.MAX_VALUE;
        for (int i = 0 ; i < columns.size() ; ++i) {
            int distance = Math.abs(((View)columns.get(i).getParent()).getTop() + columnWidth / 2 - centerPosition);
            if (distance < min) {
                min = distance;
                ret = i;
            }
        }

        return ret;
    }

    /**
     * Called on each move and each auto-scroll step while dragging; it moves the item across
     * columns, repositions it and manages edge auto-scroll.
     */
    private void updateDrag() {
        // Find the column that is currently under the item.
        DragItemRecyclerView newColumn = findColumnAt(mTouchY + getScrollY());
        if (dragColumn != newColumn) {
            int oldScrollPos = indexOfColumn(dragColumn);
            int newScrollPos = indexOfColumn(newColumn);
            // Read before removeDragItem so the id is still available for the insert into the new
            // column.
            long itemId = dragColumn.getDragItemId();

            Object item = dragColumn.removeDragItem();
            if (item != null) {
                // True when the target column sits lower on the board; the inserting column then
                // uses it to choose where the item goes.
                boolean movingRight = ((View) newColumn.getParent()).getTop()
                        > ((View) dragColumn.getParent()).getTop();
                Object insertedItem = newColumn.insertDragItem(getTouchOffsetX(newColumn),
                        mTouchY + getScrollY() - ((View) newColumn.getParent()).getTop()
                                - newColumn.getTop(), item, itemId, movingRight);
                // A non-null return is an item displaced from the target column; it goes to the
                // end of the old column when moving down and to the front when moving up.
                if (insertedItem != null) {
                    if (movingRight) {
                        dragColumn.appendItem(insertedItem);
                    } else {
                        dragColumn.prependItem(insertedItem);
                    }
                }

                dragColumn = newColumn;

                // Re-anchors the floating view to the new column's wrapper so later positions are
                // relative to it.
                dragFloatView.setOffset(dragColumn.getLeft(), ((View) dragColumn.getParent()).getTop());

                if (boardListener != null) {
                    boardListener.onColumnChanged(oldScrollPos, newScrollPos);
                }
            }
        }

        dragColumn.updateDragPosition(getTouchOffsetX(dragColumn),
                getTouchOffsetY(dragColumn));
        // Edge band is 14% of the screen height; e.g. on a 2000 px tall screen a touch within 280
        // px of the view's bottom or top triggers auto-scroll.
        float displayMetric = getResources().getDisplayMetrics().heightPixels*0.14f;
        // Auto-scroll near the bottom only while scrollY is below the column stack height, and
        // near the top only while scrollY is above zero.
        if (mTouchY > getHeight() - displayMetric && getScrollY() < columnContainer.getHeight()) {
            edgeScroller.startAutoScroll(EdgeScroller.ScrollDirection.UP);
        } else if (mTouchY < displayMetric && getScrollY() > 0) {
            edgeScroller.startAutoScroll(EdgeScroller.ScrollDirection.DOWN);
        } else {
            edgeScroller.stopAutoScroll();
        }

        invalidate();
    }

    private boolean isDragging() {
        return dragColumn != null && dragColumn.isDragging();
    }

    private boolean shouldSnapToColumnsWhenScrolling() {
        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        return snapToColumnsWhenScrolling && isPortrait;
    }

    private boolean shouldSnapToColumnWhenDragging() {
        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        return snapToColumnWhenDragging && isPortrait;
    }

    /**
     * Shared by intercept and touch handling; returning true steals the gesture from the children
     * while a drag is active or a fling is consumed.
     */
    private boolean handleTouch(MotionEvent event) {
        if (columns.size() == 0) {
            return false;
        }

        mTouchX = event.getX();
        mTouchY = event.getY();
        if (isDragging()) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    edgeScroller.stopAutoScroll();
                    dragColumn.endDrag();

                    if (shouldSnapToColumnsWhenScrolling()) {
                        scrollToColumn(indexOfColumn(dragColumn), true);
                    }

                    invalidate();
                    break;

                case MotionEvent.ACTION_MOVE:
                    // While auto-scroll runs, onDragScroll already calls updateDrag, so move
                    // events are skipped.
                    if (!edgeScroller.isAutoScrolling()) {
                        updateDrag();
                    }
                    break;

                default:
                    break;
            }

            return true;
        } else if (shouldSnapToColumnsWhenScrolling() && mGestureDetector.onTouchEvent(event)) {
            return true;
        } else {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A new touch stops any snap animation still running so the user takes over
                    // the scroll.
                    if (!mScroller.isFinished()) {
                        mScroller.forceFinished(true);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // On release without a fling, settles on the nearest column.
                    if (shouldSnapToColumnsWhenScrolling()) {
                        scrollToColumn(getClosestColumn(), true);
                    }
                    break;
            }
        }

        return false;
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Out-of-range indices are ignored; negative indices are not checked here.
     */
    public void scrollToColumn(int col, boolean smoothScroll) {

        if (columns.size() <= col) {
            return;
        }

        View container = (View) columns.get(col).getParent();
        // Centres the wrapper in the viewport, then clamps to the scroll range; e.g. top 2000,
        // viewport 1000 and wrapper 800 give 1900, and a 2500 px board limits it to 1500.
        int x = container.getTop() - (getMeasuredHeight() - container.getMeasuredHeight()) / 2;
        int maxX = boardContainer.getMeasuredHeight() - getMeasuredHeight();

        x = x < 0 ? 0 : x;
        x = x <= maxX ? x : maxX;
        if (getScrollY() != x) {
            // Cancels any running animation so the new one starts from the current scroll
            // position.
            mScroller.forceFinished(true);
            if (smoothScroll) {
                // Animates only Y over 325 ms; computeScroll applies each step.
                mScroller.startScroll(
                        getScrollX(),
                        getScrollY(),
                        0,
                        x - getScrollY(),
                        325
                );
                ViewCompat.postInvalidateOnAnimation(this);
            } else {
                scrollTo(getScrollX(), x);
            }
        }
    }

    /**
     * Needs onFinishInflate to have run, since it uses dragFloatView and columnContainer; the
     * header, if any, sits above the grid inside the same wrapper.
     */
    public DragItemRecyclerView addColumn(final DragItemAdapter adapter, View header, boolean hasFixedItemSize) {
        final DragItemRecyclerView itemList = new DragItemRecyclerView(getContext());
        // Single-pointer handling within a column, matching the container's own setting.
        itemList.setMotionEventSplittingEnabled(false);
        itemList.setDragItem(dragFloatView);
        itemList.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        // Each column is a 4-span grid.
        itemList.setLayoutManager(new GridLayoutManager(getContext(), 4));
        itemList.setHasFixedSize(hasFixedItemSize);
        itemList.setItemAnimator(new DefaultItemAnimator());

        itemList.setDragItemListener(new DragItemRecyclerView.ItemDragListener() {
            @Override
            public void onDragStarted(int itemPosition, float x, float y) {
                // Records where the drag began and makes this list the dragColumn that updateDrag
                // works from.
                fromColumn = indexOfColumn(itemList);
                fromRow = itemPosition;
                dragColumn = itemList;
                dragFloatView.setOffset(dragColumn.getX(), ((View)dragColumn.getParent()).getY());
                if (boardListener != null) {
                    boardListener.onDragStarted(fromColumn, fromRow);
                }

                invalidate();
            }

            @Override
            public void onDragEnded(int newItemPosition) {
                if (boardListener != null) {
                    // Reports the column that holds the item when the drag ends, which may differ
                    // from fromColumn after cross-column moves.
                    boardListener.onItemMoved(fromColumn, fromRow, indexOfColumn(itemList), newItemPosition);
                }
            }

            @Override
            public void onDragging(int itemPosition, float x, float y) {
            }
        });

        itemList.setAdapter(adapter);
        itemList.setDragEnabled(dragEnabled);
        adapter.setDragListener(new DragItemAdapter.DragListener() {
            @Override
            public boolean startDrag(View view, long itemId) {
                // Passes the current touch point in the column's frame so the floating item lines
                // up with the finger.
                return itemList.startDrag(view, itemId, getTouchOffsetX(itemList), getTouchOffsetY(itemList));
            }

            @Override
            public boolean isDragging() {
                return itemList.isDragging();
            }
        });

        LinearLayout container = new LinearLayout(getContext());
        container.setOrientation(LinearLayout.VERTICAL);
        container.setLayoutParams(new FrameLayout.LayoutParams(
                columnWidth, LayoutParams.MATCH_PARENT));

        if (header != null) {
            container.addView(header);
            // Keyed by the index this column is about to take in columns.
            columnHeaders.put(columns.size(), header);
        }

        container.addView(itemList);
        columns.add(itemList);
        columnContainer.addView(container);

        return itemList;
    }

    /**
     * Must be called after the columns are added, since it only attaches to the columns present
     * now.
     */
    public void setDelListener(){
        OnClickListener onClickListener = new OnClickListener() {
            @Override
            public void onClick(final View view) {

                // The position sits in the view's plain tag and the app's FID in the
                // tag_app_sort_fid key.
                int pos = (int)view.getTag();
                String FID = (String) view.getTag(R.id.tag_app_sort_fid);
                // Builds a comma list; the first deletion starts it without a leading comma, e.g.
                // "A", then "A,B".
                if(TextUtils.isEmpty(delGroupAppFIDs)){
                    delGroupAppFIDs = FID;
                } else {
                    delGroupAppFIDs = delGroupAppFIDs + "," + FID;
                }

                // Walks three parents up from the clicked view to reach the owning column.
                DragItemRecyclerView delitemRecyclerView = (DragItemRecyclerView)view.getParent().getParent().getParent();//get delRecyclerView
                delitemRecyclerView.removeItem(pos);
                delitemRecyclerView.refresh();

                //remove column and shift app
                if(columns == null || columns.size() < 2) return;
                DragItemRecyclerView lastRecyclerView = columns.get(columns.size() - 1);
                if(lastRecyclerView != null){
                    // If the deletion emptied the last column, that column's wrapper and list
                    // entry are removed.
                    if(lastRecyclerView == delitemRecyclerView){
                        if(lastRecyclerView.getCount() == 0){
                            columnContainer.removeViewAt(columnContainer.getChildCount()-1);
                            columns.remove(lastRecyclerView);
                        }
                    } else if(lastRecyclerView.getCount() > 0){
                        // Otherwise the last column's first app moves to the end of the
                        // second-to-last column, and the last column is dropped once empty.
                        Object shiftObj = lastRecyclerView.removeFirstItem();//last app remove to prev column
                        lastRecyclerView.refresh();

                        DragItemRecyclerView appendRecyclerView = columns.get(columns.size() - 2);
                        appendRecyclerView.appendItem(shiftObj);

                        if(lastRecyclerView.getCount() == 0){
                            columnContainer.removeViewAt(columnContainer.getChildCount()-1);
                            columns.remove(lastRecyclerView);
                        }
                    }
                }
            }
        };

        for(int i = 0; i < columns.size(); i++){
            DragItemRecyclerView rv = columns.get(i);
            rv.setDelClickListener(onClickListener);
        }
    }

    /**
     * Stored so columns added later get the same setting in addColumn.
     */
    public void setDragEnabled(boolean dragEnabled) {
        this.dragEnabled = dragEnabled;
        if(columns.size() > 0){
            for(DragItemRecyclerView rv : columns){
                rv.setDragEnabled(this.dragEnabled);
            }
        }
    }

    public void setEditMode(boolean edit) {
        for(int i = 0; i < columns.size(); i++){
            DragItemRecyclerView rv = columns.get(i);
            rv.setEditMode(edit);
        }

        editMode = edit;
    }

    public void setOriApps(List<GroupAppInfo> apps){
        if(apps == null) return;
        oriApps.clear();
        oriApps.addAll(apps);
    }

    public void saveOriApps() {
        if (sortApps == null) return;
        oriApps.clear();
        oriApps.addAll(sortApps);
    }

    /**
     * Refreshes sortApps first; reports a change on any deletion, a size difference, or any
     * position whose FID differs from oriApps.
     */
    public boolean hasOrderChanged(){
        boolean changed = true;
        getSortGroupAppFIDs();
        if(TextUtils.isEmpty(delGroupAppFIDs) && sortApps.size() == oriApps.size()){
            changed = false;
            for(int i = 0; i < sortApps.size(); i++){
                GroupAppInfo app1 = sortApps.get(i);
                GroupAppInfo app2 = oriApps.get(i);
                if(!TextUtils.equals(app1.getGroupAppFID(), app2.getGroupAppFID())){
                    changed = true;
                    break;
                }
            }
        }

        return changed;
    }

    public List<GroupAppInfo> getOriApps(){
        return oriApps;
    }

    public List<GroupAppInfo> getSortApps(){
        return sortApps;
    }

    public String getDelGroupAppFIDs(){
        return delGroupAppFIDs;
    }

    /**
     * Rebuilds sortApps and the FID list by reading every column top to bottom; e.g. columns [A,B]
     * and [C] give "A,B,C". Each item must be a Pair whose second value is the GroupAppInfo.
     */
    public String getSortGroupAppFIDs(){
        sortApps.clear();

        sortGroupAppFIDs = "";
        for(int i = 0; i < columns.size(); i++){
            for(int j = 0; j < columns.get(i).getCount(); j++){
                Pair<Long, GroupAppInfo> groupAppPair = (Pair<Long, GroupAppInfo>)columns.get(i).getItem(j);
                GroupAppInfo groupAppInfo = groupAppPair.second;
                if(j == 0 && i == 0){
                    sortGroupAppFIDs = groupAppInfo.getGroupAppFID();
                } else {
                    sortGroupAppFIDs = sortGroupAppFIDs + "," + groupAppInfo.getGroupAppFID();
                }
                sortApps.add(groupAppInfo);
            }
        }

        return sortGroupAppFIDs;
    }

    /**
     * Removes from the end so earlier indices stay valid while the views, headers and list entries
     * are dropped together.
     */
    public void removeAllColumns() {
        for (int i = columns.size() - 1; i >= 0; --i) {
            columnContainer.removeViewAt(i);
            columnHeaders.remove(i);
            columns.remove(i);
        }
    }

    public void setSnapToColumnsWhenScrolling(boolean snapToColumnsWhenScrolling) {
        this.snapToColumnsWhenScrolling = snapToColumnsWhenScrolling;
    }

    public void setSnapToColumnWhenDragging(boolean snapToColumnWhenDragging) {
        this.snapToColumnWhenDragging = snapToColumnWhenDragging;

        // Snapping by column only applies in portrait; otherwise the edge scroller scrolls by
        // position.
        edgeScroller.setAutoScrollMode(shouldSnapToColumnWhenDragging()
                ? EdgeScroller.SnapMode.COLUMN : EdgeScroller.SnapMode.POSITION);
    }

    public int getColumnCount() {
        return columns.size();
    }

    /**
     * Sums adapter counts, so it counts every item across all columns.
     */
    public int getItemCount() {
        int count = 0;
        for (DragItemRecyclerView itemRecyclerView : columns) {
            count += itemRecyclerView.getAdapter().getItemCount();
        }

        return count;
    }

    public void setSnapDragItemToTouch(boolean snapToTouch) {
        dragFloatView.setSnapToTouch(snapToTouch);
    }

    /**
     * Posted so the heights are measured; it only ever grows the board to the screen height minus
     * the top bar and the given remainder, never shrinks it.
     */
    public void adjustContainerHeight(final View viewTopBar, final int remainderHeight){
        boardContainer.post(new Runnable() {
            @Override
            public void run() {
                //算外部公共头都布局其他的空间
                int totalHeight =  ScreenUtils.getScreenHeight(MelvenixApplication.getContext());
                int topBarHeight = viewTopBar.getHeight();
                int expandHeight = totalHeight - topBarHeight - remainderHeight;
                if (boardContainer.getHeight() < expandHeight) {
                    ViewGroup.LayoutParams layoutParams = boardContainer.getLayoutParams();
                    layoutParams.height = expandHeight;
                    boardContainer.setLayoutParams(layoutParams);
                }
            }
        });

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // In portrait a column takes the full screen width; in landscape it takes a fixed
        // density-scaled size.
        Resources res = getResources();
        boolean isPortrait = res.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        if (isPortrait) {
            columnWidth = res.getDisplayMetrics().widthPixels;
        } else {
            /* In landscape, columns are 320dp wide. */
            columnWidth = (int) (320 * res.getDisplayMetrics().density);
        }

        mGestureDetector = new GestureDetector(getContext(), new FlingListener());
        mScroller = new Scroller(getContext(), new DecelerateInterpolator(1.1f));
        edgeScroller = new EdgeScroller(getContext(), this);
        edgeScroller.setAutoScrollMode(shouldSnapToColumnWhenDragging()
                ? EdgeScroller.SnapMode.COLUMN : EdgeScroller.SnapMode.POSITION);

        dragFloatView = new DragFloatView(getContext());

        boardContainer = new RelativeLayout(getContext());
        boardContainer.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT));

        columnContainer = new LinearLayout(getContext());
        columnContainer.setOrientation(LinearLayout.VERTICAL);
        columnContainer.setLayoutParams(new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        columnContainer.setMotionEventSplittingEnabled(false);

        boardContainer.addView(columnContainer);
        boardContainer.addView(dragFloatView.getDragItemView());
        // The board container is this ScrollView's only child.
        addView(boardContainer);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // During a drag, handleTouch returns true here so the children stop receiving the gesture.
        return handleTouch(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return handleTouch(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Snap to the closest column only on the first layout.
        if (!laidOut && shouldSnapToColumnsWhenScrolling()) {
            scrollToColumn(getClosestColumn(), false);
        }

        laidOut = true;
    }

    /**
     * EdgeScroller callback in position mode; scrolls the board and keeps the dragged item under
     * the finger, stopping auto-scroll if the drag ended.
     */
    @Override
    public void onDragScroll(int dx, int dy) {
        if (isDragging()) {
            scrollBy(dx, dy);
            updateDrag();
        } else {
            edgeScroller.stopAutoScroll();
        }
    }

    /**
     * EdgeScroller callback in column mode; steps from the column at the viewport centre by
     * numColumns, staying within the list.
     */
    @Override
    public void onDragScrollColumn(int numColumns) {
        if (isDragging()) {
            int centerCol = indexOfColumn(findColumnAt(getHeight()/2 + getScrollY()));
            int nextCol = centerCol + numColumns;
            if (numColumns != 0 && nextCol >= 0 && nextCol < columns.size()) {
                scrollToColumn(nextCol, true);
            }

            updateDrag();
        } else {
            edgeScroller.stopAutoScroll();
        }
    }

    /**
     * Advances the snap animation; without an active Scroller it falls back to the ScrollView's
     * own scrolling.
     */
    @Override
    public void computeScroll() {
        if (mScroller.isFinished() || !mScroller.computeScrollOffset()) {
            super.computeScroll();
        } else {
            int oldScrollX = getScrollX();
            int oldScrollY = getScrollY();
            int x = mScroller.getCurrX();
            int y = mScroller.getCurrY();

            if (oldScrollX != x || oldScrollY != y) {
                scrollTo(x, y);
            }

            // Content moved under a still finger, so the floating item is repositioned to stay
            // under it.
            if (edgeScroller.isAutoScrolling()) {
                dragFloatView.setPosition(getTouchOffsetX(dragColumn),
                        getTouchOffsetY(dragColumn));
            }

            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    /**
     * A null argument gets a new default view; the snap-to-touch setting carries over, and the
     * view at index 1 of the board container is swapped.
     */
    public void setCustomDragItem(DragFloatView customDragFloatView) {
        if (customDragFloatView == null) {
            customDragFloatView = new DragFloatView(getContext());
        }

        customDragFloatView.setSnapToTouch(dragFloatView.isSnapToTouch());
        dragFloatView = customDragFloatView;
        boardContainer.removeViewAt(1);
        boardContainer.addView(dragFloatView.getDragItemView());
    }

    public void setBoardListener(BoardListener listener) {
        boardListener = listener;
    }

    /**
     * Only affects columns added after the call.
     */
    public void setColumnWidth(int width) {
        columnWidth = width;
    }

    /**
     * Turns a fling into a snap to the column under the finger, moved by one when the scroll has
     * not yet gone in the fling's direction.
     */
    private class FlingListener extends GestureDetector.SimpleOnGestureListener {

        private float lastScrollY;

        @Override
        public boolean onDown(MotionEvent e) {
            // Scroll position at touch-down, used to tell whether the content already moved in the
            // fling's direction.
            lastScrollY = getScrollY();
            return super.onDown(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            int scrollColumn = findColumnIndexAt(e2.getY() + getScrollY());
            // Upward fling (negative velocity): if scroll has not gone back since touch-down, step
            // to the next column; a downward fling steps back unless scroll has already decreased.
            if (velocityY < 0) {
                if (getScrollY() >= lastScrollY) {
                    ++scrollColumn;
                }
            } else {
                if (getScrollY() <= lastScrollY) {
                    --scrollColumn;
                }
            }

            // Clamps to the first or last column, e.g. -1 becomes 0.
            if (scrollColumn < 0 || scrollColumn > columns.size() - 1) {
                scrollColumn = scrollColumn < 0 ? 0 : columns.size() - 1;
            }

            scrollToColumn(scrollColumn, true);

            return true;
        }
    }
}
