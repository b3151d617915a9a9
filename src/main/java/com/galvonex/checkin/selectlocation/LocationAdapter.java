/*
 * Backs the list of candidate locations on the select-location screen. setItems copies a new list
 * in and refreshes the view. getView renders each KDLocation with its name, an optional address
 * and a check icon on the row at index. setIndex changes index and redraws the list, so only that
 * row shows the check.
 */
package com.galvonex.checkin.selectlocation;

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

public class LocationAdapter extends BaseAdapter {

    /**
     * Owned copy of the caller's list: setItems clears and refills it, so later changes to the
     * passed list are not seen.
     */
    private List<KDLocation> items = new ArrayList<>();
    private LayoutInflater inflater;
    /**
     * Selected row position, starting at 0 so the first row is checked. Because the field is
     * public, a direct write skips the refresh that setIndex triggers.
     */
    public int index = 0;
    private boolean showLocIcon;

    public LocationAdapter(Context context) {
        this.items = new ArrayList<>();
        this.inflater = LayoutInflater.from(context);
    }

    public void setItems(List<KDLocation> items) {
        this.items.clear();
        // A null argument throws here, because addAll needs a collection.
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public KDLocation getLocation(int i) {
        return items.get(i);
    }

    public void setIndex(int index) {
        this.index = index;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getLocation(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id refers to a different item after setItems.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LocationViewHolder holder = null;

        // Rows are recycled: a view is inflated only when none is offered, and the holder kept in
        // its tag saves repeated findViewById lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.select_location_item, parent, false);
            holder = new LocationViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (LocationViewHolder) convertView.getTag();
        }

        // Each visibility is set in both branches because a recycled row may still show state from
        // another position.
        if (index == position) {
            holder.selectedIcon.setVisibility(View.VISIBLE);
        } else {
            holder.selectedIcon.setVisibility(View.INVISIBLE);
        }

        // The loc icon uses GONE so it takes no space, while the check icon uses INVISIBLE so
        // every row keeps the same width.
        if (showLocIcon) {
            holder.locIcon.setVisibility(View.VISIBLE);
        } else {
            holder.locIcon.setVisibility(View.GONE);
        }

        KDLocation loc = getLocation(position);
        // A null entry leaves whatever text the recycled row already had.
        if (loc != null) {
            holder.poiLayout.setVisibility(View.VISIBLE);
            String featureName = loc.getFeatureName();
            holder.featureText.setText(featureName);

            String address = loc.getAddress();
            // An empty address hides the address line instead of showing a blank one.
            if (StringUtils2.isEmpty(address)) {
                holder.addressText.setVisibility(View.GONE);
            } else {
                holder.addressText.setVisibility(View.VISIBLE);
                holder.addressText.setText(address);
            }
        }

        return convertView;
    }

    private static class LocationViewHolder {
        TextView featureText;
        TextView addressText;
        ImageView locIcon;
        LinearLayout poiLayout;
        ImageView selectedIcon;

        public LocationViewHolder(View view) {
            featureText = (TextView) view.findViewById(R.id.tv_feature);
            addressText = (TextView) view.findViewById(R.id.tv_address);
            locIcon = (ImageView) view.findViewById(R.id.iv_loc);
            poiLayout = (LinearLayout) view.findViewById(R.id.layout_poi);
            selectedIcon = (ImageView) view.findViewById(R.id.select_area);
        }
    }

}
