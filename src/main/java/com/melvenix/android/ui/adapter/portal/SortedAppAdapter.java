/*
 * Shows app sections below an optional header, turning each SectionConfig into either a link row
 * or an app section that holds its own four-column grid RecyclerView. An app section gets a
 * LocalAppAdapter and an ItemTouchHelper when its holder is created. Binding then fills that same
 * adapter with the section's portals, sets its edit mode, turns drag reordering on or off from
 * TeamSettings, and routes the grid's clicks to the SortedItemListener. Link rows forward their
 * taps to the SectionListener. getItemViewType shifts positions by one when a header exists, so
 * that items are indexed from zero.
 */
package com.melvenix.android.ui.adapter.portal;

import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.prefs.TeamSettings;
import com.melvenix.android.sections.SectionConfig;
import com.melvenix.android.ui.adapter.BaseHeaderAdapter;
import com.melvenix.android.ui.adapter.LocalAppAdapter;
import com.melvenix.android.ui.adapter.ReorderTouchCallback;
import com.melvenix.android.ui.groupfile.DetailHolder;
import com.melvenix.android.ui.groupfile.SectionHolder;
import com.melvenix.android.util.DensityUtils;

public class SortedAppAdapter extends BaseHeaderAdapter<SectionConfig> {

    /**
     * Copied into each section's LocalAppAdapter whenever that section is bound.
     */
    private boolean editMode = false;
    private SectionListener sectionListener;
    private SortedItemListener sortedListener;

    public SortedAppAdapter() {
    }

