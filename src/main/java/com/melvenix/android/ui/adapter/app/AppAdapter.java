package com.melvenix.android.ui.adapter.app;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.sections.SectionConfig;
import com.melvenix.android.ui.adapter.AppItemHolder;
import com.dornemex.eas.eclite.model.PortalModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The "My apps" list of XTApplicationFragment: an optional header (the banner), then each section
 * in order. A link section is one row (title and close button); an app section shows its tag as a
 * title row in sorted mode, then one row per app. In edit mode every app row shows a hide button.
 */
public class AppAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface AppItemListener {
        void onItemHide(int position, Object object, AppItemHolder h);

        void onItemClick(int position, Object object);

        void onItemLongClick(int position, Object object);
    }

    public interface AppSectionListener {
        void onLinkClick(int position, SectionConfig section);

        void onLinkClose(int position, SectionConfig section);
    }

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_TITLE = 1;
    private static final int TYPE_APP = 2;
    private static final int TYPE_LINK = 3;

    private View headerView;
    private List<SectionConfig> sections = new ArrayList<>();
    private boolean editMode = false;
    private AppItemListener itemListener;
    private AppSectionListener sectionListener;

    /** One entry a row: the header view, an SectionConfig (title or link row) or a PortalModel. */
    private final List<Object> rows = new ArrayList<>();
    private final List<Integer> rowTypes = new ArrayList<>();

    public void setItemListener(AppItemListener itemListener) {
        this.itemListener = itemListener;
    }

    public void setSectionListener(AppSectionListener sectionListener) {
        this.sectionListener = sectionListener;
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        buildRows();
        notifyDataSetChanged();
    }

    /** The caller notifies after setting the sections. */
    public void setSections(List<SectionConfig> sections) {
        this.sections = sections != null ? sections : new ArrayList<SectionConfig>();
        buildRows();
    }

    /** The sections as shown, with the apps hidden in this session taken out. */
    public List<SectionConfig> getSelectedSections() {
        return sections;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    /** Removes a hidden app from its section and from the rows. */
    public void removeApp(int position, PortalModel model) {
        for (SectionConfig section : sections) {
            if (section.portals != null && section.portals.remove(model)) {
                break;
            }
        }
        buildRows();
        notifyDataSetChanged();
    }

    private void buildRows() {
        rows.clear();
        rowTypes.clear();
        if (headerView != null) {
            rows.add(headerView);
            rowTypes.add(TYPE_HEADER);
        }
        for (SectionConfig section : sections) {
            if (section.sectionType == SectionConfig.SectionType.LINK_SECTION) {
                rows.add(section);
                rowTypes.add(TYPE_LINK);
                continue;
            }
            if (section.mode == SectionConfig.DisplayMode.SORTED_MODE) {
                rows.add(section);
                rowTypes.add(TYPE_TITLE);
            }
            if (section.portals != null) {
                for (PortalModel app : section.portals) {
                    rows.add(app);
                    rowTypes.add(TYPE_APP);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        return rowTypes.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case TYPE_HEADER:
                return new RecyclerView.ViewHolder(headerView) {
                };
            case TYPE_APP:
                return new AppItemHolder(inflater.inflate(R.layout.item_app_list_app, parent, false), this);
            case TYPE_LINK:
                return new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_app_list_link, parent, false)) {
                };
            default:
                return new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_app_list_title, parent, false)) {
                };
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final Object row = rows.get(position);
        switch (getItemViewType(position)) {
            case TYPE_APP: {
                final AppItemHolder appHolder = (AppItemHolder) holder;
                appHolder.bind((PortalModel) row, editMode);
                appHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemListener != null) {
                            itemListener.onItemClick(appHolder.getAdapterPosition(), row);
                        }
                    }
                });
                appHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (itemListener != null) {
                            itemListener.onItemLongClick(appHolder.getAdapterPosition(), row);
                        }
                        return true;
                    }
                });
                appHolder.hideView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemListener != null) {
                            itemListener.onItemHide(appHolder.getAdapterPosition(), row, appHolder);
                        }
                    }
                });
                break;
            }
            case TYPE_LINK: {
                final SectionConfig section = (SectionConfig) row;
                ((TextView) holder.itemView.findViewById(R.id.app_list_link_title)).setText(section.description);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (sectionListener != null) {
                            sectionListener.onLinkClick(holder.getAdapterPosition(), section);
                        }
                    }
                });
                holder.itemView.findViewById(R.id.app_list_link_close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (sectionListener != null) {
                            sectionListener.onLinkClose(holder.getAdapterPosition(), section);
                        }
                    }
                });
                break;
            }
            case TYPE_TITLE:
                ((TextView) holder.itemView.findViewById(R.id.app_list_title)).setText(((SectionConfig) row).mTag);
                break;
            default:
                break;
        }
    }
}
