package com.dornemex.xuntong.lightapp.runtime.sa.operation.bluetooth;

import com.hqy.yzj.R;
import com.melvenix.android.util.SystemUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.bluetooth.BlePrintData;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.bluetooth.WriteBLECharacteristicValueData;

import java.nio.charset.Charset;

/**
 * bluetooth.BLEPrint: the text goes to the printer's characteristic, in the GBK code printers read.
 */
public class BlePrint extends BleOperation<BlePrintData> {

    @Override
    protected void handleData(BlePrintData data) {
        if (data == null || data.content == null) {
            onFail(SystemUtils.getString2(R.string.js_bridge_2));
            return;
        }
        WriteBLECharacteristicValueData write = new WriteBLECharacteristicValueData();
        write.deviceId = data.deviceId;
        write.serviceId = data.serviceId;
        write.characteristicId = data.characteristicId;
        write.value = data.content.getBytes(Charset.forName("GBK"));
        bridge().writeBLECharacteristicValue(mActivity, write, result());
    }
}