    public boolean isEditMode() {
        return editMode;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(final ViewGroup parent, int type) {
        // Any type other than the two section types leaves the holder null.
        RecyclerView.ViewHolder holder = null;
        switch (type) {
            case VIEW_TYPE_APP:
                View view = LayoutInflater.from(MelvenixApplication.getContext()).inflate(R.layout.local_app_sorted_list_item_v8, null);
                SectionHolder appHolder = new SectionHolder(view);
                holder = appHolder;
                // The inner grid is sized to the full screen width regardless of its parent.
                appHolder.sectionRecycler.getLayoutParams().width = DensityUtils.getScreenWidth(MelvenixApplication.getContext());
                LocalAppAdapter sectionAdapter = new LocalAppAdapter();
                // Four columns per grid row, the same four 48dp cells the side padding in
                // bindItemViewHolder is computed from.
                GridLayoutManager layoutManager = new GridLayoutManager(MelvenixApplication.getContext(), 4);
                appHolder.sectionRecycler.setLayoutManager(layoutManager);
                appHolder.sectionRecycler.setItemAnimator(new DefaultItemAnimator());
                appHolder.sectionRecycler.setAdapter(sectionAdapter);
                ReorderTouchCallback tc = new ReorderTouchCallback(sectionAdapter);
                ItemTouchHelper ith = new ItemTouchHelper(tc);
                ith.attachToRecyclerView(appHolder.sectionRecycler);
                // Kept on the holder so each bind can attach it, or detach it by attaching to
                // null, depending on TeamSettings.
                appHolder.itemTouchHelper = ith;
                break;
            case VIEW_TYPE_LINK:
                View v = LayoutInflater.from(MelvenixApplication.getContext()).inflate(R.layout.local_app_section_link_item, parent, false);
                holder = new DetailHolder(v);
                break;
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // With a header, list positions run one ahead of items: position 3 reads items.get(2), and
        // position 0 is the header itself.
        int pos;
        if (getHeaderView() != null) {
            pos = position - 1;
        } else {
            pos = position;
        }

        // Type 0 marks the header, and this check runs before items is indexed, so pos is never -1
        // below; when items is null, every other row is an app section.
        if (getHeaderView() != null && position == 0) {
            return 0;
        } else if (items != null && items.get(pos).sectionType == SectionConfig.SectionType.LINK_SECTION) {
            return VIEW_TYPE_LINK;
        }
        return VIEW_TYPE_APP;
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, final int position, final SectionConfig sectionConfig) {
        if (holder instanceof SectionHolder) {
            SectionHolder sectionHolder = (SectionHolder) holder;
            // The divider above a section is hidden only for position 0.
            if (position == 0) {
                sectionHolder.sectionDivider.setVisibility(View.GONE);
            } else {
                sectionHolder.sectionDivider.setVisibility(View.VISIBLE);
            }
            RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) sectionHolder.sectionRecycler.getLayoutParams();
            // Horizontal margin left over after four 48dp grid columns
            int padding = (DensityUtils.getScreenWidth(MelvenixApplication.getContext())
                    - DensityUtils.dip2px(MelvenixApplication.getContext(), 48) * 4) / 10;
            // For a 1080px-wide screen where 48dp is 144px: (1080 - 576) / 10 = 50px on each side,
            // because integer division drops the .4.
            if (sectionConfig.mode == SectionConfig.DisplayMode.NORMAL_MODE) {
                sectionHolder.tagLayout.setVisibility(View.GONE);
                rp.setMargins(padding, DensityUtils.dip2px(MelvenixApplication.getContext(), 17)
                        , padding, DensityUtils.dip2px(MelvenixApplication.getContext(), 12));
            } else if (sectionConfig.mode == SectionConfig.DisplayMode.SORTED_MODE) {
                sectionHolder.tagLayout.setVisibility(View.VISIBLE);
                rp.setMargins(padding, DensityUtils.dip2px(MelvenixApplication.getContext(), 12)
                        , padding, DensityUtils.dip2px(MelvenixApplication.getContext(), 12));
            } else {
                // Other modes show the tag row but leave the margins as the layout params already
                // hold them, which on a recycled holder can be an earlier bind's values.
                sectionHolder.tagLayout.setVisibility(View.VISIBLE);
            }
            sectionHolder.sectionNameView.setText(sectionConfig.mTag);
            // The adapter created in createItemViewHolder is reused, so binding only replaces its
            // items, mode and listener.
            final LocalAppAdapter sectionAdapter = (LocalAppAdapter) sectionHolder.sectionRecycler.getAdapter();
            // Drag reordering stays attached unless TeamSettings.isAppDisplayControl() is true; in
            // that case the helper is detached by attaching it to null.
            if (!TeamSettings.isAppDisplayControl()) {
                sectionHolder.itemTouchHelper.attachToRecyclerView(sectionHolder.sectionRecycler);
            } else {
                sectionHolder.itemTouchHelper.attachToRecyclerView(null);
            }
            sectionAdapter.setEditMode(editMode);
            sectionAdapter.setItems(sectionConfig.portals);
            // A new listener replaces the old one on each bind, so clicks refer to the section
            // currently shown. A plain click is reported as onSortedRemove, a long click as
            // onSortedPin, and a delete click as onSortedMove with this section's adapter; all of
            // them are dropped while no sortedListener is set.
            sectionAdapter.setListener(new LocalAppAdapter.OnItemActionListener() {
                @Override
                public void onItemClick(int pos, Object o) {
                    if (sortedListener != null) {
                        sortedListener.onSortedRemove(pos, o);
                    }
                }

                @Override
                public void onItemLongClick(final int position, final Object o) {
                    if (sortedListener != null) {
                        sortedListener.onSortedPin(position, o);
                    }
                }

                @Override
                public void onDeleteClick(final int position, final Object o) {
                    if (sortedListener != null) {
                        sortedListener.onSortedMove(position, o, sectionAdapter);
                    }
                }
            });
        } else if (holder instanceof DetailHolder) {
            DetailHolder dh = (DetailHolder) holder;
            dh.detailView.setText(sectionConfig.summary);
            // Taps on the row are dropped while no sectionListener is set; otherwise they report
            // the bound position and config.
            dh.contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (sectionListener != null) {
                        sectionListener.onSectionOpen(position, sectionConfig);
                    }
                }
            });
            // Link rows always show both outer dividers and hide the inner line.
            dh.dividerA.setVisibility(View.VISIBLE);
            dh.dividerB.setVisibility(View.VISIBLE);
            dh.dividerLine.setVisibility(View.GONE);
            // The close view appears only when this team setting is on, but its click listener is
            // set either way.
            if (TeamSettings.isShowLinkErpOaClosed()) {
                dh.closeView.setVisibility(View.VISIBLE);
            } else {
                dh.closeView.setVisibility(View.GONE);
            }
            dh.closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (sectionListener != null) {
                        sectionListener.onSectionAction(position, sectionConfig);
                    }
                }
            });
        }
    }

    public void setSectionListener(SectionListener sectionListener) {
        this.sectionListener = sectionListener;
    }

    public void setSortedListener(SortedItemListener sortedListener) {
        this.sortedListener = sortedListener;
    }

    /**
     * Only stored here; visible sections pick up the new mode when they are rebound.
     */
    public void setEditMode(boolean editable) {
        this.editMode = editable;
    }

    public interface SectionListener {
        void onSectionOpen(int position, SectionConfig config);

        void onSectionAction(int position, SectionConfig config);
    }

    public interface SortedItemListener {
        void onSortedMove(final int position, final Object o, final LocalAppAdapter sectionAdapter);

        void onSortedRemove(int pos, Object o);

        void onSortedPin(final int position, final Object o);
    }

    /**
     * Both values differ from 0, which getItemViewType returns for the header row.
     */
    private final int VIEW_TYPE_APP = 2;
    private final int VIEW_TYPE_LINK = 3;

}
