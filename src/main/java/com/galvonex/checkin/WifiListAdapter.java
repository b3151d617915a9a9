/*
 * Fills one list row per Wi-Fi attendance setting, showing its SSID and BSSID. Each row's two text
 * views are looked up once and cached in a holder stored in the view's tag, so reused rows skip
 * the lookups.
 */
package com.galvonex.checkin;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.dornemex.eas.eclite.common.adapter.BaseListAdapter;
import com.galvonex.checkin.data.CheckinSignConfigNetBean;

public class WifiListAdapter extends BaseListAdapter<CheckinSignConfigNetBean.DataBean.WifiAttendanceSetsBean> {
    public WifiListAdapter(Context context) {
        super(context, R.layout.checkin_group_wifi_item);
    }

    @Override
    protected void bindView(CheckinSignConfigNetBean.DataBean.WifiAttendanceSetsBean wifiBean, View view, int position) {
        // A missing tag means the row is new, so the holder is created and attached here. Later
        // binds of the same view reuse it.
        WifiViewHolder wifiViewHolder = (WifiViewHolder) view.getTag();
        if (wifiViewHolder == null) {
            wifiViewHolder = new WifiViewHolder();
            wifiViewHolder.nameView = view.findViewById(R.id.tv_wifi_name);
            wifiViewHolder.addressView = view.findViewById(R.id.tv_wifi_address);
            view.setTag(wifiViewHolder);
        }

        // A null bean leaves whatever text the reused row already showed.
        if (wifiBean != null) {
            // Concatenating with "" turns the value into a string, so a null SSID or BSSID appears
            // as the text "null".
            wifiViewHolder.nameView.setText(wifiBean.getSsid() + "");
            wifiViewHolder.addressView.setText(wifiBean.getBssid() + "");
        }
    }

    class WifiViewHolder {
        TextView nameView;
        TextView addressView;
    }
}
