/*
 * Hosts a HybridAppFragment and ties its lifetime to the activity. start() keeps the callback in a
 * static field and launches the activity from the application context with title, app id and URL
 * extras. onCreate reads those extras back, builds the fragment from them plus the saved callback,
 * and registers a receiver so that a "define_webview_finish" broadcast closes the screen. Back
 * presses, activity results and permission results are passed on to the fragment or to
 * PermissionManager, and finish() sets a result intent carrying the app id and the fragment's
 * fetched title when they are present.
 */
package com.galvonex.ui.activity.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.service.webview.IRemoteWebViewListener;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.fragment.HybridAppFragment;
import com.dornemex.xuntong.lightapp.runtime.sa.bluetooth.PermissionManager;
import com.dornemex.xuntong.lightapp.runtime.sa.utils.DataReportUtils;

public class HybridAppActivity extends SwipeBackActivity {

    // Stored statically so the next onCreate can hand it to the fragment
    private static IRemoteWebViewListener appCallback;
    private HybridAppFragment fragment;
    private String appTitle;
    private String webviewUrl;
    private String mAppId;

    /**
     * Registered only for the "define_webview_finish" action; the isFinishing check stops a second
     * finish() call, which would rebuild and set the result again.
     */
    private BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("define_webview_finish")) {
                if (!HybridAppActivity.this.isFinishing()) {
                    HybridAppActivity.this.finish();
                }
            }
        }

    };

    /**
     * Called at the end of onCreate and paired with unregisterReceiver in onDestroy, so each
     * created instance holds exactly one registration.
     */
    private void registerFinishReceiver() {
        IntentFilter pushIntentFilter = new IntentFilter();
        pushIntentFilter.addAction("define_webview_finish");
        registerReceiver(myBroadcastReceiver, pushIntentFilter);
    }

    /**
     * Starts this activity from the application context; empty values are not put into the intent.
     */
    public static void start(String title, String appId, String url, IRemoteWebViewListener callback) {
        // Overwritten on every call, so the next onCreate hands the fragment the callback from the
        // most recent start().
        appCallback = callback;
        Intent intent = new Intent();
        intent.setClass(MelvenixApplication.getContext(), HybridAppActivity.class);
        if (!TextUtils.isEmpty(title)) {
            intent.putExtra("titleName", title);
        }
        if (!TextUtils.isEmpty(appId)) {
            intent.putExtra("light_app_id", appId);
        }
        if (!TextUtils.isEmpty(url)) {
            intent.putExtra("webviewUrl", url);
        }
        // Required by Android because the launch comes from the application context rather than
        // from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MelvenixApplication.getContext().startActivity(intent);
    }

    /**
     * Extras that start() skipped because they were empty come back as null here.
     */
    private void readIntentExtras() {
        mAppId = getIntent().getStringExtra("light_app_id");
        appTitle = getIntent().getStringExtra("titleName");
        webviewUrl = getIntent().getStringExtra("webviewUrl");
    }

    @Override
    public void finish() {
        Intent intent = new Intent();
        if (!TextUtils.isEmpty(mAppId))
            intent.putExtra("light_app_id", mAppId);
        if (fragment != null && !TextUtils.isEmpty(fragment.fetchedTitle))
            intent.putExtra("extra_light_app_call_back", fragment.fetchedTitle);
        // The result must be set before super.finish(), or the caller would not receive it.
        setResult(RESULT_OK, intent);
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onBackPressed() {
        // If the fragment reports that it consumed the back press (returns true), the activity
        // stays open.
        if (fragment != null && fragment.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }


    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        // Marks the screen with the current time in milliseconds, turned into a string by the
        // empty-string concatenation; removeReport in onDestroy clears it.
        DataReportUtils.setClickPoint(this, "" + System.currentTimeMillis());
        setContentView(R.layout.act_hybrid_app);
        readIntentExtras();

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // readIntentExtras must run first, because the fragment is built from the fields it fills.
        fragment = HybridAppFragment.newInstance(appTitle, mAppId, webviewUrl, appCallback);
        transaction.replace(R.id.fragment_container, fragment);
        transaction.commit();
        registerFinishReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(myBroadcastReceiver);
        DataReportUtils.removeReport(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the results on to the PermissionManager singleton, which handles requests made
        // outside this activity's own code.
        PermissionManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
