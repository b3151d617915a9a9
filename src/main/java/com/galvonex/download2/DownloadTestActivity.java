/*
 * Test screen with one button that starts a timed fetch, through the hybrid web-app manager, for
 * one fixed app id and logs each callback stage. onCreate inflates the layout, sets up the title
 * bar and wires the button to onClick. The fetch callbacks read the text view held in workbarText,
 * which onCreate assigns before any click can arrive.
 */
package com.galvonex.download2;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.domain.AppPackageInfo;
import com.melvenix.android.ui.SwipeBackActivity;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.HybridCallback;
import com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.WebAppManager;
import com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.app.AppItem;
import com.galvonex.utils.Logger;

public class DownloadTestActivity extends SwipeBackActivity implements View.OnClickListener {


    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
    }

    /**
     * Assigned in onCreate and read from the fetch callbacks; null until then.
     */
    private TextView workbarText = null;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_download_homepage_workbar:
                // workbar
                WebAppManager.getInstance().fetchAppInfoTimed("101091520",
                        10L, new HybridCallback() {
                            @Override
                            public void onSetupError(int resCode, String errorMessage, AppItem dataItem) {
                                Logger.fine("freeload workbench: error");
                                String text = "" + workbarText.getText();
                            }

                            @Override
                            public void onAvailable(final AppItem dataItem) {
                                 // dataItem is dereferenced without a check, so this callback
                                 // needs a non-null item.
                                 Logger.fine("freeload workbench: dataItem:" + dataItem.getZipPath());
                            }

                            @Override
                            public void onSetupFromNet(String path, AppPackageInfo appPackageInfo) {
                                Logger.fine("freeload workbench: setup:" + path);
                            }

                            @Override
                            public void onInfo(String info) {
                                Logger.fine("freeload workbench: init:" + info);
                                String text = "" + workbarText.getText();
                            }
                        });
                break;

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_test);
        initTitleBar(this);
        // INVISIBLE hides the right button but keeps its space, while GONE removes the pop-up
        // button from the layout.
        titleBar.setRightBtnStatus(View.INVISIBLE);
        titleBar.setTopTitle(CursorUtils.getStringById(R.string.about_findbugs_download_title_text));
        titleBar.setPopUpBtnStatus(View.GONE);

        ((Button) findViewById(R.id.btn_download_homepage_workbar)).setOnClickListener(this);
        // Looked up after the listener is set; clicks are handled only after onCreate returns, so
        // workbarText is set by then.
        workbarText = (TextView) findViewById(R.id.tv_download_homepage_workbar);
    }
}
