/*
 * Makes the hosting screen's title bar visible: execute obtains an AppHost through getDependency
 * and calls setTitleBarVisible(true). Without an AppHost it throws a JsBridgeException whose
 * message names IActivityOperation. No response fields are set on either path.
 */
package com.dornemex.xuntong.lightapp.runtime.jsbridge.operation;

import android.app.Activity;

import com.hqy.yzj.R;
import com.melvenix.android.util.SystemUtils;
import com.dornemex.xuntong.lightapp.runtime.jsbridge.JsBridgeException;
import com.dornemex.xuntong.lightapp.runtime.sa.context.AppHost;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsResponse;

public class HoldActivityOperation extends BaseOperation {

    public HoldActivityOperation(Activity mContext, Object... params) {
        super(mContext, params);
    }

    @Override
    public void execute(JsRequest jsRequest, JsResponse jsResponse) throws Exception {
        AppHost appHost = getDependency(AppHost.class);
        if (appHost == null) {
            throw new JsBridgeException(SystemUtils.getFormattedString(R.string.not_support_use, "IActivityOperation"));
        }
        appHost.setTitleBarVisible(true);
    }
}
