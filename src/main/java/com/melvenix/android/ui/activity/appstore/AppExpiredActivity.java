/*
 * Tells the user that an app, passed in as a PortalModel extra, has expired, with different text
 * and actions for app managers and other users. A manager's tap opens a dialog whose confirm
 * button opens the phone dialer. Another user's tap first shares a notice about the app.
 * NoticeSubscriber then watches the event bus for that shared message and sets hasNotice, so later
 * taps only show a dialog. Both the bus subscriber and the AppExpirePresenter are registered in
 * onCreate and unregistered in onDestroy.
 */
package com.melvenix.android.ui.activity.appstore;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.dailog.DialogUtils;
import com.melvenix.android.prefs.TeamSettings;
import com.melvenix.android.model.extra.ShareMsgEvent;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.appcenter.AppExpirePresenter;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.SystemUtils;
import com.dornemex.eas.eclite.model.PortalModel;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.squareup.otto.Subscribe;
import com.galvonex.account.register.AccountChecks;

public class AppExpiredActivity extends SwipeBackActivity implements View.OnClickListener, AppExpirePresenter.NoteExpiredView {
    private PortalModel mPortalModel;
    private NoticeSubscriber noticeListener = new NoticeSubscriber();
    /**
     * Despite its name, holds an AppExpirePresenter, with this activity registered as its
     * NoteExpiredView.
     */
    private AppExpirePresenter eventBus = new AppExpirePresenter();
    /**
     * Set by the share callback. NoticeSubscriber compares incoming messages against it by msgId.
     */
    private SendMessageItem pendingNotice;
    private TextView contentText;
    private TextView applyButton;

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        // Returns early if either is null. onCreate assigns mPortalModel before it calls
        // initTitleBar.
        if( titleBar == null || mPortalModel == null ) return;
        titleBar.setTopTitle(mPortalModel.getAppName());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_apply:
                if (TeamSettings.isAppManager()) {
                    com.dornemex.eas.eclite.support.dialog.DialogUtils.showDialogWithOptions(this, null, "400-555-0100", getString(R.string.cancel), null, SystemUtils.getString2(R.string.app_expired_call), new DialogUtils.DialogClickListener() {
                        @Override
                        public void onButtonClick(View button) {
                            // ACTION_DIAL only opens the dialer with the number filled in; it does
                            // not place the call.
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "4005550100"));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    }, false, false);
                } else {
                    // hasNotice becomes true once NoticeSubscriber has matched the shared message.
                    // After that, a tap shows a dialog whose button does nothing, and the return
                    // skips sharing again.
                    if (mPortalModel.hasNotice) {
                        com.dornemex.eas.eclite.support.dialog.DialogUtils.showDialog(this,
                                null, SystemUtils.getString2(R.string.app_expired_1), SystemUtils.getString2(R.string.app_expired_2),
                                new DialogUtils.DialogClickListener() {
                                    @Override
                                    public void onButtonClick(View button) {

                                    }
                                });
                        return;
                    }
                    // Shares the app with a preset text. The callback keeps the sent item so the
                    // bus event for it can be recognized later.
                    AccountChecks.shareAppWithLogo(AppExpiredActivity.this, mPortalModel,
                            getString(R.string.apply_postpone_content_user), new AccountChecks.ShareCallback() {
                                @Override
                                public void onShared(SendMessageItem item) {
                                    pendingNotice = item;
                                }
                            });
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_app_expired);
        mPortalModel = (PortalModel) getIntent().getSerializableExtra("extra_app_portal_model");
        initTitleBar(this);

        // Both registrations are undone in onDestroy.
        BusProvider.register(noticeListener);
        eventBus.register(this);

        contentText = (TextView) findViewById(R.id.tv_content);
        applyButton = (TextView) findViewById(R.id.tv_apply);

        // With no model, the texts stay empty and the button gets no click listener, so tapping it
        // does nothing.
        if( mPortalModel != null ) {
            if (TeamSettings.isAppManager()) {
                contentText.setText(getString(R.string.app_expired_content_app_manager, mPortalModel.getAppName()));
                applyButton.setText(R.string.apply_postpone);
            } else {
                contentText.setText(getString(R.string.app_expired_content_app_user, mPortalModel.getAppName()));
                applyButton.setText(R.string.notify_app_manager);
            }
            applyButton.setOnClickListener(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BusProvider.unregister(noticeListener);
        eventBus.unregister(this);
    }

    @Override
    public void onNoteAppExpired() {

    }

    @Override
    public void onNoteAppExpiredFail() {

    }

    public class NoticeSubscriber {
        @Subscribe
        public void onEvent(ShareMsgEvent event) {
            // pendingNotice is null until a share has happened. After that, only the event whose
            // msgId matches the shared message marks the notice as sent; all others are ignored.
            if (pendingNotice != null && event.getMessageItem().msgId.equals(pendingNotice.msgId)) {
                mPortalModel.hasNotice = true;
            }
        }
    }
}
