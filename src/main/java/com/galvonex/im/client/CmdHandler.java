/*
 * Contract for a push handler: command key, JSON processing, cancellation.
 */
package com.galvonex.im.client;

import android.support.annotation.NonNull;

import org.json.JSONObject;

public interface CmdHandler {
    @NonNull
    String getCmd();

    void process(JSONObject json);

    void cancel();
}
