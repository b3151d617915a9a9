package com.melvenix.android.ui.fragment;

import android.os.Bundle;
import android.view.View;

import com.galvonex.account.register.LoginManager;
import com.hqy.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.activity.AccountAndSafeActivity;
import com.melvenix.android.ui.activity.GeneralSettingActivity;
import com.melvenix.android.ui.activity.TrafficMobileBytesActivity;
import com.melvenix.android.ui.push.LocateSettingActivity;
import com.melvenix.android.ui.push.PushSettingActivity;
import com.melvenix.android.util.IntentHelper;

/**
 * The settings hub (an Activity despite its name), opened from the home drawer and the Me tab. Each
 * row opens one settings screen; the last one logs out.
 */
public class FeatureSettingFragment extends SwipeBackActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_feature_setting);
        initTitleBar(this);
        findViewById(R.id.layout_account_safe).setOnClickListener(this);
        findViewById(R.id.layout_general_setting).setOnClickListener(this);
        findViewById(R.id.layout_push_setting).setOnClickListener(this);
        findViewById(R.id.layout_locate_setting).setOnClickListener(this);
        findViewById(R.id.layout_traffic).setOnClickListener(this);
        findViewById(R.id.layout_about).setOnClickListener(this);
        findViewById(R.id.layout_logout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.layout_account_safe) {
            IntentHelper.startActivity2(this, AccountAndSafeActivity.class);
        } else if (id == R.id.layout_general_setting) {
            IntentHelper.startActivity2(this, GeneralSettingActivity.class);
        } else if (id == R.id.layout_push_setting) {
            IntentHelper.startActivity2(this, PushSettingActivity.class);
        } else if (id == R.id.layout_locate_setting) {
            IntentHelper.startActivity2(this, LocateSettingActivity.class);
        } else if (id == R.id.layout_traffic) {
            IntentHelper.startActivity2(this, TrafficMobileBytesActivity.class);
        } else if (id == R.id.layout_about) {
            IntentHelper.startActivity2(this, AboutFragment.class);
        } else if (id == R.id.layout_logout) {
            LoginManager.getInstance().logoutWithPrompt(this);
        }
    }
}
