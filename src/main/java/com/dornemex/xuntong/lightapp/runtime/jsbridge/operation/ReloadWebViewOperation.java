/*
 * Reloads the hosting web view: execute fetches a WebNavigator through getDependency on each call,
 * keeps it in a field, and calls reload on it. When none is available it throws a
 * JsBridgeException naming IWebViewOperation, and no response fields are set.
 */
package com.dornemex.xuntong.lightapp.runtime.jsbridge.operation;

import android.app.Activity;

import com.hqy.yzj.R;
import com.dornemex.xuntong.lightapp.runtime.jsbridge.JsBridgeException;
import com.dornemex.xuntong.lightapp.runtime.sa.context.WebNavigator;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsResponse;

public class ReloadWebViewOperation extends BaseOperation {

    private WebNavigator webView;

    public ReloadWebViewOperation(Activity mContext, Object... params) {
        super(mContext, params);
    }

    @Override
    public void execute(JsRequest jsRequest, JsResponse jsResponse) throws Exception {
        webView = getDependency(WebNavigator.class);
        if (webView == null) {
            throw new JsBridgeException(
                    mActivity.getString(R.string.not_support_use, "IWebViewOperation"));
        } else {
            webView.reload();
        }
    }
}
