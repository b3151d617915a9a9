/*
 * Shows a set of apps, each cell with the app's logo, its name and a check mark on the one app
 * whose id matches the selected id. getView inflates a cell only once and caches its child views
 * in a holder stored as the view tag. bindItem then refills that holder for every position, so
 * recycled cells always get their check-mark visibility reset. setSelectedAppId stores the new id
 * and redraws every visible cell.
 */
package com.galvonex.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.domain.AppInfo;
import com.melvenix.android.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class AppFilterAdapter extends BaseAdapter {
    /**
     * The constructor replaces this empty list with the caller's list reference. The caller's
     * later changes therefore show up after notifyDataSetChanged.
     */
    private List<AppInfo> filters = new ArrayList<>();
    private LayoutInflater inflater;
    private Context context;
    /**
     * Null means no cell is checked. bindItem compares the item's id against this value with
     * equals, and that never matches null.
     */
    private String selectedAppId = null;

    public AppFilterAdapter(Context context, List<AppInfo> filters) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.filters = filters;
    }

    private void bindItem(int position, AppFilterViewHolder holder) {
        AppInfo item = filters.get(position);
        ImageLoader.loadImageWithSmallPlaceholder(context, item.getLogoPath(), holder.appIcon, R.drawable.app_img_app_circle);
        holder.appNameText.setText(item.getAppName());
        // The null check covers items without an id. INVISIBLE rather than GONE keeps the check
        // icon's space, so the cell layout does not shift when the selection moves.
        if (item.getAppid() != null && item.getAppid().equals(selectedAppId)) {
            holder.checkIcon.setVisibility(View.VISIBLE);
        } else {
            holder.checkIcon.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getCount() {
        return filters.size();
    }

    @Override
    public Object getItem(int position) {
        return filters.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The layout is inflated with a null parent, so the root layout params from the XML
            // are not applied.
            convertView = inflater.inflate(R.layout.todo_pub_grid_item, null);
            AppFilterViewHolder viewHolder = new AppFilterViewHolder();
            viewHolder.mainLayout = (LinearLayout) convertView.findViewById(R.id.main_item_layout);
            viewHolder.iconLayoutFrame = (FrameLayout) convertView.findViewById(R.id.iv_app_layout);
            viewHolder.appIconLayout = (RelativeLayout) convertView.findViewById(R.id.app_icon_layout);
            viewHolder.appIcon = (ImageView) convertView.findViewById(R.id.ic_app_ico);
            viewHolder.checkIcon = (ImageView) convertView.findViewById(R.id.iv_check);
            viewHolder.appNameText = (TextView) convertView.findViewById(R.id.ic_app_name);
            convertView.setTag(viewHolder);
        }
        // This works for both fresh and recycled views because the holder was attached as the tag
        // when the view was first inflated.
        AppFilterViewHolder holder = (AppFilterViewHolder) convertView.getTag();
        bindItem(position, holder);
        return convertView;
    }

    public void setSelectedAppId(String id) {
        this.selectedAppId = id;
        this.notifyDataSetChanged();
    }

    protected class AppFilterViewHolder {
        private LinearLayout mainLayout;
        private FrameLayout iconLayoutFrame;
        private RelativeLayout appIconLayout;
        private ImageView appIcon;
        private ImageView checkIcon;
        private TextView appNameText;
    }
}
