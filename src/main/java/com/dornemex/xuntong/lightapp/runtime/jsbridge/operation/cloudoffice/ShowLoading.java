/*
 * Shows the host's loading indicator by posting showLoading to the UI thread when the activity
 * provides a LoadingCallback. Without one the call does nothing, and the page receives no reply in
 * either case.
 */
package com.dornemex.xuntong.lightapp.runtime.jsbridge.operation.cloudoffice;

import com.dornemex.xuntong.lightapp.runtime.sa.context.LoadingCallback;
import com.dornemex.xuntong.lightapp.runtime.jsbridge.operation.ActivityJsOperation;
import com.galvonex.request.IProguardKeeper;

public class ShowLoading extends ActivityJsOperation<IProguardKeeper, LoadingCallback> {

    @Override
    protected void handleData(IProguardKeeper data, final LoadingCallback loadingCallback) {
        if (loadingCallback != null) {
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    loadingCallback.showLoading();
                }
            });
        }
    }
}
