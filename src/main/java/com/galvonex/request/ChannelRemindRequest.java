/*
 * Builds a meeting reminder request against a URL given by the caller, collects parameters into
 * one JSON object, and returns the reply as a JSONObject. The class declares four reminder paths,
 * but the constructor uses whatever string it receives. getPureJSON serializes mParamJson as it
 * stands, so addParam calls must come before the body is built.
 */
package com.galvonex.request;

import com.galvonex.networksdk.exception.JsonParseException2;
import com.galvonex.networksdk.transport.NetworkResponse2.RequestCallback;
import com.galvonex.networksdk.request.BaseRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelRemindRequest extends BaseRequest<JSONObject> {

    public static final String ChannelRemindUrl = "openapi/client/v1/meeting/api/mobile/remind.json";
    public static final String ChannelPhoneRemindUrl = "openapi/client/v1/meeting/api/mobile/phone/remind.json";
    public static final String ChannelRemindListsUrl = "openapi/client/v1/meeting/api/mobile/listReminds.json";
    public static final String ChannelPhoneRemindListsUrl = "openapi/client/v1/meeting/api/mobile/phone/listReminds.json";

    private boolean mUseRawData = true;
    //json参数
    private JSONObject mParamJson;

    public ChannelRemindRequest(String _host, RequestCallback<JSONObject> resp) {
        super(_host, resp);
        // Each request gets a fresh object, and every addParam overload writes into it.
        mParamJson = new JSONObject();
    }

    public void addParam(String key, String value) {
        try {
            // A later call with the same key replaces the earlier value, and a null value removes
            // the key. A null key makes put fail, and that failure is only printed.
            mParamJson.put(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addParam(String key, JSONArray jsonArray) {
        try {
            mParamJson.put(key, jsonArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addParam(String key, JSONObject jsonObject) {
        try {
            mParamJson.put(key, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected boolean handleRawResultData() {
        // Returns true in every case, because the flag is never reassigned after construction.
        return mUseRawData;
    }

    @Override
    public String getPureJSON() throws JSONException {
        return mParamJson.toString();
    }


    @Override
    protected JSONObject parse(String result) throws JsonParseException2 {
        JSONObject t = null;
        try {
            // The reply must be a JSON object. An array or plain text fails here and is rethrown
            // as JsonParseException2.
            t = new JSONObject(result);
        } catch (JSONException e) {
            throw new JsonParseException2(e);
        }
        return t;
    }
}
