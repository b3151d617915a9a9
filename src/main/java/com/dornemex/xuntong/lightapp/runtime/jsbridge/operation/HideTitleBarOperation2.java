/*
 * Resets the host's title bar for a web page: execute looks up a TitleBarHost through
 * getDependency and calls resetTitleBar on it. When no such host is available it throws a
 * JsBridgeException with a localized message, so the caller gets an error rather than no effect.
 */
package com.dornemex.xuntong.lightapp.runtime.jsbridge.operation;

import android.app.Activity;

import com.hqy.yzj.R;
import com.melvenix.android.util.SystemUtils;
import com.dornemex.xuntong.lightapp.runtime.jsbridge.JsBridgeException;
import com.dornemex.xuntong.lightapp.runtime.sa.context.TitleBarHost;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsResponse;

public class HideTitleBarOperation2 extends BaseOperation {

    public HideTitleBarOperation2(Activity mContext, Object... params) {
        super(mContext, params);
    }

    @Override
    public void execute(JsRequest jsRequest, JsResponse jsResponse) throws Exception {

        TitleBarHost titleBarHost = getDependency(TitleBarHost.class);
        if(titleBarHost == null){
            throw new JsBridgeException(SystemUtils.getString2(R.string.not_support_use_by_i_webview_titlebar));
        }
        if(titleBarHost != null) {
            titleBarHost.resetTitleBar();
        }
    }
}
