package com.dornemex.xuntong.lightapp.runtime.sa.context;

import org.json.JSONObject;

/**
 * Result of a native bridge call (Bluetooth and the like): success with its data, which may be
 * null, or a failure with a code and a message.
 */
public interface BridgeCallback {

    void success(JSONObject result);

    void fail(int code, String message);
}
