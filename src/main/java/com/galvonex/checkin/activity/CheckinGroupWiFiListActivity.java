/*
 * Shows a list of Wi-Fi entries received in the launching intent under "checkin_group_wifi_list",
 * plus a button that opens the system Wi-Fi settings. onCreate must run initViews before
 * initWifiList, since initWifiList sets the adapter on the list view that initViews looks up.
 */
package com.galvonex.checkin.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;
import com.galvonex.checkin.WifiListAdapter;
import com.galvonex.checkin.data.CheckinSignConfigNetBean;

import java.util.ArrayList;

public class CheckinGroupWiFiListActivity extends SwipeBackActivity {

    private TextView setWifiButton;
    private ListView wifiListView;
    private WifiListAdapter adapter;

    private ArrayList<CheckinSignConfigNetBean.DataBean.WifiAttendanceSetsBean> wifiList;

    /**
     * The adapter is attached even when the extra is missing or empty, in which case no items are
     * passed to it.
     */
    private void initWifiList() {
        if(getIntent() != null)
            wifiList = getIntent().getParcelableArrayListExtra("checkin_group_wifi_list");

        adapter = new WifiListAdapter(this);

        wifiListView.setAdapter(adapter);
        if(wifiList != null && wifiList.size() > 0)
            adapter.setItems(wifiList);
    }

    private void initViews() {
        initTitleBar(this);

        setWifiButton = (TextView) findViewById(R.id.btn_set_wifi);
        wifiListView = (ListView) findViewById(R.id.lv_wifi_list);

        setWifiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A device without a settings screen for that action throws
                // ActivityNotFoundException; catching it keeps the tap from crashing the activity.
                try {
                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                }catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        titleBar.setTopTitle(R.string.checkin_group_show_wifi_list_title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkin_group_wi_fi_list);

        initViews();
        initWifiList();
    }

}
