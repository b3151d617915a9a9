/*
 * Forwards an animation-start event with no payload to the page on the web view bridge that
 * dispatch stored in the inherited webView field.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.event;

import com.dornemex.xuntong.lightapp.runtime.sa.common.JsCallDispatcher;
import com.dornemex.xuntong.lightapp.runtime.sa.common.JsEventManager;
import com.galvonex.request.IProguardKeeper;

public class AnimationStartHandler extends EventHandler {
    @Override
    public void handle(IProguardKeeper data) {
        JsCallDispatcher.getInstance().triggerEvent(webView, JsEventManager.EventType.ANIMATION_START, null);
    }
}
