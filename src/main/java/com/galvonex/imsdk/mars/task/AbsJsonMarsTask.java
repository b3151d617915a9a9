/*
 * Adapts Mars tasks to JSON. readBuffer lets the subclass fill requestJson and sends it as UTF-8.
 * sendData parses the UTF-8 reply into responseJson and hands it to onResponse.
 */
package com.galvonex.imsdk.mars.task;

import com.tencent.mars.stn.StnLogic;

import org.json.JSONObject;

/**
 * Json 请求封装类
 */
public abstract class AbsJsonMarsTask extends AbsMarsTask {
    protected JSONObject requestJson;
    protected JSONObject responseJson;

    public AbsJsonMarsTask(JSONObject requestJson, JSONObject responseJson) {
        this.requestJson = requestJson;
        this.responseJson = responseJson;
    }

    @Override
    public int sendData(byte[] buf) {
        try {
            // An empty reply is skipped. Parse errors and exceptions from onResponse are only
            // printed, and the same status code is returned in every case.
            if (buf.length > 0) {
                String json = new String(buf, "utf-8");
                responseJson = new JSONObject(json);
                onResponse(responseJson);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return StnLogic.RESP_FAIL_HANDLE_NORMAL;
    }

    @Override
    public byte[] readBuffer() {
        byte[] buffer;
        try {
            buildRequest(requestJson);
            buffer = requestJson.toString().getBytes("utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            // If building or encoding fails, an empty payload is sent.
            buffer = new byte[0];
        }
        return buffer;
    }

    public abstract void buildRequest(JSONObject requestJson);

    public abstract void onResponse(JSONObject responseJson);
}
