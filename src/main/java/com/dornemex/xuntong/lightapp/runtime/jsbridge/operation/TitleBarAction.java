/*
 * Deprecated JS operation that makes the title bar container visible through the TitleBarHost
 * dependency, with the change done in a posted task. A missing TitleBarHost ends the call with a
 * JsBridgeException.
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

/**
 * 通过 TitleBarHost 设置标题栏
 *
 * @deprecated
 */
@Deprecated
public class TitleBarAction extends BaseOperation {

    public TitleBarAction(Activity activity, Object... args) {
        super(activity, args);
    }

    @Override
    public void execute(JsRequest request, JsResponse response) throws Exception {
        // The host is checked on the calling thread, so a missing one is reported before anything
        // is posted.
        final TitleBarHost titleBarHost = getDependency(TitleBarHost.class);
        if (titleBarHost == null) {
            throw new JsBridgeException(SystemUtils.getString2(R.string.not_support_use_by_i_webview_titlebar));
        }
        post(new Runnable() {
            @Override
            public void run() {
                // VISIBLE is applied whatever the request params are; they are never read.
                titleBarHost.setTitleBarContainerVisibility(View.VISIBLE);
            }
        });
    }
}
