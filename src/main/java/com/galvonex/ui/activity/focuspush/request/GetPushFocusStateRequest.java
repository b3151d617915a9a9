/*
 * Fetches the current state from the getDutyState endpoint. It takes no parameters and parses the
 * reply into a BaseFocusPushInfo holding the state string and a time value, so a new instance can
 * be sent as it is.
 */
package com.galvonex.ui.activity.focuspush.request;

import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.UrlHelper;
import com.galvonex.networksdk.exception.JsonParseException2;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.ui.activity.focuspush.data.BaseFocusPushInfo;
import com.galvonex.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class GetPushFocusStateRequest extends BaseRequest<BaseFocusPushInfo> {
    @Override
    public String getPureJSON() throws JSONException {
        // The endpoint takes no arguments, so the body is the empty object "{}".
        JSONObject jsonObject = new JSONObject();
        return jsonObject.toString();
    }

    public GetPushFocusStateRequest(NetworkResponse2.RequestCallback<BaseFocusPushInfo> callback) {
        super(UrlHelper.getDefaultUrl("/xuntong/ecLite/convers/user/getDutyState"), callback);
    }

    @Override
    protected BaseFocusPushInfo parse(String s) throws JsonParseException2 {
        BaseFocusPushInfo baseFocusPushInfo = null;

        try {
            // A null or blank response gives a null result.
            if (!StringUtils2.isNullOrBlank(s)) {
                JSONObject json = new JSONObject(s);
                Logger.debug("FocusPush", "GetPushFocusStateRequest:" + json.toString());
                baseFocusPushInfo = new BaseFocusPushInfo();
                // A missing state becomes "none", and a missing or non-numeric time becomes 0
                // through optLong.
                baseFocusPushInfo.setState(json.optString("state", "none"));
                baseFocusPushInfo.setTime(json.optLong("time"));
            }
        } catch (Exception e) {
            throw new JsonParseException2(e);
        }

        return baseFocusPushInfo;
    }
}
