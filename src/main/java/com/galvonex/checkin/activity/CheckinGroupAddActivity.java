/*
 * Entry screen for creating a check-in group. It shows a title bar and two buttons. One button
 * opens the group editor in add mode, and the other opens a schedule guidance web page.
 */
package com.galvonex.checkin.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.hqy.yzj.R;
import com.melvenix.android.config.ServerConfig;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ActivityUtils;

public class CheckinGroupAddActivity extends SwipeBackActivity implements View.OnClickListener {

    public static void start(Context context) {
        context.startActivity(new Intent(context, CheckinGroupAddActivity.class));
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        titleBar.setTopTitle(R.string.checkin_group_add);
        titleBar.setTitleBgColorAndStyle(R.color.fc5, false, true);
        titleBar.setSystemStatusBg(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_fixed:
                // The editor compares the "fromAdd" tag case-insensitively to choose add mode, so
                // this exact tag is what gives a blank group; 101 is only the request code
                // attached to the launch.
                CheckinGroupAddAndModifyActivity.startForAdd(this, "fromAdd", 101);
                break;
            case R.id.btn_shift:
                // The page address is built from the configured ServerConfig host, so it follows
                // whichever server the app is set to.
                String url = ServerConfig.host + "/attendancelight/guidance/schedule-guidance.html";
                ActivityUtils.openNewsWebView(this, url, "");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_checkin_group_add);
        initTitleBar(this);
        findViewById(R.id.btn_fixed).setOnClickListener(this);
        findViewById(R.id.btn_shift).setOnClickListener(this);
    }
}
