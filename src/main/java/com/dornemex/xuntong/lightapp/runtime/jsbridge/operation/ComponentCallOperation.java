/*
 * Answers a JS bridge call by handing its kept response to a PermissionCallback dependency, or
 * failing the call when no such dependency is available.
 */
package com.dornemex.xuntong.lightapp.runtime.jsbridge.operation;

import android.app.Activity;

import com.dornemex.xuntong.lightapp.runtime.sa.context.PermissionCallback;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsResponse;

public class ComponentCallOperation extends BaseOperation {

    public ComponentCallOperation(Activity activity, Object... injects) {
        super(activity, injects);
    }

    @Override
    public void execute(JsRequest request, JsResponse cb) throws Exception {
        //绑定动态回调
        cb.setKeepCallback(true);
        // The callback is kept open before either branch, so the permission handler can reply
        // later through cb.
        PermissionCallback pcb = getDependency(PermissionCallback.class);
        if (pcb == null) {
            cb.onFail("");
        } else {
            pcb.handlePermission(true, cb);
        }
    }

}
