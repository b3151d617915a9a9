/*
 * Triggers the host's back action from JS: it looks up a BackCallback dependency and posts a call
 * to its onBackPressed.
 */
package com.dornemex.xuntong.lightapp.runtime.jsbridge.operation;

import android.app.Activity;

import com.hqy.yzj.R;
import com.melvenix.android.util.SystemUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.context.BackCallback;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsResponse;

public class TitleBarActionOperation extends BaseOperation {

    public TitleBarActionOperation(Activity activity, Object... injects) {
        super(activity, injects);
    }

    @Override
    public void execute(JsRequest request, JsResponse cb) throws Exception {
        BackCallback bcb = getDependency(BackCallback.class);
        if (bcb == null) {
            // Without a BackCallback the call throws IllegalArgumentException, and no reply is set
            // here.
            throw new IllegalArgumentException(SystemUtils.getString2(R.string.not_support_use_by_i_webview_titlebar));
        }
        // The back press runs inside the posted Runnable rather than directly on the calling
        // thread. No response is set on this path.
        post(new Runnable() {
            @Override
            public void run() {
                bcb.onBackPressed();
            }
        });
    }
}
