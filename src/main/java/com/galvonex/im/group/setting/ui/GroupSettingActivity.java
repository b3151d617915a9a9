/*
 * Hosts the group settings screen and sets up its title bar and status bar. In `onCreate` it
 * builds the `GroupSettingController`, then passes activity results and destruction on to it. A
 * receiver for the "light_app_share" broadcast closes the screen while it is registered, between
 * `onCreate` and `onDestroy`.
 */
package com.galvonex.im.group.setting.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.hqy.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;
import com.galvonex.utils.StatusBarStyler;

public class GroupSettingActivity extends SwipeBackActivity{
    private GroupSettingController presenter;

    private void registerShareReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("light_app_share");
        registerReceiver(myBroadcastReceiver, intentFilter);
    }

    private BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Goes through the overridden `finish`, so even a closing caused by a share broadcast
            // passes through the controller.
            if (action.equals("light_app_share")){
                if (!isFinishing()) {
                    finish();
                }
            }
        }
    };

    /**
     * The only path here that actually closes the activity, since `finish()` below is overridden.
     * It sets RESULT_OK with the given data and plays the slide-back animation.
     */
    public void finishWithResult(Intent data) {
        setResult(Activity.RESULT_OK, data);
        super.finish();
        overridePendingTransition(
                R.anim.in_from_left, R.anim.out_to_right);
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        titleBar.setTopTitle(R.string.ext_501);
        titleBar.setRightBtnStatus(View.INVISIBLE);
        titleBar.setTitlebarBackground(Color.WHITE);
    }

    @Override
    public void finish() {
        // Does not call `super.finish()`; closing is handed to the controller with no data, and
        // the activity itself closes through `finishWithResult`.
        presenter.updateFromIntent(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fag_xtchat_setting);
        initTitleBar(this);
        StatusBarStyler statusBarStyler = new StatusBarStyler();
        statusBarStyler.setStatusBarMode(1);
        statusBarStyler.setStatusBarColor(Color.TRANSPARENT);
        statusBarStyler.setDarkStatusBar(true);
        statusBarStyler.applyStyle(getWindow());
        presenter = new GroupSettingController(this);
        presenter.release();
        registerShareReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with `registerShareReceiver` in `onCreate`; the receiver is unregistered before
        // the controller is torn down.
        unregisterReceiver(myBroadcastReceiver);
        presenter.onDestroy();
    }
}
