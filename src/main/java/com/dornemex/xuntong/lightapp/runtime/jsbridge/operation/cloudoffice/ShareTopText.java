/*
 * Passes the page's TopTextShareData unchanged to the activity's share handler on the UI thread.
 * This operation sends no result back to JS itself, so any reply depends on the handler.
 */
package com.dornemex.xuntong.lightapp.runtime.jsbridge.operation.cloudoffice;

import com.dornemex.xuntong.lightapp.runtime.jsbridge.context.TopTextShareCallback;
import com.dornemex.xuntong.lightapp.runtime.jsbridge.operation.ActivityJsOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.TopTextShareData;

public class ShareTopText extends ActivityJsOperation<TopTextShareData, TopTextShareCallback> {

    @Override
    protected void handleData(final TopTextShareData data, final TopTextShareCallback shareCallback) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                shareCallback.shareTopText(data);
            }
        });
    }
}
