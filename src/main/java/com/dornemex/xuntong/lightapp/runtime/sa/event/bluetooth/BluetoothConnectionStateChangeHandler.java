/*
 * Copies the payload's state and extraMsg into a JSON object and sends it as a Bluetooth
 * connection-state-change event.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.event.bluetooth;

import com.dornemex.xuntong.lightapp.runtime.sa.common.JsEventManager;
import com.dornemex.xuntong.lightapp.runtime.sa.event.EventHandler;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.bluetooth.OnBluetoothConnectionStateChangeData;

import org.json.JSONException;
import org.json.JSONObject;

public class BluetoothConnectionStateChangeHandler extends EventHandler<OnBluetoothConnectionStateChangeData> {
    @Override
    public void handle(OnBluetoothConnectionStateChangeData data) {
        JSONObject jsonObject = new JSONObject();
        try {
            // A non-null payload is required. If a put throws, the event is still sent with only
            // the fields added before the failure.
            jsonObject.put("state", data.state);
            jsonObject.put("extraMsg", data.extraMsg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendEvent(JsEventManager.EventType.BLUETOOTH_CONNECTION_STATE_CHANGE, jsonObject);
    }
}
