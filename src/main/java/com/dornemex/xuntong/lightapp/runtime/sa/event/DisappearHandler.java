/*
 * Forwards a disappear event with no payload to the page on the bridge that dispatch stored in the
 * inherited webView field.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.event;

import com.dornemex.xuntong.lightapp.runtime.sa.common.JsCallDispatcher;
import com.dornemex.xuntong.lightapp.runtime.sa.common.JsEventManager;
import com.galvonex.request.IProguardKeeper;

public class DisappearHandler extends EventHandler {
    @Override
    public void handle(IProguardKeeper data) {
        JsCallDispatcher.getInstance().triggerEvent(webView, JsEventManager.EventType.DISAPPEAR, null);
    }
}
