/*
 * Hides the whole title bar container of the hosting page. A TitleBarHost dependency is required,
 * and a JsBridgeException is thrown without one. The visibility change is posted instead of
 * applied inside execute.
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
 * 隐藏标题栏
 */
@Deprecated
public class HideTitleBarOperation extends BaseOperation {


    public HideTitleBarOperation(Activity activity, Object... context) {
        super(activity, context);
    }

    @Override
    public void execute(JsRequest request, JsResponse response) throws Exception {
        final TitleBarHost titleBar = getDependency(TitleBarHost.class);

        if (titleBar == null) {
            throw new JsBridgeException(SystemUtils.getString2(R.string.not_support_use_by_i_webview_titlebar));
        }

        post(new Runnable() {
            @Override
            public void run() {
                // GONE rather than INVISIBLE, so the container also gives up its layout space.
                titleBar.setTitleBarContainerVisibility(View.GONE);
            }
        });
    }

}
