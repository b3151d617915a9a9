/*
 * Turns the web view scroll data into a JSON string with the shared Gson instance. It then sends
 * that string as a scroll-change event directly through JsCallDispatcher to the bridge held in
 * webView.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.event;

import com.dornemex.xuntong.lightapp.runtime.sa.common.JsCallDispatcher;
import com.dornemex.xuntong.lightapp.runtime.sa.common.JsEventManager;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.WebViewScrollData;
import com.dornemex.xuntong.lightapp.runtime.sa.utils.ConfigUtils;

public class WebViewScrollHandler extends EventHandler<WebViewScrollData> {

    @Override
    public void handle(WebViewScrollData data) {
        JsCallDispatcher.getInstance().triggerEvent(webView, JsEventManager.EventType.WEB_VIEW_SCROLL_CHANGE, ConfigUtils.getGson().toJson(data));
    }
}
