package com.melvenix.android.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.hqy.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;
import com.dornemex.xuntong.lightapp.runtime.LightAppLauncher;

/**
 * The one-time guide shown the first time "My files" is opened (PortalActions and
 * LightAppLauncher clear the flag). Going on opens the file light app the way later opens do.
 */
public class MyFileTmpActivity extends SwipeBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_my_file_tmp);
        initTitleBar(this);
        findViewById(R.id.btn_my_file_open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LightAppLauncher.openLightAppById(MyFileTmpActivity.this, "101091498", "", "to=yzj_file");
                finish();
            }
        });
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        titleBar.setTopTitle(R.string.myfile);
    }
}
