/*
 * Reads the "pushImportantMsg" status from the getStatus action. Unlike the other requests it
 * extends ApiRequest, so initUrl supplies the URL and getParams supplies the data as a key/value
 * map. parse pulls the string value of the same key out of the reply.
 */
package com.galvonex.request;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.melvenix.android.util.UrlHelper;
import com.galvonex.networksdk.transport.NetworkResponse2.RequestCallback;
import com.galvonex.networksdk.request.ApiRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

/**
 * 获取重要消息推送设置
 */

public class PushImportantMsgRequest extends ApiRequest<PushImportantMsgRequest.PushImportantMsgResult> {

    public PushImportantMsgRequest(RequestCallback<PushImportantMsgResult> requestCallback){
        super(1,requestCallback);
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();
        // The same string is the key that parse reads from the reply, so the two have to stay
        // identical.
        params.put("name", "pushImportantMsg");
        return params;
    }

    @Override
    protected String initUrl() {
        return UrlHelper.getActionUrl("xuntong/ecLite/convers/user/getStatus.action");
    }


    @Override
    protected PushImportantMsgResult parse(String json) throws JsonParseException2 {
        // The result is non-null even for an empty reply, with value left null. A reply without
        // the key gives an empty string.
        PushImportantMsgResult pushImportantMsgResult = new PushImportantMsgResult();

        if(TextUtils.isEmpty(json)){
            return pushImportantMsgResult;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            pushImportantMsgResult.value = jsonObject.optString("pushImportantMsg");
        } catch (Exception e) {
            throw new JsonParseException2(e);
        }
        return pushImportantMsgResult;
    }


    /**
     * value holds the raw string from the reply, with no conversion to a boolean or number.
     */
    public class PushImportantMsgResult {
        public String value;

    }
}
