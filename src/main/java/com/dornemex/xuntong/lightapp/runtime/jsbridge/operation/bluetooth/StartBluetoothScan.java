/*
 * Forwards a JS bridge request to the shared BluetoothWriter's device query and relays its
 * asynchronous result back to the page. A success object goes to callbackSuccess, and a failure
 * code and message go to onFail. The incoming data is not read.
 */
package com.dornemex.xuntong.lightapp.runtime.jsbridge.operation.bluetooth;

import com.dornemex.xuntong.lightapp.runtime.sa.bluetooth.BluetoothWriter;
import com.dornemex.xuntong.lightapp.runtime.sa.context.BridgeCallback;
import com.dornemex.xuntong.lightapp.runtime.jsbridge.operation.JsBridgeOperation;
import com.galvonex.request.IProguardKeeper;

import org.json.JSONObject;

public class StartBluetoothScan extends JsBridgeOperation {

    @Override
    protected void handleData(IProguardKeeper data) {
        BluetoothWriter.getInstance().queryDevices(new BridgeCallback() {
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
