/*
 * Turns integer update events into notice dialogs for one Activity and drives a waiting dialog
 * through a Handler. checkForUpdate first shows the waiting dialog. A manual check with an upgrade
 * type other than 2 runs the interactive checker on beta with an inline callback; any other check
 * goes through UpdateManager with this object as the callback. Both callbacks map each event to
 * the same string resource, and the inline one loads text through CursorUtils instead of the
 * Activity. Event 4 posts a dismiss message, and unlisted events are ignored.
 */
package com.galvonex.update;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.hqy.yzj.R;
import com.melvenix.android.update.FingerprintCallback;
import com.melvenix.android.prefs.TeamSettings;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.LoadingDialog;
import com.dornemex.eas.eclite.support.dialog.DialogUtils;
import com.dornemex.eas.eclite.ui.util.CursorUtils;

public class UpdateDialogHandler implements FingerprintCallback {

    public Activity mActivity;
    public LoadingDialog mProgressDialog;


    public UpdateDialogHandler(Activity activity) {

        this.mActivity = activity;
    }

    private void showMessage(String message) {
        DialogUtils.showNoticeDialog(mActivity, mActivity.getString(R.string.tip), message, mActivity.getString(R.string.confirm), null);
    }

    // 17: show the waiting dialog, 18: dismiss it
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 17:
                    // String.valueOf turns a null obj into the text "null" instead of failing.
                    String message = String.valueOf(msg.obj);
                    if (mActivity != null) {
                        // A new dialog is created for every show message, replacing the reference
                        // to any earlier one.
                        mProgressDialog = DialogUtils.createWaitDialog(mActivity, message);
                    }
                    mProgressDialog.show();
                    break;
                case 18:
                    // The null check and the reset make a repeated dismiss message do nothing.
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                        mProgressDialog = null;
                    }
                    break;

                default:
                    break;
            }
        }
    };


    @Override
    public void onUpdateEvent(int result) {
        // Events that arrive once the Activity is finishing are dropped.
        if (!ActivityUtils.isActivityFinishing(mActivity)) {
            switch (result) {
                case 1:
                    showMessage(mActivity.getString(R.string.ext_197));
                    break;
                case 2:
                    showMessage(mActivity.getString(R.string.ext_198));
                    break;
                // Events 3 and 7 show the same message.
                case 3:
                    showMessage(mActivity.getString(R.string.ext_199));
                    break;
                case 4:
                    // Dismissal goes through the Handler, so it runs on that Handler's thread
                    // wherever the event was reported.
                    mHandler.obtainMessage(18)
                            .sendToTarget();
                    break;
                case 5:
                    showMessage(mActivity.getString(R.string.ext_200));
                    break;
                case 7:
                    showMessage(mActivity.getString(R.string.ext_199));
                    break;
                case 8:
                    showMessage(mActivity.getString(R.string.ext_201));
                    break;
                case 9:
                    showMessage(mActivity.getString(R.string.ext_202));
                    break;
                default:
                    break;
            }
        }
    }

    public void checkForUpdate(boolean autoCheck) {

        // obj carries the loading text that message 17 shows in the waiting dialog.
        mHandler.obtainMessage(17, CursorUtils.getString2(R.string.download_update_check)).sendToTarget();

        // The other branch also ends in the interactive checker on beta with location 2, through
        // UpdateManager.checkBetaUpdate. The only difference is that it uses this object as the
        // callback.
        if (!autoCheck && TeamSettings.getUpgradeType() != 2) {
            AppUpdateChecker checker = AppUpdateChecker.getInstance();
            String channel = "beta";
            // Replaces any callback already set on the shared checker singleton.
            checker.setCallback(new FingerprintCallback() {
                @Override
                public void onUpdateEvent(int result) {
                    if (!ActivityUtils.isActivityFinishing(mActivity)) {
                        switch (result) {
                            case 1:
                                showMessage(CursorUtils.getString2(R.string.ext_197));
                                break;
                            case 2:
                                showMessage(CursorUtils.getString2(R.string.ext_198));
                                break;
                            case 3:
                                showMessage(CursorUtils.getString2(R.string.ext_199));
                                break;
                            case 4:
                                mHandler.obtainMessage(18)
                                        .sendToTarget();
                                break;
                            case 5:
                                showMessage(CursorUtils.getString2(R.string.ext_200));
                                break;
                            case 7:
                                showMessage(CursorUtils.getString2(R.string.ext_199));
                                break;
                            case 8:
                                showMessage(CursorUtils.getString2(R.string.ext_201));
                                break;
                            case 9:
                                showMessage(CursorUtils.getString2(R.string.ext_202));
                                break;
                            default:
                                break;
                        }
                    }
                }
            });
            checker.checkUpdate(mActivity, channel, 2);
        } else {
            UpdateManager.getInstance().setCallback(this);
            UpdateManager.getInstance().checkBetaUpdate(mActivity);
        }
    }
}
