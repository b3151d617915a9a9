/*
 * Builds a vertical wheel picker on a RecyclerView: an inner adapter asks a PickerDataSource for
 * row text, a snap helper settles a row on a fixed centre line, and a scroll listener rescales and
 * recolours rows by their distance to that line. setParams must be called before reset, which
 * inflates the layout and wires these parts together. The other public methods look up the
 * RecyclerView that reset added. When scrolling goes idle or a fling starts, a message is posted
 * to the shared handler 20 ms later, and the handler reports getSelectedPos to the configured
 * listener. With loop on, the adapter reports Integer.MAX_VALUE rows and positions are mapped back
 * to data indices with modulo.
 */
package com.galvonex.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.hqy.yzj.R;

public class TimePicker extends FrameLayout {

    public TimePicker(@NonNull Context context) {
        super(context);
    }

    public TimePicker(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TimePicker(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Blend {@code color1} and {@code color2} using the given ratio.
     *
     * @param ratio of which to blend. 1.0 will return {@code color1}, 0.5 will give an even blend,
     *              0.0 will return {@code color2}.
     */
    public static int blendColors(int color1, int color2, float ratio) {
        // Each channel is a linear mix; for example, with ratio 0.25, red values 200 and 40 give
        // 200*0.25 + 40*0.75 = 80.
        final float inverseRatio = 1f - ratio;
        float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
        float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
        float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
        float a = (Color.alpha(color1) * ratio) + (Color.alpha(color2) * inverseRatio);
        return Color.argb((int) a & 0xff, (int) r & 0xff, (int) g & 0xff, (int) b & 0xff);
    }

    static int dpToPx(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel: 10 dp at
        // density 2.75 gives 27.5 + 0.5, which becomes 28.
        return (int) (dpValue * scale + 0.5f);
    }

    public int getSelectedPos() {
        RecyclerView rv = findViewById(R.id.recycler_view);
        LinearLayoutManager manager = (LinearLayoutManager) rv.getLayoutManager();
        // The modulo turns a position in the looping range back into a data index; a data source
        // reporting 0 items makes it throw ArithmeticException.
        int pos = manager.findFirstVisibleItemPosition();

        return pos % params.itemAdapter.getItemCount();
    }

    public void reset() {
        // Clearing the views first makes repeated calls rebuild the picker from the current params
        // instead of stacking layouts.
        removeAllViews();
        View piker = LayoutInflater.from(getContext()).inflate(R.layout.picker_layout, this, false);
        addView(piker, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        //// recyclerView
        int itemHeight = dpToPx(getContext(), params.itemHeight);
        RecyclerView rv = piker.findViewById(R.id.recycler_view);
        // With itemHeight 40 px, visibleCount 5 and offsetCount 2, the list is 200 px tall with 80
        // px of top padding and 80 px of bottom padding, leaving exactly one row-sized slot in the
        // middle.
        rv.getLayoutParams().height = params.visibleCount * itemHeight;
        rv.setClipToPadding(false);
        // The paddings let the first and last rows scroll into the centre slot, and with
        // clipToPadding off, rows that lie inside the padding are still drawn.
        rv.setPadding(0, params.offsetCount * itemHeight, 0, (params.visibleCount - params.offsetCount - 1) * itemHeight);

        PickerLayoutManager manager = new PickerLayoutManager(getContext());
        rv.setLayoutManager(manager);
        rv.setHasFixedSize(true);
        // This is the centre of the slot below the top padding, measured from the RecyclerView's
        // top (100 px in the example above); the snap helper and the scroll listener must get the
        // same value.
        int centerOffset = itemHeight / 2 + params.offsetCount * itemHeight;
        CenterSnapHelper snapHelper = new CenterSnapHelper();
        snapHelper.setCenterOffset(centerOffset);
        // The snap helper posts to the same handler, so a fling also triggers a selection report.
        snapHelper.setScrollHandler(handler);
        snapHelper.attachToRecyclerView(rv);

        PickerScrollListener listener = new PickerScrollListener();
        listener.setCenterY(centerOffset);
        rv.addOnScrollListener(listener);

        rv.setAdapter(new ItemAdapter());
        if (params.loop) {
            int mid = Integer.MAX_VALUE / 2;
            // Rounding the midpoint down to a multiple of the count makes it map to data index 0;
            // for 24 items, 1073741823 becomes 1073741808.
            mid -= mid % params.itemAdapter.getItemCount();
            rv.scrollToPosition(mid);
        }

        //// picker_item
        View item = piker.findViewById(R.id.picker_item);
        // The overlay block is 8 dp taller than a row, so it extends slightly past the row that
        // sits under it.
        int itemBlockHeight = dpToPx(getContext(), params.itemHeight + 8);
        item.setMinimumHeight(itemBlockHeight);
        item.getLayoutParams().height = itemBlockHeight;

        itemHeight = dpToPx(getContext(), params.itemHeight);
        centerOffset = itemHeight / 2 + params.offsetCount * itemHeight;
        View block = piker.findViewById(R.id.picker_item_container);
        // This centres the block on the centre line: with a 200 px offset and a 96 px block, the
        // translation is 200 - 48 = 152 px.
        block.setTranslationY(centerOffset - itemBlockHeight / 2);
        TextView title = item.findViewById(R.id.tv_value);
        TextView unit = item.findViewById(R.id.tv_unit_place_holder);
        title.setTextColor(params.unselectedSize);
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, params.selectedSize);
        // INVISIBLE hides the title but keeps its space, so the unit text next to it stays in the
        // same place as on the rows.
        title.setVisibility(INVISIBLE);
        title.setText("55");
        unit.setTextColor(params.unselectedColor);
        unit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, params.unselectedSize);
        unit.setText(null);
        // The unit text is cleared above and only set again when a non-zero resource id is
        // configured.
        if (params.unitResId != 0) {
            unit.setText(params.unitResId);
        }
    }

    /**
     * In loop mode, pos is added to the same index-0 anchor that reset used, so pos is expected to
     * be a data index.
     */
    public void scrollToPosition(int pos) {
        RecyclerView rv = findViewById(R.id.recycler_view);
        if (params.loop) {
            int mid = Integer.MAX_VALUE / 2;
            mid -= mid % params.itemAdapter.getItemCount();
            rv.scrollToPosition(mid + pos);
        } else {
            rv.scrollToPosition(pos);
        }
    }

    /**
     * Only stores the config; nothing is rebuilt until reset runs, and the inner classes read this
     * field each time they use it.
     */
    public void setParams(PickerConfig params) {
        this.params = params;
    }

    /**
     * The smooth scroll goes through PickerLayoutManager, so it is timed by that class's speed
     * rule.
     */
    public void smoothScrollToPosition(int pos) {
        RecyclerView rv = findViewById(R.id.recycler_view);
        if (params.loop) {
            int mid = Integer.MAX_VALUE / 2;
            mid -= mid % params.itemAdapter.getItemCount();
            rv.smoothScrollToPosition(mid + pos);
        } else {
            rv.smoothScrollToPosition(pos);
        }
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int pos);
    }

