/*
 * Lists portal apps from an in-memory list in a RecyclerView, binding each row through
 * AppCenterViewHolder.bindSimple. Each bind passes the current edit mode, the listener, whether
 * appDao finds the app's id, and whether the row gets a divider. setData, getData and setEditMode
 * only swap or expose state and do not notify the RecyclerView, so changes show only after the
 * caller requests a refresh.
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

public class EditablePersonalAppAdapter extends RecyclerView.Adapter {

    private ActionListener listener;
    private List<PortalModel> data = new ArrayList<>();
    private Activity activity;

    public EditablePersonalAppAdapter(Activity activity) {
        this.activity = activity;
    }

    private AppCenterDataHelper tagCache = new AppCenterDataHelper(MelvenixApplication.getContext(), "app_tag_personal_app_list");

    private PortalModelDao appDao = new PortalModelDao("");

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    /**
     * Every method has an empty default, so an implementation overrides only the clicks it needs;
     * onItemClick and onAddClick are redeclared with defaults over the abstract versions from
     * AppCenterCursorAdapter.OnItemActionListener.
     */
    public interface ActionListener extends AppCenterCursorAdapter.OnItemActionListener {
        default void onOpen(int pos, PortalModel model) {}

        default void onRemove(int pos, PortalModel model) {}

        default void onMove(int pos, PortalModel model) {}

        default void onPin(int pos, PortalModel model) {}

        default void onInfo(int pos, PortalModel model) {}

        default void onItemClick(int pos, PortalModel model) {}

        default void onAddClick(int pos, PortalModel model) {}

    }


    private boolean editMode = false;

    /**
     * Read only in onBindViewHolder, so a change reaches rows only when they are next bound.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Returns the live list rather than a copy, so changes made through it are what the next bind
     * reads.
     */
    public List<PortalModel> getData() {
        return data;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AppCenterViewHolder) {

            AppCenterViewHolder viewHolder = (AppCenterViewHolder) holder;
            PortalModel model = data.get(position);
            boolean inAppCache = appDao.findByAppId(model.getAppId()) != null;
            // With three items, positions 0 and 1 get a divider and position 2 does not.
            boolean showDiv = position != getItemCount() - 1;
            viewHolder.bindSimple(activity, model, position, inAppCache, showDiv, listener, editMode);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_center_normal_list_item, parent, false);
        return new AppCenterViewHolder(view);
    }

    public void setData(List<PortalModel> data) {
        // Keeps the caller's list itself, so later changes the caller makes to it also change what
        // this adapter binds.
        this.data = data;
    }
}
