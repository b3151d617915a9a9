/*
 * Lets a script dismiss the title bar's popup window and hide its popup button. The activity must
 * supply a TitleBarHost dependency, or execute throws JsBridgeException before anything is posted.
 * The UI changes run later inside post, and no reply is sent through the response.
 */
package com.dornemex.xuntong.lightapp.runtime.jsbridge.operation;

import android.app.Activity;
import android.view.View;

import com.hqy.yzj.R;
import com.melvenix.android.util.SystemUtils;
import com.dornemex.xuntong.lightapp.runtime.jsbridge.JsBridgeException;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsResponse;
import com.dornemex.xuntong.lightapp.runtime.sa.context.TitleBarHost;

public class ClosePopupOperation extends BaseOperation {
    public ClosePopupOperation(Activity activity, Object... args) {
        super(activity, args);
    }

    @Override
    public void execute(final JsRequest requestparam, final JsResponse responseparam) throws Exception {
        final TitleBarHost titleBarHost = (TitleBarHost) getDependency(TitleBarHost.class);
        // A missing host is reported to the bridge with a resource message.
        if (titleBarHost == null)
            throw new JsBridgeException(SystemUtils.getString2(R.string.not_support_use_by_i_webview_titlebar));
        post(new Runnable() {
            @Override
            public void run() {
                // The title bar and popup are each null-checked, and dismiss runs only while the
                // popup is showing.
                if (titleBarHost.getTitleBar() != null && titleBarHost.getTitleBar().getPopUpWindow() != null
                    && titleBarHost.getTitleBar().getPopUpWindow().isShowing()) {
                    titleBarHost.getTitleBar().getPopUpWindow().dismiss();
                }
                if (titleBarHost.getTitleBar() != null) {
                    // The button stays hidden even when no popup was open.
                    titleBarHost.getTitleBar().setPopUpBtnStatus(View.GONE);
                }
            }
        });
    }
}
