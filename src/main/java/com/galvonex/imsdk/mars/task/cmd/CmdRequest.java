package com.galvonex.imsdk.mars.task.cmd;

import com.galvonex.imsdk.mars.task.AbsJsonMarsTask;

import org.json.JSONObject;

/**
 * A JSON command sent as the caller built it: the answer goes to onSuccess, a task that ends with
 * an error goes to onFailure with whatever answer came.
 */
public abstract class CmdRequest extends AbsJsonMarsTask {

    public CmdRequest(JSONObject reqJson, JSONObject resJson) {
        super(reqJson, resJson);
    }

    @Override
    public void buildRequest(JSONObject requestJson) {
    }

    @Override
    public void onResponse(JSONObject responseJson) {
        onSuccess(responseJson);
    }

    @Override
    public void setPriority(int errType, int errCode) {
        if (errType != 0 || errCode != 0) {
            onFailure(responseJson);
        }
    }

    public abstract void onSuccess(JSONObject resJson);

    public abstract void onFailure(JSONObject errJson);

    public abstract void onProgress(int current, int total);
}
