/*
 * Posts a single boolean flag to the group open/close endpoint, with the shared appkey and
 * signature headers, and returns the groupId string from the response. Call setOpenOrClose before
 * sending, since the body is built from that field.
 */
package com.galvonex.contact.request;

import android.text.TextUtils;

import com.melvenix.android.util.UrlHelper;
import com.galvonex.config.EnvConfig;
import com.galvonex.networksdk.exception.ResponseParseException;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.BaseRequest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenOrCloseGroupRequest extends BaseRequest<String> {
    /**
     * Defaults to false, so a request sent without setOpenOrClose posts false.
     */
    private boolean openOrClose;
    private String groupId;

    public OpenOrCloseGroupRequest(NetworkResponse2.RequestCallback<String> callback) {
        super(UrlHelper.getApiUrl("openaccess/newrest/openOrCloseNetworkGroup"), callback);
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        headers.put("appkey", "eHVudG9uZw");
        headers.put("signature", EnvConfig.getSignature());
        return headers;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject param = new JSONObject();
        param.put("openOrClose", openOrClose);
        return param.toString();
    }

    @Override
    protected String parse(String s) throws ResponseParseException {
        String groupId = "";
        try {
            // A null or empty body gives "" instead of an error.
            if (TextUtils.isEmpty(s)) {
                groupId = "";
            } else {
                JSONObject jsonObject = new JSONObject(s);
                if (jsonObject != null) {
                    // A missing groupId also gives "", so callers cannot tell an empty body from a
                    // missing key. A body that is not a JSON object throws ResponseParseException.
                    groupId = jsonObject.optString("groupId", "");
                }
            }
        } catch (Exception ex) {
            throw new ResponseParseException(ex);
        }
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setOpenOrClose(boolean openOrClose) {
        this.openOrClose = openOrClose;
    }
}
