/*
 * onCreate inflates the layout, titles the screen and places the picker fragment in the
 * group_timeline container. It then registers a receiver for the two share broadcasts, and
 * onDestroy unregisters it, so registration and removal span the whole activity lifetime.
 */
package com.melvenix.android.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.hqy.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;
import com.galvonex.im.forward.activity.ForwardingSelectFragment;

/**
 * Hosts the conversation picker (ForwardingSelectFragment) and closes itself when a light-app
 * share completes or is cancelled.
 */
public class ImportGroupActivity extends SwipeBackActivity {
    private BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter admits only these two actions, so getAction is not null here.
            if (intent.getAction().equals("light_app_share")
                    || intent.getAction().equals("light_app_share_cancel")) {
                // Both broadcasts may arrive, and the isFinishing check keeps finish from being
                // called a second time.
                if (!ImportGroupActivity.this.isFinishing()) {
                    ImportGroupActivity.this.finish();
                }
            }
        }
    };

    private void registerShareReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("light_app_share");
        filter.addAction("light_app_share_cancel");
        registerReceiver(myBroadcastReceiver, filter);
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        titleBar.setTopTitle(getString(R.string.title_mutil_sessions));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fag_group_timeline);

        initTitleBar(this);
        FragmentTransaction ft = getSupportFragmentManager()
                .beginTransaction();
        ft.replace(R.id.group_timeline, new ForwardingSelectFragment());
        // commitAllowingStateLoss does not throw if the state was already saved, at the cost of
        // losing the transaction on restore.
        ft.commitAllowingStateLoss();
        registerShareReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(myBroadcastReceiver);
    }
}
