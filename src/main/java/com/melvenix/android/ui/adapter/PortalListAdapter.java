/*
 * Lists PortalGroup entries in a ListView-style BaseAdapter and hands each row to an
 * AppCenterItemTemplate. getView reuses or inflates the row view through the template, passes the
 * app-manager flag and the previous group, and binds the current group. When the template reports
 * an added app, the whole list is refreshed. The list passed to the constructor is the one that is
 * read, so changes to it show up on the next notify.
 */
package com.melvenix.android.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.melvenix.android.prefs.TeamSettings;
import com.melvenix.android.ui.baseview.impl.AppCenterItemTemplate;
import com.melvenix.android.ui.baseview.impl.AppCenterTemplate;
import com.dornemex.eas.eclite.model.PortalGroup;
import com.dornemex.eas.eclite.model.PortalModel;

import java.util.List;

public class PortalListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<PortalGroup> items;


    public List<PortalGroup> getItems() {
        return items;
    }

    private Activity activity;

    public PortalListAdapter(Activity activity, List<PortalGroup> items) {
        this.activity = activity;
        mInflater = LayoutInflater.from(activity);
        this.items = items;
    }

    public PortalGroup getModelAt(final int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getModelAt(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PortalGroup group = getModelAt(position);
        View view = AppCenterItemTemplate.inflateView(activity, convertView);
        // A null group still returns the reused or inflated view, but leaves it unbound.
        if (group != null) {
            AppCenterItemTemplate template = AppCenterItemTemplate.obtain(activity, view, TeamSettings.isAppManager());
            // The first row gets a null previous group. Every other row gets the group just above
            // it.
            if (position <= 0) {
                template.setPreviousModel(null);
            } else {
                template.setPreviousModel(getModelAt(position - 1));
            }
            // A new listener is set on each getView call. Its position and model arguments are
            // ignored because the whole list is redrawn.
            template.setListener(new AppCenterTemplate.OnAppAddedListener() {
                @Override
                public void onAppAdded(int position, PortalModel data) {
                    notifyDataSetChanged();
                }
            });
            template.bindItem(position, group);
        }

        return view;
    }




}
