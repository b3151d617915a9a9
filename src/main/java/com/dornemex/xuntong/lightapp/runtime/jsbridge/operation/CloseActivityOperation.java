/*
 * Lets a light app's script close the hosting activity: execute hands finish to post instead of
 * calling it directly, and sends no reply through the response.
 */
package com.dornemex.xuntong.lightapp.runtime.jsbridge.operation;

import android.app.Activity;

import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsResponse;

public class CloseActivityOperation extends BaseOperation {
    public CloseActivityOperation(Activity activity) {
        super(activity);
    }

    @Override
    public void execute(JsRequest request, JsResponse response) throws Exception {
        post(new Runnable() {

            @Override
            public void run() {
                mActivity.finish();
            }
        });
    }
}
