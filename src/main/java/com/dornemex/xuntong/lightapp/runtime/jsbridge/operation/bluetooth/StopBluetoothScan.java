package com.dornemex.xuntong.lightapp.runtime.jsbridge.operation.bluetooth;

import com.dornemex.xuntong.lightapp.runtime.jsbridge.bluetooth.BluetoothHelper;
import com.dornemex.xuntong.lightapp.runtime.sa.context.BridgeCallback;
import com.dornemex.xuntong.lightapp.runtime.jsbridge.operation.JsBridgeOperation;
import com.galvonex.request.IProguardKeeper;

import org.json.JSONObject;

public class StopBluetoothScan extends JsBridgeOperation {

    @Override
    protected void execute(IProguardKeeper data) {
        BluetoothHelper.getInstance().stopScan(new BridgeCallback() {
            @Override
            public void onSuccess(JSONObject object) {
                callbackSuccess(object);
            }

            @Override
            public void fail(int code, String message) {
                onFail(code, message);
            }
        });
    }
}
