/*
 * Queries the nickname endpoint with an empty JSON object as the body and hands back the response
 * text unchanged, without parsing it.
 */
package com.galvonex.assistant.request;

import com.melvenix.android.util.UrlHelper;
import com.galvonex.networksdk.exception.JsonParseException2;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.transport.NetworkResponse2;

import org.json.JSONException;
import org.json.JSONObject;

public class NickNameRequest extends BaseRequest<String>
{
    public static final String NICKNAME = "/gateway/robot-assistant/nickName";

    public NickNameRequest(NetworkResponse2.RequestCallback<String> callback) {super(UrlHelper.getDefaultUrl(NICKNAME), callback);}

    @Override
    public String getPureJSON() throws JSONException
    {
        // A new object is built on each call, so the body is always {}.
        JSONObject jsonObject = new JSONObject();
        return jsonObject.toString();
    }

    @Override
    protected String parse(String queryResult) throws JsonParseException2
    {
        // Callers receive the raw text and must parse it themselves if they need structure.
        return queryResult;
    }
}
