/*
 * Screen that shows a file preview, with the work done by FilePreviewPresenter. The activity
 * forwards activity results, back presses, resume refreshes and Otto bus projection events to it.
 * It registers on the bus in onCreate and unregisters in onDestroy, where it also clears the
 * forwarded-document holder. Pause and resume report visibility to EContactApplication for IM
 * connection handling.
 */
package com.dornemex.eas.eclite.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.squareup.otto.Subscribe;
import com.hqy.yzj.R;
import com.melvenix.android.prefs.TeamSettings;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.ui.SwipeBackActivity;
import com.dornemex.eas.eclite.message.ForwardDocHolder;
import com.dornemex.eas.eclite.ui.filepreview.FilePreviewPresenter;
import com.galvonex.projection.DisconnectEvent;
import com.galvonex.projection.ProjectionState;

public class FilePreviewActivity extends SwipeBackActivity {

    private FilePreviewPresenter previewPresenter;

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        titleBar.setTitleBgColorAndStyle(R.color.titlebar_common_background, true, true);
        // When YunPan is enabled, the title uses fc1 text and a close icon on the left button.
        if (TeamSettings.isYunPanEnabled()) {
            titleBar.setTopTextColor(R.color.fc1);
            titleBar.setLeftBtnIcon(R.drawable.selector_nav_btn_close);
        }
        titleBar.setTopTitle(R.string.file_preview_text);
        titleBar.setRightBtnText(R.string.more);
        // The "more" button text is set but kept invisible.
        titleBar.setRightBtnStatus(View.INVISIBLE);
    }

    @Override
    public void finish() {
        super.finish();
        // Plays the slide-out animation after finishing.
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        previewPresenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The presenter returns true when it handles the back press itself (download-cancel
        // confirmation); only otherwise does the activity go back.
        if (!previewPresenter.confirmCancelDownload()) {
            super.onBackPressed();
        }
    }

    /**
     * Otto calls this for posted ProjectionState events; onDisConnect sends DisconnectEvent to the
     * same presenter method.
     */
    @Subscribe
    public void onConnected(ProjectionState state) {
        previewPresenter.onProjectionEvent(state);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fag_xtfile_viewer);
        initTitleBar(this);
        previewPresenter = new FilePreviewPresenter(this);
        // The presenter exists before bus registration, so handlers never see a null presenter.
        previewPresenter.onReset();
        BusProvider.register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        previewPresenter.onDestroyView();
        ForwardDocHolder.getInstance().clearForwardDoc();
        BusProvider.unregister(this);
    }

    @Subscribe
    public void onDisConnect(DisconnectEvent state) {
        previewPresenter.onProjectionEvent(state);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EContactApplication.setActivityInvisible();
    }

    @Override
    protected void onResume() {
        super.onResume();
        EContactApplication.setActivityVisible();
        // Re-reads projection state each time the screen returns to the foreground.
        previewPresenter.refreshProjectionStatus();
    }
}
