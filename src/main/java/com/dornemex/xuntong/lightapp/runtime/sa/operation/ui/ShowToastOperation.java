/*
 * Shows the payload's message as a short toast, posted through mUiHandler and built with the
 * application context rather than an activity. A null payload does nothing, and no success or
 * failure callback is sent in either case.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation.ui;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.util.ToastUtils;
import com.dornemex.xuntong.lightapp.runtime.jsbridge.operation.JsBridgeOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.ToastJsData;

public class ShowToastOperation extends JsBridgeOperation<ToastJsData> {
    @Override
    protected void handleData(final ToastJsData data) {
        if (data != null) {
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showShortToast(MelvenixApplication.getContext(), data.getMessage());
                }
            });
        }
    }
}
