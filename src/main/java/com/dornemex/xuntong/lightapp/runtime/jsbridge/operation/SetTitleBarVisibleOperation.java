/*
 * Shows or hides the host's title bar at a page's request. execute requires a TitleBarHost and
 * throws JsBridgeException without one, then posts the view changes to run later. Without params
 * the bar is treated as shown, while with params a missing "isShow" reads as false.
 */
package com.dornemex.xuntong.lightapp.runtime.jsbridge.operation;

import android.app.Activity;
import android.view.View;

import com.hqy.yzj.R;
import com.melvenix.android.util.SystemUtils;
import com.dornemex.xuntong.lightapp.runtime.jsbridge.JsBridgeException;
import com.dornemex.xuntong.lightapp.runtime.sa.context.TitleBarHost;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsResponse;

import org.json.JSONObject;

public class SetTitleBarVisibleOperation extends BaseOperation {

    public SetTitleBarVisibleOperation(Activity activity, Object... mOperations) {
        super(activity, mOperations);
    }

    @Override
    public void execute(JsRequest request, JsResponse response) throws Exception {
        final JSONObject params = request.getParams();
        final TitleBarHost titleBarHost = getDependency(TitleBarHost.class);
        if (titleBarHost == null) {
            throw new JsBridgeException(SystemUtils.getString2(R.string.not_support_use_by_i_webview_titlebar));
        }

        // The view changes run inside post, after execute has returned; this method sends no
        // response.
        post(new Runnable() {

            @Override
            public void run() {
                // Defaults to shown only when there are no params at all; optBoolean returns false
                // for a missing key.
                boolean isShow = true;
                if (params != null) {
                    isShow = params.optBoolean("isShow");
                }
                if (isShow) {
                    titleBarHost.getTitleBar().setVisibility(View.VISIBLE);
                    titleBarHost.showTitleBar();
                    titleBarHost.hideTitleBar();
                } else {
                    titleBarHost.getTitleBar().setVisibility(View.GONE);
                    titleBarHost.hideTitleBar();
                    // Hiding also has the title bar apply the system status background to the
                    // activity.
                    titleBarHost.getTitleBar().setSystemStatusBg(mActivity);
                }
            }
        });
    }
}
