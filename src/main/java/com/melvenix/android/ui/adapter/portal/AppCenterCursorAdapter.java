/*
 * Shows portal apps from a database cursor as list rows, turning the cursor's current row into a
 * PortalModel and passing it to AppCenterViewHolder.bindManageable. Along with the model go the
 * list type, whether tagDao finds the app's id, whether the row gets a divider, and the action
 * listener. The cursor starts out null, so no rows exist until one is supplied through the
 * CursorAdapter base class. getItem reads from that same cursor and moves its position.
 */
package com.melvenix.android.ui.adapter.portal;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hqy.yzj.R;
import com.melvenix.android.dao.AppCenterDataHelper;
import com.melvenix.android.dao.PortalModelDao;
import com.dornemex.eas.eclite.model.PortalModel;
import com.galvonex.ui.appcenter.AppCenterViewHolder;

public class AppCenterCursorAdapter extends CursorAdapter {

    private Activity mAct = null;
    private LayoutInflater mInflater;
    private boolean editable;
    private ActionListener actionListener;
    private AppCenterDataHelper appCache;
    private int listType;
    private PortalModelDao tagDao = new PortalModelDao("");

    public AppCenterCursorAdapter(Activity act, AppCenterDataHelper appCache, int listType) {
        // No cursor yet, and false turns off the base class's automatic requery, so refreshing the
        // data is left to whoever supplies cursors.
        super(act, null, false);
        mAct = act;
        mInflater = LayoutInflater.from(act);
        this.appCache = appCache;
        this.listType = listType;
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        AppCenterViewHolder holder;
        // The holder is made once per inflated view and kept in its tag, so a recycled view reuses
        // it instead of building a new one.
        if (view.getTag() == null) {
            holder = new AppCenterViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (AppCenterViewHolder) view.getTag();
        }

        final int position = cursor.getPosition();
        PortalModel portal = PortalModel.fromCursorIndex(cursor);
        boolean inAppCache = tagDao.findByAppId(portal.getAppId()) != null;
        // Only the last row loses its divider: with 5 rows, positions 0 to 3 get one and position
        // 4 does not.
        boolean showDiv = position != cursor.getCount() - 1;

        holder.bindManageable(listType, mAct, portal, position, inAppCache, showDiv, actionListener);

    }

    public void setEditMode(boolean editable) {
        this.editable = editable;
    }

    @Override
    public Object getItem(int position) {
        PortalModel cachedData = null;
        // Negative positions return null; any other position moves the shared cursor, which is
        // left on that row afterwards.
        if (position >= 0) {
            mCursor.moveToPosition(position);
            cachedData = PortalModel.fromCursorIndex(mCursor);
        }
        return cachedData;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only reuse views that were inflated from the list item layout
        if (convertView == null || convertView.getId() != R.id.app_center_list_item) {
            // Passing null makes the base class call newView for a fresh row instead of binding
            // into a view from another layout.
            return super.getView(position, null, parent);
        } else {
            return super.getView(position, convertView, parent);
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return mInflater.inflate(R.layout.app_center_normal_list_item, null);
    }

    /**
     * Redeclaring these five methods without bodies makes them abstract again, so every
     * implementer must supply all five, while onItemClick and onAddClick keep the empty defaults
     * inherited through EditablePersonalAppAdapter.ActionListener.
     */
    public interface ActionListener extends EditablePersonalAppAdapter.ActionListener {
        void onOpen(int position, PortalModel portal);

        void onRemove(int position, PortalModel portal);

        void onMove(int position, PortalModel portal);

        void onPin(int position, PortalModel portal);

        void onInfo(int position, PortalModel portal);

    }

    /**
     * Row clicks of a simple app row (AppCenterViewHolder.bindSimple): the row itself and its add
     * button.
     */
    public interface OnItemActionListener {
        void onItemClick(int position, PortalModel portal);

        void onAddClick(int position, PortalModel portal);
    }
}
