/*
 * Feeds a list of company networks to a ListView, one row per network, showing its icon, name and
 * a check mark. The row whose network id equals the id stored in UserPrefs is marked as the
 * current one: its check mark is shown and its name takes the highlight colour. The adapter keeps
 * the list reference it was given, so the owner changes that list in place and then calls
 * notifyDataSetChanged, as NetworkPopup does.
 */
package com.galvonex.contact.network;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.domain.CompanyNetwork;
import com.melvenix.android.image.ImageLoader;

import java.util.List;

/**
 * 网络切换Adapter
 */
public class NetworkAdapter extends BaseAdapter {

    /**
     * Shared with the caller. Counts and rows always reflect the caller's latest in-place changes
     * once the adapter is notified.
     */
    private List<CompanyNetwork> networks;
    private CompanyNetwork selectedNetwork = null;
    private Context mContext;

    public NetworkAdapter(Context mContext, List<CompanyNetwork> networks) {
        this.networks = networks;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return networks.size();
    }

    @Override
    public Object getItem(int position) {
        return networks.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view = convertView;
        // A row view is inflated only when there is none to recycle, and its holder is stored in
        // the tag. Recycled views reuse that holder, so the child lookups run once per row view.
        if (view == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(mContext);
            view = layoutInflater.inflate(R.layout.popwindow_mynetwork_item, parent,
                    false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        CompanyNetwork network = networks.get(position);

        ImageLoader.loadImageWithTransforms(mContext, network.networkPhotoUrl, holder.iconImage, R.drawable.changeteam_tip_placeholder, true);
        holder.nameText.setText(network.networkName);
        // 判断当前是否选中，选中才显示checkImage，给对应name染色
        if (!TextUtils.isEmpty(UserPrefs.getNetworkId()) && !TextUtils.isEmpty(network.networkId) && (UserPrefs.getNetworkId()).equals(network.networkId)) {
            holder.checkImage.setVisibility(View.VISIBLE);
            // 字体染色
            holder.nameText.setTextColor(mContext.getResources().getColor(R.color.fc5));//selected
        } else {
            holder.checkImage.setVisibility(View.GONE);
            holder.nameText.setTextColor(mContext.getResources().getColor(R.color.fc1));//normal
        }

        return view;
    }

    /**
     * ViewHolder
     */
    class ViewHolder {

        TextView nameText; //网络名称
        ImageView iconImage;// 网络图标
        ImageView checkImage;// 网络选中图标

        /**
         * Looks up the three child views by id once, when the row view is created.
         */
        public ViewHolder(View convertView) {
            nameText = (TextView) convertView
                    .findViewById(R.id.tv_network_name);
            iconImage = (ImageView) convertView
                    .findViewById(R.id.iv_network_icon);
            checkImage = (ImageView) convertView
                    .findViewById(R.id.iv_network_check);
        }
    }
}
