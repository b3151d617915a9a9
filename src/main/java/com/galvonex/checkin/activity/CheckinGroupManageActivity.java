/*
 * Hosts the check-in group management screen and hands all its work to GroupManageController.
 * onCreate builds the controller and resets it, and activity results are forwarded to it. A setup
 * tip is shown once when the launching intent carries showTips set to true.
 */
package com.galvonex.checkin.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.hqy.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;
import com.galvonex.checkin.ui.GroupManageController;

public class CheckinGroupManageActivity extends SwipeBackActivity {

    private GroupManageController presenter;

    public static void start(Activity context, boolean showTips) {
        Intent intent = new Intent(context, CheckinGroupManageActivity.class);
        // If an instance already sits in the task, CLEAR_TOP finishes the screens above it, for
        // example the group editor after a save.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("showTips", showTips);
        context.startActivity(intent);
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        titleBar.setTopTitle(R.string.sign_group_manage);
        titleBar.setTitleBgColorAndStyle(R.color.fc5, false, true);
        titleBar.setSystemStatusBg(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        boolean oldFlag = getIntent().getBooleanExtra("showTips", false);
        if (oldFlag) {
            // The flag is cleared in the stored intent, so a later attach of the window does not
            // show the tip a second time.
            getIntent().putExtra("showTips", false);
            presenter.showSetupTip();
        } else {
            presenter.dismissSetupTip();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_checkin_group_manage);
        initTitleBar(this);
        presenter = new GroupManageController(this);
        presenter.onReset();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An activity's window is first attached after its first onResume, so this dismissal does
        // not hide a tip shown on that first attach.
        presenter.dismissSetupTip();
    }
}
