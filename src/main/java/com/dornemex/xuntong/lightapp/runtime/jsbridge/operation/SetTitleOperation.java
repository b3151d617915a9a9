/*
 * Sets the host's top title from the "title" parameter. execute needs a TitleBarHost, throwing
 * JsBridgeException otherwise. With no params it records failure with the js_bridge_2 text on the
 * response; otherwise it posts the title update.
 */
package com.dornemex.xuntong.lightapp.runtime.jsbridge.operation;

import android.app.Activity;

import com.hqy.yzj.R;
import com.melvenix.android.util.SystemUtils;
import com.dornemex.xuntong.lightapp.runtime.jsbridge.JsBridgeException;
import com.dornemex.xuntong.lightapp.runtime.sa.context.TitleBarHost;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsResponse;

import org.json.JSONException;

public class SetTitleOperation extends BaseOperation {

    public SetTitleOperation(Activity activity, Object... mOperations) {
        super(activity, mOperations);
    }

    @Override
    public void execute(final JsRequest request, JsResponse response) throws Exception {
        final TitleBarHost titleBarHost = getDependency(TitleBarHost.class);
        if (titleBarHost == null) {
            throw new JsBridgeException(SystemUtils.getString2(R.string.not_support_use_by_i_webview_titlebar));
        }
        // The error is only recorded on the response, and execute returns without posting the
        // update.
        if (request.getParams() == null) {
            response.setSuccess(false);
            response.setError(SystemUtils.getString2(R.string.js_bridge_2));
            return;
        }
        // The request is read again inside the runnable, so the title is taken when the posted
        // task runs, not when execute is called.
        post(new Runnable() {

            @Override
            public void run() {
                try {
                    // A missing title is only logged; a missing params object was refused above.
                    String title = request.getParams().getString("title");
                    titleBarHost.setTopTitle(title);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
