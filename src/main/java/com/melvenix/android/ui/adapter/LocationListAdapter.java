/*
 * Lists KDLocation entries for picking a place and marks one row, chosen by index, with a
 * selection icon. setLocations copies the given entries into the adapter's own list and refreshes.
 * setSelectedIndex moves the mark and refreshes. getView recycles rows through a
 * LocationViewHolder tag and resets every icon and line on each bind, so reused rows do not carry
 * over state.
 */
package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.checkin.domain.KDLocation;

import java.util.ArrayList;
import java.util.List;

public class LocationListAdapter extends BaseAdapter {

    private List<KDLocation> locations = new ArrayList<KDLocation>();
    /**
     * Position of the marked row, starting at 0 so the first row is marked until told otherwise.
     * Writing this public field directly skips the refresh that setSelectedIndex does.
     */
    public int index = 0;
    private LayoutInflater inflater;
    private boolean showLocationIcon;

    public LocationListAdapter(Context context) {
        super();
        locations = new ArrayList<KDLocation>();
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Clears and refills the adapter-owned list, so later changes to the caller's list have no
     * effect here. The argument must be non-null, because addAll runs after the clear.
     */
    public void setLocations(List<KDLocation> locations) {
        this.locations.clear();
        this.locations.addAll(locations);
        this.notifyDataSetChanged();
    }

    public KDLocation getLocation(int position) {
        return locations.get(position);
    }

    public void setSelectedIndex(int index) {
        this.index = index;
        this.notifyDataSetChanged();
    }

    /**
     * No refresh is done here, so the new value shows only on rows bound after this call or after
     * the next notifyDataSetChanged.
     */
    public void setShowLocationIcon(boolean showLocationIcon) {
        this.showLocationIcon = showLocationIcon;
    }

    @Override
    public int getCount() {
        return locations.size();
    }

    @Override
    public Object getItem(int position) {
        return getLocation(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LocationViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.select_location_item, parent, false);
            holder = new LocationViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (LocationViewHolder) convertView.getTag();
        }

        // INVISIBLE keeps the icon's space on unmarked rows, so their text lines up with the
        // marked row.
        if (index == position) {
            holder.selectedIcon.setVisibility(View.VISIBLE);
        } else {
            holder.selectedIcon.setVisibility(View.INVISIBLE);
        }

        if (showLocationIcon) {
            holder.locationIcon.setVisibility(View.VISIBLE);
        } else {
            holder.locationIcon.setVisibility(View.GONE);
        }


        KDLocation location = getLocation(position);
        if (location != null) {
            holder.poiLayout.setVisibility(View.VISIBLE);
            holder.featureNameView.setText(location.getFeatureName());
            // A blank address hides the second line entirely, leaving the feature name alone in
            // the row.
            if (StringUtils2.isNullOrBlank(location.getAddress())) {
                holder.addressView.setVisibility(View.GONE);
            } else {
                holder.addressView.setVisibility(View.VISIBLE);
                holder.addressView.setText(location.getAddress());
            }
        }

        return convertView;
    }

    private static class LocationViewHolder {
        TextView featureNameView;
        TextView addressView;
        ImageView locationIcon;
        LinearLayout poiLayout;
        ImageView selectedIcon;

        public LocationViewHolder(View view) {
            featureNameView = (TextView) view.findViewById(R.id.tv_feature);
            addressView = (TextView) view.findViewById(R.id.tv_address);
            locationIcon = (ImageView) view.findViewById(R.id.iv_loc);
            poiLayout = (LinearLayout) view.findViewById(R.id.layout_poi);
            selectedIcon = (ImageView) view.findViewById(R.id.select_area);
        }
    }
}
