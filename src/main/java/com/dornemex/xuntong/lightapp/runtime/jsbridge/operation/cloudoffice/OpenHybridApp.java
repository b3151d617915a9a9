/*
 * Asks WebAppManager for the info of one fixed app id and reports to the page. It succeeds once
 * the app is set up from the network and fails with the error code on a setup error. The request
 * data is not read, and onAvailable and onInfo send no reply.
 */
package com.dornemex.xuntong.lightapp.runtime.jsbridge.operation.cloudoffice;

import com.melvenix.android.domain.AppPackageInfo;
import com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.HybridCallback;
import com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.WebAppManager;
import com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.app.AppItem;
import com.dornemex.xuntong.lightapp.runtime.jsbridge.operation.JsBridgeOperation;
import com.galvonex.request.IProguardKeeper;

public class OpenHybridApp extends JsBridgeOperation {

    @Override
    protected void handleData(IProguardKeeper data) {
        WebAppManager.getInstance().fetchAppInfo("101091520", new HybridCallback() {
            @Override
            public void onAvailable(AppItem appItem) {
            }

            @Override
            public void onSetupError(int code, String errCode, AppItem appItem) {
                // Only errCode reaches the page; the numeric code and the AppItem are dropped.
                onFail(errCode);
            }

            @Override
            public void onInfo(String errCode) {
            }

            @Override
            public void onSetupFromNet(String appid, AppPackageInfo result) {
                callbackSuccess(null);
            }
        });
    }
}
