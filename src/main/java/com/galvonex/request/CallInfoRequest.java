/*
 * Fetches call settings, meaning a landline number, remaining minutes and a status, using an empty
 * JSON body. The reply is read into a CallInfo. parse returns null for an empty reply and throws
 * JsonParseException2 when the text is not a JSON object.
 */
package com.galvonex.request;

import android.text.TextUtils;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.networksdk.exception.JsonParseException2;
import com.galvonex.networksdk.transport.NetworkResponse2.RequestCallback;
import com.galvonex.networksdk.request.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取配置的智能云总通话。
 *
 */
public class CallInfoRequest extends BaseRequest<CallInfoRequest.CallInfo> {

    public CallInfoRequest(RequestCallback<CallInfo> resp) {
        super(UrlUtils.getServerUrl("openapi/client/v1/smartcall/app/callInfo"), resp);
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject params = new JSONObject();
        // No parameters are sent, so the body is always "{}".
        return params.toString();
    }

    @Override
    protected CallInfo parse(String result) throws JsonParseException2 {
        CallInfo callInfo = null;
        // TextUtils.isEmpty covers both null and "", so either leads to a null CallInfo instead of
        // an exception.
        if (!TextUtils.isEmpty(result)) {
            try {
                callInfo = new CallInfo();
                JSONObject mData = new JSONObject(result);
                callInfo.landlineNum = mData.optString("landlineNum");
                // Missing keys give landlineNum "" and remainMinutes 0. status defaults to -1, so
                // a missing status stays distinct from a real 0.
                callInfo.remainMinutes = mData.optInt("remainMinutes");
                callInfo.status = mData.optInt("status", -1);//智能云总状态
            } catch (Exception e) {
                throw new JsonParseException2(e);
            }
        }
        return callInfo;
    }

    /**
     * Inner, non-static class tied to the request instance. Its public fields are set directly by
     * parse.
     */
    public class CallInfo {
        public String landlineNum;/*总机*/
        public int remainMinutes;//剩余时长
        public int status;
    }
}
