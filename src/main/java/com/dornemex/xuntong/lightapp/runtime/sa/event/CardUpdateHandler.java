/*
 * Sends a card-update event to the page. The payload is the string form of the event's JSON
 * object.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.event;

import com.dornemex.xuntong.lightapp.runtime.sa.common.JsCallDispatcher;
import com.dornemex.xuntong.lightapp.runtime.sa.common.JsEventManager;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.CloudWorkUpdateEvent;

public class CardUpdateHandler extends EventHandler<CloudWorkUpdateEvent> {
    @Override
    public void handle(CloudWorkUpdateEvent data) {
        // A null event sends an empty string, not null.
        JsCallDispatcher.getInstance().triggerEvent(webView, JsEventManager.EventType.CARD_UPDATE, data != null ? data.getJsonObject().toString() : "");
    }
}
