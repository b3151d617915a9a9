/*
 * Lets a script open a route named by its uri parameter through the router framework. execute
 * keeps the response open, then posts a route request. The router's callback succeeds with no data
 * or fails with an empty message, depending on the boolean it reports. A request without a uri
 * parameter fails at once with a resource message.
 */
package com.dornemex.xuntong.lightapp.runtime.jsbridge.operation;

import android.app.Activity;

import com.hqy.yzj.R;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsResponse;
import com.galvonex.framework.router.RouteBuilder;
import com.galvonex.framework.router.RouteCallback;

public class OpenUriOperation extends BaseOperation {
    public OpenUriOperation(Activity activity, Object... args) {
        super(activity, args);
    }

    @Override
    public void execute(final JsRequest request, final JsResponse response) throws Exception {
        // Kept open because the outcome arrives later in the RouteCallback, after execute has
        // returned.
        this.mResponse.setKeepCallback(true);
        if (request.getParams() != null && request.getParams().has("uri")) {
            post(new Runnable() {
                @Override
                public void run() {
                    RouteBuilder.request(mActivity, request.getParams().optString("uri", ""))
                        .start(new RouteCallback() {
                            @Override
                            public void onResult(boolean ret, Object o) {
                                // Only the boolean decides the reply; the object passed with it is
                                // not used.
                                if (ret) {
                                    OpenUriOperation.this.mResponse.succeed(null);
                                } else {
                                    OpenUriOperation.this.mResponse.onFail("");
                                }
                            }
                        });
                }
            });
        } else {
            // Reached when params are null or lack uri; no route is attempted.
            this.mResponse.onFail(CursorUtils.getResString(R.string.js_bridge_2));
        }
    }
}
