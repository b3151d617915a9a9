/*
 * Tells the page whether the current user is an app manager. It answers with role "1" for managers
 * and "0" otherwise inside a successful response. The call takes no input and never reports
 * failure.
 */
package com.dornemex.xuntong.lightapp.runtime.jsbridge.operation.cloudoffice;

import com.melvenix.android.prefs.TeamSettings;
import com.dornemex.xuntong.lightapp.runtime.sa.common.JsCallDispatcher;
import com.dornemex.xuntong.lightapp.runtime.jsbridge.operation.JsBridgeOperation;
import com.galvonex.request.IProguardKeeper;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUserRole extends JsBridgeOperation {

    @Override
    protected void handleData(IProguardKeeper data) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("role", TeamSettings.isAppManager() ? "1" : "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsCallDispatcher.getInstance().callback(webView, callbackId, buildResponse(true, "", "1", jsonObject));
    }
}
