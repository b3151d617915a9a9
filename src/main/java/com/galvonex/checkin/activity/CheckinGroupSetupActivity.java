/*
 * Hosts the sign group setup screen by setting the layout and a title bar with save text on the
 * right. It then hands the screen to a GroupSetupController, stored under its BaseFileFragment
 * type. The controller is reset on create, receives every activity result, and has onDestroyView
 * called whenever the activity stops.
 */
package com.galvonex.checkin.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.hqy.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.groupfile.BaseFileFragment;
import com.galvonex.checkin.ui.GroupSetupController;

public class CheckinGroupSetupActivity extends SwipeBackActivity {

    private BaseFileFragment presenter;

    /**
     * Launches the screen with an explicit intent that carries no extras.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, CheckinGroupSetupActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        titleBar.setTopTitle(R.string.sign_adv_set);
        titleBar.setTitleBgColorAndStyle(R.color.fc5, false, true);
        titleBar.setSystemStatusBg(this);

        titleBar.setRightBtnText(R.string.btn_save);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_group_setup);
        initTitleBar(this);

        // Created after setContentView and initTitleBar, so the layout and title bar are in place
        // when the controller is built and reset.
        presenter = new GroupSetupController(this);
        presenter.onReset();
    }

    @Override
    protected void onStop() {
        super.onStop();

        presenter.onDestroyView();
    }

}
