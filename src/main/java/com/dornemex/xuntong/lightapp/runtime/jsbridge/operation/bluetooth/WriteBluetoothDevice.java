/*
 * Hands the parsed WriteBluetoothDeviceData unchanged to the shared BluetoothWriter's write call
 * and reports the result to the page asynchronously. Success objects pass through callbackSuccess
 * as they arrive. Failures keep the writer's own code and message via onFail, so JS sees the
 * writer's error codes directly.
 */
package com.dornemex.xuntong.lightapp.runtime.jsbridge.operation.bluetooth;

import com.dornemex.xuntong.lightapp.runtime.sa.bluetooth.BluetoothWriter;
import com.dornemex.xuntong.lightapp.runtime.sa.context.BridgeCallback;
import com.dornemex.xuntong.lightapp.runtime.jsbridge.operation.JsBridgeOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.bluetooth.WriteBluetoothDeviceData;

import org.json.JSONObject;

public class WriteBluetoothDevice extends JsBridgeOperation<WriteBluetoothDeviceData> {

    @Override
    protected void handleData(WriteBluetoothDeviceData data) {
        BluetoothWriter.getInstance().write(data, new BridgeCallback() {
            @Override
            public void success(JSONObject object) {
                callbackSuccess(object);
            }

            @Override
            public void fail(int code, String message) {
                onFail(code, message);
            }
        });
    }
}
