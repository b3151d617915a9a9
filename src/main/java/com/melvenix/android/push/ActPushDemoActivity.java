package com.melvenix.android.push;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.melvenix.android.config.ServerConfig;
import com.galvonex.imsdk.push.PushStatus;

/**
 * Debug screen (opened from FindBugsActivity's websocket entry): the IM websocket address and
 * the state of the push link.
 */
public class ActPushDemoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        setContentView(textView);
        String[] states = {"connected", "connecting", "disconnected"};
        int status = PushStatus.getStatus();
        textView.setText("websocket: " + ServerConfig.websocketUrl + "\nstatus: "
                + (status >= 0 && status < states.length ? states[status] : String.valueOf(status)));
    }
}
