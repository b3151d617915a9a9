/*
 * Shows a screen with a fixed build time, build count and revision, followed by the key values
 * that EnvConfig returns, all in one text view under a title bar whose right button is hidden.
 * onCreate sets the layout before initTitleBar and initViews because both look views up in it, and
 * it calls initViews before showBuildInfo because the text goes into the view that initViews
 * finds.
 */
package com.melvenix.android.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.galvonex.config.EnvConfig;

public class DebugDataActivity extends SwipeBackActivity {

    private TextView debugInfoView;

    /**
     * Builds one newline-separated string of "Label:value" pairs. The first three values are fixed
     * literals; the other five are read from EnvConfig each time this runs.
     */
    private void showBuildInfo() {
        StringBuilder sb = new StringBuilder();
        sb.append("BuildTime:").append("2018091017");
        sb.append("\nBuildCount:").append("16670");
        sb.append("\nBuildRev:").append("ef0a803");
        sb.append("\nConsumerKey:").append(EnvConfig.getConsumerKey());
        sb.append("\nConsumerSecret:").append(EnvConfig.getConsumerSecret());
        sb.append("\nShareKey:").append(EnvConfig.getShareKey());
        sb.append("\nHeaderSignature:").append(EnvConfig.getHeaderSignature());
        sb.append("\nEncryptKey:").append(EnvConfig.getEncryptKey());
        debugInfoView.setText(sb.toString());
    }

    private void initViews() {
        debugInfoView = (TextView) findViewById(R.id.tv_data);
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        // Runs after the inherited setup so the hidden right button and this title replace what
        // the parent applied.
        titleBar.setRightBtnStatus(View.INVISIBLE);
        titleBar.setTopTitle(CursorUtils.getStringById(R.string.about_findbugs_148902877738892356_text));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_debug_data);
        // The inherited initTitleBar runs setupTitleBar only when the layout contains the title
        // bar view, so the layout must be set first.
        initTitleBar(DebugDataActivity.this);
        initViews();
        showBuildInfo();
    }

}
