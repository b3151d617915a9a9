/*
 * Shows a success screen after an app has been opened. onCreate reads a portal model and an info
 * string from the intent, then fills two formatted tip texts from them. The start button opens
 * that portal through PortalActions. The intent must be read before fillTips, which uses the
 * model.
 */
package com.melvenix.android.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.PortalActions;
import com.dornemex.eas.eclite.model.PortalModel;

public class DredgeAppSuccessActivity extends SwipeBackActivity implements View.OnClickListener {
    private TextView tipView;
    private TextView tipView2;
    private TextView startButton;
    private PortalModel mAppPortalModel;
    private String mInfo;

    private void initViews() {
        startButton = (TextView) findViewById(R.id.tv_start);
        tipView = (TextView) findViewById(R.id.tv_tip);
        tipView2 = (TextView) findViewById(R.id.tv_tip2);
    }

    private void fillTips() {
        // Each tip resource is used as a format pattern with one argument: the app name for the
        // first, the info text for the second. A null info is formatted by String.format as the
        // text "null".
        tipView.setText(String.format(getResources().getString(R.string.open_app_success_tip), mAppPortalModel.getAppName()));
        tipView2.setText(String.format(getResources().getString(R.string.open_app_success_tip2), mInfo));
    }

    private void initListeners() {
        startButton.setOnClickListener(this);
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        getTitleBar().setTopTitle(R.string.ext_92);
        // Hides the right title button; the left button only runs the normal back handling.
        getTitleBar().setRightBtnStatus(View.INVISIBLE);
        getTitleBar().setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DredgeAppSuccessActivity.this.onBackPressed();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_start:
                PortalActions.openPortal(DredgeAppSuccessActivity.this, mAppPortalModel);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_dredge_app_success_layout);
        initTitleBar(this);
        // Read before fillTips, which needs this model to be present in the intent.
        mAppPortalModel = (PortalModel) getIntent().getSerializableExtra("extra_app_portal");
        mInfo = getIntent().getStringExtra("extra_app_open_success_info");
        initViews();
        fillTips();
        initListeners();
    }

}
