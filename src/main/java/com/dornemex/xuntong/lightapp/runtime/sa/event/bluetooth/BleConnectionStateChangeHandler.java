/*
 * Turns the BLE connection state change data into a JSON string with the shared Gson instance. It
 * then sends that string to the page as a BLE connection-state-change event through the base
 * sendEvent.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.event.bluetooth;

import com.dornemex.xuntong.lightapp.runtime.sa.common.JsEventManager;
import com.dornemex.xuntong.lightapp.runtime.sa.event.EventHandler;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.bluetooth.OnBLEConnectionStateChangeData;
import com.dornemex.xuntong.lightapp.runtime.sa.utils.ConfigUtils;

public class BleConnectionStateChangeHandler extends EventHandler<OnBLEConnectionStateChangeData> {
    @Override
    public void handle(OnBLEConnectionStateChangeData data) {
        sendEvent(JsEventManager.EventType.BLE_CONNECTION_STATE_CHANGE, ConfigUtils.getGson().toJson(data));
    }
}
