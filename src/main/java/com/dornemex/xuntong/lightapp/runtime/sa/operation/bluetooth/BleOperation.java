package com.dornemex.xuntong.lightapp.runtime.sa.operation.bluetooth;

import com.dornemex.xuntong.lightapp.runtime.jsbridge.operation.JsBridgeOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.bluetooth.BluetoothBridge;
import com.dornemex.xuntong.lightapp.runtime.sa.context.BridgeCallback;
import com.galvonex.request.IProguardKeeper;

import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * A bluetooth.* call of the page, run by BluetoothBridge. The page becomes the receiver of the
 * bridge's device events, and the bridge's result goes back to the call.
 */
public abstract class BleOperation<Data extends IProguardKeeper> extends JsBridgeOperation<Data> {

    protected BluetoothBridge bridge() {
        BluetoothBridge bridge = BluetoothBridge.getInstance();
        bridge.webViewRef = new WeakReference<>(webView);
        return bridge;
    }

    protected BridgeCallback result() {
        return new BridgeCallback() {
            @Override
            public void success(JSONObject result) {
                callbackSuccess(result);
            }

            @Override
            public void fail(int code, String message) {
                onFail(code, message);
            }
        };
    }
}