    /**
     * Restyles visible rows on every scroll step and schedules the selection report once scrolling
     * settles.
     */
    class PickerScrollListener extends RecyclerView.OnScrollListener {
        private int centerY;

        public void setCenterY(int y) {
            centerY = y;
        }

        @Override
        public void onScrollStateChanged(final RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            // Any state other than idle cancels a pending report, so the listener only fires after
            // movement has stopped for 20 ms.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                handler.sendEmptyMessageDelayed(0, 20);
            } else {
                handler.removeMessages(0);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            Rect recyclerViewVisibleRect = new Rect();
            recyclerView.getLocalVisibleRect(recyclerViewVisibleRect);
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

            // The range is widened by offsetCount above and by the remaining visible rows below,
            // then clamped to valid adapter positions.
            int firstPosition = Math.max(0,
                    layoutManager.findFirstVisibleItemPosition() - params.offsetCount);
            int lastPosition = Math.min(
                    recyclerView.getAdapter().getItemCount() - 1,
                    layoutManager.findLastVisibleItemPosition()
                            + params.visibleCount - 1 - params.offsetCount);
            for (int i = firstPosition; i <= lastPosition; i++) {
                ItemAdapter.PickerItemHolder holder =
                        (ItemAdapter.PickerItemHolder) recyclerView.findViewHolderForAdapterPosition(i);
                // Positions that are not currently laid out have no holder and are skipped.
                if (holder == null) {
                    continue;
                }

                Rect itemVisibleRect = new Rect();
                holder.itemView.getHitRect(itemVisibleRect);
                // The hit rect is in the RecyclerView's coordinates, so its centre can be compared
                // directly with centerY.
                float itemDistance = Math.abs(itemVisibleRect.centerY() - centerY);
                float scaleDistance = itemVisibleRect.height() / 1.5f;

                float r;
                int color;
                // Rows whose centre is at least two thirds of a row height from the line get scale
                // 1 and selectedColor.
                if (itemDistance >= scaleDistance) {
                    r = 1.f;
                    color = params.selectedColor;
                } else {
                    float distanceRatio = (scaleDistance - itemDistance) / scaleDistance;
                    float colorRatio = (float) params.unselectedSize / params.selectedSize;
                    // With sizes 16 and 20, colorRatio is 0.8; a 60 px row that is 12 px off the
                    // line gives scaleDistance 40 and distanceRatio 0.7, so r = -0.2 * 0.7 + 1 =
                    // 0.86.
                    r = (colorRatio - 1) * distanceRatio + 1;
                    color = blendColors(params.unselectedColor, params.selectedColor, distanceRatio);
                }

                holder.titleText.setScaleX(r);
                holder.titleText.setScaleY(r);
                holder.titleText.setTextColor(color);
            }
        }
    }

