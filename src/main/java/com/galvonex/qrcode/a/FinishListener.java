package com.galvonex.qrcode.a;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Finishes the activity when the dialog it is attached to is confirmed or cancelled (zxing
 * client's FinishListener).
 */
public final class FinishListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {

    private final Activity activityToFinish;

    public FinishListener(Activity activityToFinish) {
        this.activityToFinish = activityToFinish;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        run();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        run();
    }

    private void run() {
        activityToFinish.finish();
    }
}
