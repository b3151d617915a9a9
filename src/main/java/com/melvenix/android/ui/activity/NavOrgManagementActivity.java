package com.melvenix.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.hqy.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;

/**
 * The administrator's organisation management (from the organisation screen and the
 * "orgManagement" light-app action): rename the organisation, add a department. Any change made
 * behind it is reported back as RESULT_OK, and the organisation screen reloads on return.
 */
public class NavOrgManagementActivity extends SwipeBackActivity implements View.OnClickListener {
    private static final int REQUEST_RENAME = 1;
    private static final int REQUEST_ADD_DEPT = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_nav_org_management);
        initTitleBar(this);
        findViewById(R.id.layout_org_rename).setOnClickListener(this);
        findViewById(R.id.layout_org_add_dept).setOnClickListener(this);
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        titleBar.setTopTitle(R.string.nav_org_management_title);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        if (v.getId() == R.id.layout_org_rename) {
            intent.setClass(this, SetNavorgNameActivity.class);
            startActivityForResult(intent, REQUEST_RENAME);
        } else if (v.getId() == R.id.layout_org_add_dept) {
            intent.setClass(this, AddSonDepartmentActivity.class);
            startActivityForResult(intent, REQUEST_ADD_DEPT);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
        }
    }
}
