/*
 * Tells the server about the current user's new contact by posting the current user's id and this
 * device's id, signed with the appkey and signature headers. The response body is ignored, so the
 * callback carries no data beyond success or failure.
 */
package com.galvonex.contact.request;

import com.melvenix.android.util.UrlHelper;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.galvonex.config.EnvConfig;
import com.galvonex.networksdk.exception.ResponseParseException;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.utils.DeviceInfo2;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifyNewContactRequest extends BaseRequest<Void> {

    public NotifyNewContactRequest(NetworkResponse2.RequestCallback<Void> callback) {
        super(UrlHelper.getApiUrl("openaccess/newrest/notifyUserNewContact"), callback);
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
        param.put("userId", CurrentUser.get().getUserId());
        param.put("deviceId", DeviceInfo2.getInstance().getDeviceId());
        return param.toString();
    }

    @Override
    protected Void parse(String s) throws ResponseParseException {
        return null;
    }
}
