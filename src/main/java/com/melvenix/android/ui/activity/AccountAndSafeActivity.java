package com.melvenix.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.IntentHelper;

/**
 * Account and security: the bound phone (bind or replace), the bound email and the trusted devices.
 */
public class AccountAndSafeActivity extends SwipeBackActivity implements View.OnClickListener {

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, AccountAndSafeActivity.class));
    }

    /** Opens phone binding at once: replacing the bound phone, or binding one when none is bound. */
    public static void startBindPhone(Activity activity) {
        activity.startActivity(bindPhoneIntent(activity));
    }

    private static Intent bindPhoneIntent(Activity activity) {
        String phone = UserPrefs.getBindPhone();
        Intent intent;
        if (TextUtils.isEmpty(phone)) {
            intent = new Intent(activity, MobileBindInputActivity.class);
        } else {
            intent = new Intent(activity, MobileBindReplacePhoneActivity.class);
            intent.putExtra("MobileBindPhoneNumber", phone);
        }
        return intent;
    }

    private TextView phoneText;
    private TextView emailText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_account_and_safe);
        initTitleBar(this);
        phoneText = (TextView) findViewById(R.id.tv_bind_phone);
        emailText = (TextView) findViewById(R.id.tv_bind_email);
        findViewById(R.id.layout_bind_phone).setOnClickListener(this);
        findViewById(R.id.layout_bind_email).setOnClickListener(this);
        findViewById(R.id.layout_trusted_device).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        phoneText.setText(UserPrefs.getBindPhone());
        emailText.setText(UserPrefs.getBindEmail());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.layout_bind_phone) {
            startActivity(bindPhoneIntent(this));
        } else if (id == R.id.layout_bind_email) {
            IntentHelper.startActivity2(this, EmailBindActivity.class);
        } else if (id == R.id.layout_trusted_device) {
            IntentHelper.startActivity2(this, ShowTrustedDeviceListActivity.class);
        }
    }
}