    /**
     * Snaps to the row whose centre is nearest centerOffset, counted from the RecyclerView's top,
     * rather than to the middle of the view.
     */
    static class CenterSnapHelper extends LinearSnapHelper {
        @Nullable
        private OrientationHelper mVerticalHelper;
        private int centerOffset;
        Handler scrollHandler;

        @Override
        public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager,
                                                  @NonNull View targetView) {
            int[] out = new int[2];
            out[0] = 0;
            // Only a vertical distance is produced; a horizontal layout gets no snap offset.
            if (layoutManager.canScrollVertically()) {
                out[1] = distanceFromCenter(layoutManager, targetView, getVerticalHelper(layoutManager));
            } else {
                out[1] = 0;
            }
            return out;
        }

        @Override
        public View findSnapView(RecyclerView.LayoutManager manager) {
            // Caches the vertical helper for the given layout manager, which distanceFromCenter
            // reuses later.
            mVerticalHelper = getVerticalHelper(manager);
            return findCenterView(manager, getVerticalHelper(manager));
        }

        private int distanceFromCenter(@NonNull RecyclerView.LayoutManager layoutManager,
                                       @NonNull View targetView, OrientationHelper helper) {
            final int childCenter = helper.getDecoratedStart(targetView)
                    + (helper.getDecoratedMeasurement(targetView) / 2);
            // The result is positive when the child's centre is below the line; the snap scrolls
            // by this amount to bring it onto the line.
            return childCenter - centerOffset;
        }

        public void setCenterOffset(int offset) {
            this.centerOffset = offset;
        }

        @Nullable
        private View findCenterView(RecyclerView.LayoutManager layoutManager, OrientationHelper helper) {
            int childCount = layoutManager.getChildCount();
            // Returning null tells the base class that there is no view to snap to.
            if (childCount == 0) {
                return null;
            }

            View closestChild = null;
            int centerClosest = Integer.MAX_VALUE;

            for (int i = 0; i < childCount; i++) {
                final View child = layoutManager.getChildAt(i);
                int childCenter = helper.getDecoratedStart(child)
                        + (helper.getDecoratedMeasurement(child) / 2);
                int absDistance = Math.abs(childCenter - centerOffset);
                // The strict comparison keeps the first, upper child when two children are equally
                // close.
                if (absDistance < centerClosest) {
                    centerClosest = absDistance;
                    closestChild = child;
                }
            }
            return closestChild;
        }

        @NonNull
        private OrientationHelper getVerticalHelper(@NonNull RecyclerView.LayoutManager layoutManager) {
            if (mVerticalHelper == null) {
                mVerticalHelper = OrientationHelper.createVerticalHelper(layoutManager);
            }
            return mVerticalHelper;
        }

        @Override
        public boolean onFling(int velocityX, int velocityY) {
            // This posts the same delayed report as an idle scroll; any later non-idle state
            // change removes it again.
            scrollHandler.sendEmptyMessageDelayed(0, 20);
            return super.onFling(velocityX, velocityY);
        }

