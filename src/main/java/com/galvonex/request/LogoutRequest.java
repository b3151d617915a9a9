package com.galvonex.request;

import com.melvenix.android.util.UrlHelper;
import com.dornemex.store.prefs.AppPrefs;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tells the server that this device signs out, so the session's token stops working.
 */
public class LogoutRequest extends BaseRequest<Void> {

    public LogoutRequest(NetworkResponse2.RequestCallback<Void> callback) {
        super(UrlHelper.buildUrl("openaccess/user/logout"), callback);
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("token", AppPrefs.getInstance().getOpenToken());
        return obj.toString();
    }

    @Override
    protected Void parse(String response) throws JsonParseException2 {
        return null;
    }
}
