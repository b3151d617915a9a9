/*
 * Navigates the hosting web view on request from JS, using the activity's WebNavigator on the UI
 * thread. Type 0 clears history, 1 moves forward one page when possible, and 2 reloads. Without a
 * navigator the call fails.
 */
package com.dornemex.xuntong.lightapp.runtime.jsbridge.operation.cloudoffice;

import com.dornemex.xuntong.lightapp.runtime.sa.context.WebNavigator;
import com.dornemex.xuntong.lightapp.runtime.jsbridge.operation.ActivityJsOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.nav.GoBackData;

public class GoBack extends ActivityJsOperation<GoBackData, WebNavigator> {

    @Override
    protected void handleData(final GoBackData data, final WebNavigator webNavigator) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (webNavigator != null) {
                    // Types other than 0, 1 and 2 match no case, so the page gets no reply.
                    switch (data.type) {
                        case 0: { //回到首页（清除页面历史）
                            // Only clearHistory is called; this branch does not load any page.
                            webNavigator.clearHistory();
                            callbackSuccess(null);
                            break;
                        }
                        case 1: { //前进一页, 不可用时告知JS
                            // Step 1 means forward; on the newest history entry there is nothing
                            // ahead, so failure is reported.
                            if (webNavigator.canGoBackOrForward(1)) {
                                webNavigator.goBackOrForward(1);
                                callbackSuccess(null);
                            } else {
                                onFail("");
                            }
                            break;
                        }
                        case 2: { //刷新当前页
                            webNavigator.reload();
                            callbackSuccess(null);
                            break;
                        }
                    }
                } else {
                    onFail("");
                }
            }
        });
    }
}
