/*
 * Turns the characteristic value change data into a JSON string with the shared Gson instance. It
 * then sends that string to the page as a BLE characteristic-value-change event through the base
 * sendEvent.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.event.bluetooth;

import com.dornemex.xuntong.lightapp.runtime.sa.common.JsEventManager;
import com.dornemex.xuntong.lightapp.runtime.sa.event.EventHandler;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.bluetooth.OnBLECharacteristicValueChangeData;
import com.dornemex.xuntong.lightapp.runtime.sa.utils.ConfigUtils;

public class BleCharacteristicValueChangeHandler extends EventHandler<OnBLECharacteristicValueChangeData> {
    @Override
    public void handle(OnBLECharacteristicValueChangeData data) {
        sendEvent(JsEventManager.EventType.BLE_CHARACTERISTIC_VALUE_CHANGE, ConfigUtils.getGson().toJson(data));
    }
}
