/*
 * Turns the keyboard event data into a JSON string with the shared Gson instance and sends it as a
 * keyboard-change event through the base sendEvent.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.event;

import com.dornemex.xuntong.lightapp.runtime.sa.common.JsEventManager;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.KeyboardEventData;
import com.dornemex.xuntong.lightapp.runtime.sa.utils.ConfigUtils;

public class KeyboardChangeHandler extends EventHandler<KeyboardEventData> {
    @Override
    public void handle(KeyboardEventData data) {
        sendEvent(JsEventManager.EventType.KEYBOARD_CHANGE, ConfigUtils.getGson().toJson(data));
    }
}
