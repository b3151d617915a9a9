/*
 * Reports the current Bluetooth adapter state to the page as a state-change event, as discovering
 * and available flags.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.event.bluetooth;

import com.dornemex.xuntong.lightapp.runtime.sa.bluetooth.BluetoothBridge;
import com.dornemex.xuntong.lightapp.runtime.sa.common.JsEventManager;
import com.dornemex.xuntong.lightapp.runtime.sa.event.EventHandler;
import com.galvonex.request.IProguardKeeper;

import org.json.JSONException;
import org.json.JSONObject;

public class BluetoothStateChangeHandler extends EventHandler {
    @Override
    public void handle(IProguardKeeper data) {
        JSONObject jsonObject = new JSONObject();
        try {
            // Both flags are read from the shared BluetoothBridge when the event is handled, and
            // the incoming payload is ignored.
            jsonObject.put("discovering", BluetoothBridge.getInstance().isDiscovering());
            jsonObject.put("available", BluetoothBridge.getInstance().isAvailable());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendEvent(JsEventManager.EventType.BLUETOOTH_STATE_CHANGE, jsonObject);
    }
}
