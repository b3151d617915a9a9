package com.galvonex.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.hqy.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;
import com.dornemex.xuntong.lightapp.runtime.LightAppLauncher;

/**
 * The administrator's area opened from the home and "me" screens; its company VIP row opens the
 * VIP light app (10151), as the home screen's own VIP entry does.
 */
public class ManagerAreaActivity extends SwipeBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_manager_area);
        initTitleBar(this);
        findViewById(R.id.manager_area_company_vip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LightAppLauncher.openAppOrUrl(ManagerAreaActivity.this, "10151", "");
            }
        });
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        titleBar.setTopTitle(R.string.administrator);
    }
}
