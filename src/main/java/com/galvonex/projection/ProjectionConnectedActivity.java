package com.galvonex.projection;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;

/**
 * Shown while the screen is being cast: the device in use and a button that ends the projection.
 */
public class ProjectionConnectedActivity extends SwipeBackActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, ProjectionConnectedActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_projection_connected);
        initTitleBar(this);
        com.hpplay.model.DeviceInfo2 device = com.hpplay.link.LinkManager.getInstance().getDevice();
        TextView deviceView = (TextView) findViewById(R.id.projection_connected_device);
        deviceView.setText(device == null ? "" : device.getDeviceName());
        findViewById(R.id.projection_connected_stop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProjectionCloseReceiver.stopProjection(ProjectionConnectedActivity.this);
                finish();
            }
        });
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        titleBar.setTopTitle(R.string.projection_title);
    }
}
