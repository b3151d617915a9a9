/*
 * Shows and hides a busy indicator, with a shared do-nothing instance and a listener that puts a
 * wait dialog over an activity.
 */
package com.dornemex.eas.eclite.ui.callback;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.LoadingDialog;
import com.dornemex.eas.eclite.support.dialog.DialogUtils;

public interface ProgressListener {
    /**
     * Shared stateless instance for callers that want no indicator.
     */
    ProgressListener NO_OP = new NoOpProgressListener();

    void showProgress();

    void hideProgress();

    class NoOpProgressListener implements ProgressListener {

        @Override
        public void showProgress() {

        }

        @Override
        public void hideProgress() {

        }
    }

    class DialogProgressListener implements ProgressListener {

        Activity activity;
        LoadingDialog dialog;

        public DialogProgressListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void showProgress() {
            // A non-null dialog or a finishing activity returns at once, so repeated calls do not
            // stack dialogs; hideProgress does not clear the field.
            if (dialog != null || ActivityUtils.isActivityFinishing(activity)) {
                return;
            }
            dialog = DialogUtils.createWaitDialog(activity, "");
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                    // Back dismisses through hideProgress and returns false, leaving the key
                    // unconsumed for the dialog's own handling.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        hideProgress();
                    }
                    return false;
                }
            });
            dialog.show();

        }


        @Override
        public void hideProgress() {
            if (dialog != null) {
                try {
                    // Any exception from dismiss is printed and swallowed.
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
