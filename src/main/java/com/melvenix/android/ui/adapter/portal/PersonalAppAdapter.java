/*
 * Lists portal apps in a RecyclerView from an in-memory list and binds each row through
 * AppCenterViewHolder.bindClickable. Each bind passes the item listener, whether appDao finds the
 * app, and a divider flag. The setters only store what they are given: setData neither copies nor
 * notifies, so the RecyclerView shows new data only after the caller asks it to refresh.
 */
package com.melvenix.android.ui.adapter.portal;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.dao.AppCenterDataHelper;
import com.melvenix.android.dao.PortalModelDao;
import com.dornemex.eas.eclite.model.PortalModel;
import com.galvonex.ui.appcenter.AppCenterViewHolder;

import java.util.ArrayList;
import java.util.List;

public class PersonalAppAdapter extends RecyclerView.Adapter {

    private ItemListener listener;
    private List<PortalModel> data = new ArrayList<>();
    private Activity activity;

    public PersonalAppAdapter(Activity activity) {
        this.activity = activity;
    }

    private AppCenterDataHelper tagCache = new AppCenterDataHelper(MelvenixApplication.getContext(), "app_tag_personal_app_list");

    private PortalModelDao appDao = new PortalModelDao("");

    public void setListener(ItemListener listener) {
        this.listener = listener;
    }

    /**
     * The first three methods have empty defaults, but every listener must implement onItemClick,
     * onAddClick and onAddedClick.
     */
    public interface ItemListener {
        default void onOpen(int pos, PortalModel model) {}

        default void onRemove(int pos, PortalModel model) {}

        default void onInfo(int pos, PortalModel model) {}

        /** The row's clicks as AppCenterViewHolder reports them: the row, its add button, its added (open) button. */
        void onItemClick(int position, PortalModel model);

        void onAddClick(int position, PortalModel model);

        void onAddedClick(int position, PortalModel model);
    }


    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AppCenterViewHolder) {

            AppCenterViewHolder viewHolder = (AppCenterViewHolder) holder;
            PortalModel model = data.get(position);
            // An app counts as present when the lookup by its id returns a result, and as absent
            // when it returns null.
            boolean inAppCache = appDao.findByAppId(model.getAppId()) != null;
            // Only the last row loses its divider: with two items, position 0 has one and position
            // 1 does not.
            boolean showDiv = position != getItemCount() - 1;
            viewHolder.bindClickable(activity, model, position, inAppCache, showDiv, listener);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false keeps the layout file's row
        // parameters without adding the view, which RecyclerView does itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_center_normal_list_item, parent, false);
        return new AppCenterViewHolder(view);
    }

    public void setData(List<PortalModel> data) {
        this.data = data;
    }
}
