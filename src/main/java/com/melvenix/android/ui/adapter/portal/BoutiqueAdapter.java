/*
 * Lists app categories below an optional header, choosing for each category between a boutique row
 * and a sort row by the wrapper's view type. Every bind builds a new horizontal child adapter for
 * the row: PortalAdapter for boutique rows and PortalSortAdapter for sort rows. Clicks from the
 * child adapters and from each row's more text are forwarded to itemListener or sectionListener.
 * Each listener is checked for null only at click time, so it can be set before or after binding.
 */
package com.melvenix.android.ui.adapter.portal;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.prefs.TeamSettings;
import com.melvenix.android.ui.adapter.BaseHeaderAdapter;
import com.melvenix.android.ui.wrapper.category.AppCategoryWrapper;
import com.dornemex.eas.eclite.model.PortalModel;
import com.galvonex.ui.appcenter.TagGroupViewHolder;
import com.galvonex.ui.appcenter.TagSectionViewHolder;

import java.util.ArrayList;
import java.util.List;

public class BoutiqueAdapter extends BaseHeaderAdapter<AppCategoryWrapper> {
    private BoutiqueItemListener itemListener;
    private BoutiqueSectionListener sectionListener;

    public void setItemListener(BoutiqueItemListener itemListener) {
        this.itemListener = itemListener;
    }

    public void setSectionListener(BoutiqueSectionListener sectionListener) {
        this.sectionListener = sectionListener;
    }

    /**
     * View type ids; getItemViewType returns 0 for the header, so these two must stay different
     * from 0.
     */
    private final int viewTypeBoutique = 2;
    private final int viewTypeSort = 3;

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder itemViewHolder = null;
        switch (viewType) {
            //精品应用
            case viewTypeBoutique:
                final View tagGroup = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_center_boutique, parent, false);
                itemViewHolder = new TagGroupViewHolder(tagGroup);
                break;

            //普通应用
            case viewTypeSort:
                final View tagSection = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_center_normal_sort, parent, false);
                itemViewHolder = new TagSectionViewHolder(tagSection);
                break;
        }
        return itemViewHolder;
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position, final AppCategoryWrapper category) {
        // Branches on the type that getItemViewType gave this position, so the cast matches the
        // holder made in createItemViewHolder.
        switch (holder.getItemViewType()) {
            case viewTypeBoutique:
                TagGroupViewHolder groupViewHolder = (TagGroupViewHolder) holder;
                groupViewHolder.tagNameText.setText(category.getAppCategoryEntity().getTagName());
                // A new layout manager and adapter are created on every bind, so a recycled row
                // shows only the apps of its current category.
                LinearLayoutManager layoutManager = new LinearLayoutManager(MelvenixApplication.getContext(), LinearLayoutManager.HORIZONTAL, false);
                groupViewHolder.appListView.setLayoutManager(layoutManager);
                PortalAdapter adapter = new PortalAdapter();
                // The add/open button is shown only when TeamSettings.isAppManager() returns true
                // at bind time.
                adapter.setShowOpenButton(TeamSettings.isAppManager());
                adapter.setPortals(category.getAppCategoryEntity().getAppList());
                groupViewHolder.appListView.setAdapter(adapter);
                // The listener is set after setAdapter, but PortalAdapter reads it only when a
                // click happens, so this order is enough.
                adapter.setActionListener(new PortalAdapter.PortalActionListener() {

                    @Override
                    public void onPortalClick(int position, PortalModel portal) {
                        if (itemListener != null) {
                            itemListener.onBoutiquePortalClick(position, portal);
                        }
                    }

                    @Override
                    public void onPortalAdd(int position, PortalModel portal) {
                        if (itemListener != null) {
                            itemListener.onBoutiquePortalAdd(position, portal);
                        }
                    }

                    @Override
                    public void onPortalOpen(int position, PortalModel portal) {
                        if (itemListener != null) {
                            itemListener.onBoutiquePortalOpen(position, portal);
                        }
                    }
                });

                groupViewHolder.moreText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemListener != null) {
                            itemListener.onBoutiqueMoreClick(category);
                        }
                    }
                });
                break;

            case viewTypeSort:
                TagSectionViewHolder sectionViewHolder = (TagSectionViewHolder) holder;
                sectionViewHolder.tagNameText.setText(category.getAppCategoryEntity().getTagName());
                LinearLayoutManager sortLayoutManager = new LinearLayoutManager(MelvenixApplication.getContext(), LinearLayoutManager.HORIZONTAL, false);
                sectionViewHolder.appListView.setLayoutManager(sortLayoutManager);
                PortalSortAdapter sortAdapter = new PortalSortAdapter();
                // At most the first 10 apps are shown: a list of 14 is cut to subList(0, 10) and
                // copied into a new ArrayList. A null app list leaves the new list empty.
                List<PortalModel> models = new ArrayList<>();
                if (category.getAppCategoryEntity().getAppList() != null) {
                    if (category.getAppCategoryEntity().getAppList().size() > 10) {
                        models.addAll(category.getAppCategoryEntity().getAppList().subList(0, 10));
                    } else {
                        models.addAll(category.getAppCategoryEntity().getAppList());
                    }
                }
                sortAdapter.setPortals(models);
                sectionViewHolder.appListView.setAdapter(sortAdapter);

                sectionViewHolder.moreText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (sectionListener != null) {
                            sectionListener.onSectionMoreClick(category);
                        }
                    }
                });

                sortAdapter.setListener(new PortalSortAdapter.PortalSortListener() {
                    @Override
                    public void onSortPortalClick(int position, PortalModel portal) {
                        if (sectionListener != null) {
                            sectionListener.onSectionPortalClick(position, portal);
                        }
                    }
                });
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Data positions shift by one when a header exists; for example, with a header, position 3
        // reads items.get(2).
        final int dataPosition = getHeaderView() != null ? (position - 1) : position;
        // 头部视图
        if (getHeaderView() != null && position == 0) {
            return 0;
        } else {
            // A null items list falls back to the sort type, and any wrapper type other than
            // BOUTIQUE maps to sort as well.
            return items == null ? viewTypeSort : (items.get(dataPosition).getViewType() == AppCategoryWrapper.AppCategoryType.BOUTIQUE ? viewTypeBoutique : viewTypeSort);
        }
    }

    /**
     * Receives events from boutique rows: the three portal actions forwarded from PortalAdapter,
     * and taps on the row's more text along with its category.
     */
    public interface BoutiqueItemListener {
        void onBoutiquePortalClick(int position, PortalModel portal);

        void onBoutiquePortalAdd(int position, PortalModel portal);

        void onBoutiquePortalOpen(int position, PortalModel portal);

        void onBoutiqueMoreClick(AppCategoryWrapper category);
    }

    /**
     * Receives events from sort rows: app taps forwarded from PortalSortAdapter, and taps on more
     * along with the row's category.
     */
    public interface BoutiqueSectionListener {
        void onSectionPortalClick(int position, PortalModel portal);

        void onSectionMoreClick(AppCategoryWrapper category);
    }
}
