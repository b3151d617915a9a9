/*
 * Sends an app-back event to the page, with a JSON object holding the app id under "appID"; when
 * the payload is null, no event is sent.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.event;

import com.dornemex.xuntong.lightapp.runtime.sa.common.JsCallDispatcher;
import com.dornemex.xuntong.lightapp.runtime.sa.common.JsEventManager;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.AppBackData;

import org.json.JSONException;
import org.json.JSONObject;

public class AppBackHandler extends EventHandler<AppBackData> {
    @Override
    public void handle(AppBackData data) {
        if (data != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("appID", data.appId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // This still runs if put throws, and the page then receives an empty object.
            JsCallDispatcher.getInstance().triggerEvent(webView, JsEventManager.EventType.APP_BACK, jsonObject.toString());
        }
    }
}
