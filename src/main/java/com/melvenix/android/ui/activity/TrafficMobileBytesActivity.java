/*
 * Shows how many bytes this app's uid has received and sent, formatted as file sizes. onCreate
 * sets the layout, finds the text views and then calls loadTraffic, which writes the two totals. A
 * failure inside loadTraffic leaves the fields with their layout text.
 */
package com.melvenix.android.ui.activity;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.StringUtils2;

public class TrafficMobileBytesActivity extends SwipeBackActivity {
    private TextView receiveMobileText;
    private TextView receiveWifiText;
    private TextView receiveTotalText;
    private TextView sendMobileText;
    private TextView sendWifiText;
    private TextView sendTotalText;

    private void loadTraffic(){
        try {
            PackageManager pm=getPackageManager();
            // Looks up this package's ApplicationInfo only to get its uid.
            ApplicationInfo info = pm.getApplicationInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
            int unid=info.uid;
            // TrafficStats counts bytes for the uid since device boot, across every network
            // interface. It returns TrafficStats.UNSUPPORTED (-1) on devices without per-uid
            // stats.
            long mobileRec= TrafficStats.getUidRxBytes(unid);
            long mobileSend= TrafficStats.getUidTxBytes(unid);
            receiveTotalText.setText(StringUtils2.formatFileSize(mobileRec));
            sendTotalText.setText(StringUtils2.formatFileSize(mobileSend));
        }catch (Exception e){

        }
    }

    private void initViews(){
        receiveMobileText= (TextView) findViewById(R.id.tv_receive_mobile_bytes);
        receiveWifiText= (TextView) findViewById(R.id.tv_receive_wifi_bytes);
        receiveTotalText= (TextView) findViewById(R.id.tv_receive_total_bytes);
        sendMobileText= (TextView) findViewById(R.id.tv_send_mobile_bytes);
        sendWifiText= (TextView) findViewById(R.id.tv_send_wifi_bytes);
        sendTotalText= (TextView) findViewById(R.id.tv_send_total_bytes);
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        titleBar.setRightBtnStatus(View.INVISIBLE);
        titleBar.setTopTitle(R.string.ext_167);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, and initViews must run before loadTraffic, or
        // the totals have no views to write into.
        setContentView(R.layout.act_mobilebytes);
        initTitleBar(this);
        initViews();
        loadTraffic();
    }
}
