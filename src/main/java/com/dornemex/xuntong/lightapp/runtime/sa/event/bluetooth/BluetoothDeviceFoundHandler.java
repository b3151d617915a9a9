/*
 * Sends the found Bluetooth devices to the page as a device-found event. Each value in the device
 * map becomes an object holding deviceId (the device address), name, RSSI and advertisData. These
 * objects are collected into a "devices" array.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.event.bluetooth;

import com.dornemex.xuntong.lightapp.runtime.sa.common.JsEventManager;
import com.dornemex.xuntong.lightapp.runtime.sa.event.EventHandler;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.bluetooth.BluetoothDeviceData;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.bluetooth.BluetoothDeviceDetail;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;

public class BluetoothDeviceFoundHandler extends EventHandler<BluetoothDeviceData> {
    @Override
    public void handle(BluetoothDeviceData data) {
        JSONObject jsonObject = new JSONObject();
        JSONArray array = new JSONArray();
        // With no data or no map, the page receives an empty object with no devices key.
        if (data != null && data.mDeviceMap != null) {
            try {
                Collection<BluetoothDeviceDetail> values = data.mDeviceMap.values();
                for (BluetoothDeviceDetail value : values) {
                    JSONObject map = new JSONObject();
                    map.put("deviceId", value.device.getAddress());
                    map.put("name", value.device.getName());
                    map.put("RSSI", value.RSSI);
                    map.put("advertisData", value.advertisData);
                    array.put(map);
                }
                // The array is attached only after every entry succeeds. A JSONException in any
                // entry is swallowed and drops the devices key, so an empty object is sent.
                jsonObject.put("devices", array);
            } catch (JSONException ex) {
            }
        }
        sendEvent(JsEventManager.EventType.BLUETOOTH_DEVICE_FOUND, jsonObject);
    }
}
