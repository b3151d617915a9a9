/*
 * Passes an incoming intent on to ForwardingSelectActivity with multi-forwarding turned off, then
 * finishes. When the intent is flagged as a file opened from inside the app, it instead shows a
 * tip dialog whose button finishes the activity. While alive, it also finishes on a local
 * broadcast with its finish action.
 */
package com.galvonex.contact;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.hqy.yzj.R;
import com.melvenix.android.dailog.CommonDialog;
import com.dornemex.eas.eclite.support.dialog.DialogUtils;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.galvonex.im.forward.activity.ForwardingSelectActivity;

/**
 * 将收到的 Intent 转交给转发选择页
 */
public class ThirstIntentToPersonContactActivity extends Activity {

    /**
     * Closes this activity when the finish action is broadcast, for example while the tip dialog
     * is still showing.
     */
    private BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("finish_thirstIntent_to_personcontactivity")) {
                finish();
            }

        }
    };


    private void handleIntent(Intent intent) {
        if (intent != null) {
            boolean isFromAppFileOpen = intent.getBooleanExtra("is_from_yzj_file_open", false);
            if (isFromAppFileOpen) {
                DialogUtils.showDialog(this, getString(R.string.tips_not_open_file),
                        CursorUtils.getStringById(R.string.ext_207), new CommonDialog.DialogClickListener() {
                            @Override
                            public void onButtonClick(View v) {
                                ThirstIntentToPersonContactActivity.this.finish();
                            }
                        }).show();
            } else {
                // Clears the original launch flags before reusing the same intent and its extras
                // to start the forwarding screen.
                intent.setFlags(0);
                intent.putExtra("is_show_multi_forwarding", false);
                intent.setClass(this, ForwardingSelectActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver is registered after the intent is handled and unregistered in onDestroy.
        handleIntent(getIntent());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter
                .addAction("finish_thirstIntent_to_personcontactivity");
        registerReceiver(myBroadcastReceiver, intentFilter);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(myBroadcastReceiver);
    }

}