        public void setScrollHandler(Handler scrollHandler) {
            this.scrollHandler = scrollHandler;
        }
    }

    /**
     * Adapts the PickerDataSource to the RecyclerView, repeating the data when loop is on.
     */
    class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View root = inflater.inflate(R.layout.picker_item_layout, parent, false);
            return new PickerItemHolder(root);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (params.itemAdapter == null) {
                return;
            }
            // In loop mode, position 1073741810 with 24 items maps to index 2.
            int index = position % params.itemAdapter.getItemCount();
            PickerItemHolder item = (PickerItemHolder) holder;
            params.itemAdapter.bindItemText(item.titleText, index);
        }

        @Override
        public int getItemCount() {
            if (params.itemAdapter == null) {
                return 0;
            }

            // With no data source the list is empty; with loop on, the very large count lets the
            // list scroll far in both directions from the midpoint.
            return params.loop ? Integer.MAX_VALUE : params.itemAdapter.getItemCount();
        }

        class PickerItemHolder extends RecyclerView.ViewHolder {
            TextView titleText;
            TextView unitText;

            PickerItemHolder(View itemView) {
                super(itemView);

                // The height in pixels matches the itemHeight that reset uses for the padding and
                // the centre offset, so the rows line up with the centre slot.
                int itemHeight = dpToPx(getContext(), params.itemHeight);
                itemView.setMinimumHeight(itemHeight);
                itemView.getLayoutParams().height = itemHeight;
                titleText = itemView.findViewById(R.id.tv_value);
                unitText = itemView.findViewById(R.id.tv_unit_place_holder);
                titleText.setTextColor(params.selectedColor);
                titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, params.selectedSize);
                unitText.setTextColor(params.unselectedColor);
                unitText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, params.unselectedSize);

                // INVISIBLE keeps the unit's space on every row so that the row text lines up with
                // the overlay unit; GONE removes the space when there is no unit.
                if (params.unitResId != 0) {
                    unitText.setVisibility(INVISIBLE);
                    unitText.setText(params.unitResId);
                } else {
                    unitText.setVisibility(GONE);
                    unitText.setText(null);
                }

                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RecyclerView rv = (RecyclerView) v.getParent();
                        // A tap smooth-scrolls the tapped row to its position, which then snaps
                        // onto the centre line.
                        rv.smoothScrollToPosition(getLayoutPosition());
                    }
                });
            }
        }
    }

    /**
     * Replaces smooth scrolling so that a jump takes about the same time whatever its length.
     */
    class PickerLayoutManager extends LinearLayoutManager {

        public PickerLayoutManager(Context context) {
            super(context);
        }

        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state,
                                           final int position) {
            final int first = findFirstVisibleItemPosition();

            LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
                @Override
                protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                    int childHeight = dpToPx(getContext(), params.itemHeight);
                    // The result is milliseconds per pixel; for 3 rows of 80 px it is 100/240, so
                    // covering 240 px takes about 100 ms.
                    return 100.f / (Math.abs(position - first) * childHeight);
                }

                @Override
                public PointF computeScrollVectorForPosition(int targetPosition) {
                    // Delegates to the layout manager so the scroller knows which direction leads
                    // to the target.
                    return PickerLayoutManager.this
                            .computeScrollVectorForPosition(targetPosition);
                }
            };

            scroller.setTargetPosition(position);
            startSmoothScroll(scroller);
        }

    }

    /**
     * Holds the picker settings: itemHeight is in dp, both sizes are text sizes in dip, and
     * visibleCount and offsetCount are row counts. offsetCount must stay below visibleCount so the
     * bottom padding is not negative, and selectedSize must be non-zero because it is used as a
     * divisor.
     */
    public static class PickerConfig {
        PickerDataSource itemAdapter;
        OnItemSelectedListener itemSelectedListener;
        boolean loop;
        int selectedColor;
        int unselectedColor;
        int selectedSize;
        int unselectedSize;
        int unitResId;
        int itemHeight;
        int visibleCount;
        int offsetCount;

        public void setItemAdapter(PickerDataSource itemAdapter) {
            this.itemAdapter = itemAdapter;
        }

        public void setOnItemSelectedListener(
                OnItemSelectedListener itemSelectedListener) {
            this.itemSelectedListener = itemSelectedListener;
        }

        public void setLoop(boolean loop) {
            this.loop = loop;
        }

        public void setSelectedColor(int selectedColor) {
            this.selectedColor = selectedColor;
        }

        public void setUnselectedColor(int unselectedColor) {
            this.unselectedColor = unselectedColor;
        }

        public void setSelectedSize(int selectedSize) {
            this.selectedSize = selectedSize;
        }

        public void setUnselectedSize(int unselectedSize) {
            this.unselectedSize = unselectedSize;
        }

        public void setUnitResId(int unitResId) {
            this.unitResId = unitResId;
        }

        public void setItemHeight(int itemHeight) {
            this.itemHeight = itemHeight;
        }

        public void setVisibleCount(int visibleCount) {
            this.visibleCount = visibleCount;
        }

        public void setOffsetCount(int offsetCount) {
            this.offsetCount = offsetCount;
        }
    }

    private PickerConfig params;

    /**
     * Created when the picker is constructed, on that thread's looper; every message uses what 0,
     * so removeMessages(0) cancels any pending report.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (params.itemSelectedListener != null) {
                params.itemSelectedListener.onItemSelected(getSelectedPos());
            }
            return true;
        }
    });

    /**
     * getItemCount is the real data count, and bindItemText receives an index from 0 to that count
     * minus 1.
     */
    public interface PickerDataSource {
        int getItemCount();

        void bindItemText(TextView view, int pos);
    }
}
