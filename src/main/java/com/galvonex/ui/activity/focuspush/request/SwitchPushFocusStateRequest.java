/*
 * Changes the state through the switchDutyState endpoint. The string given to setState is sent as
 * {"state": ...}, and the reply is parsed into a state and a time exactly as
 * GetPushFocusStateRequest does, so callers can handle both results the same way.
 */
package com.galvonex.ui.activity.focuspush.request;

import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.UrlHelper;
import com.galvonex.networksdk.exception.JsonParseException2;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.ui.activity.focuspush.data.BaseFocusPushInfo;
import com.galvonex.utils.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SwitchPushFocusStateRequest extends BaseRequest<BaseFocusPushInfo> {
    private String mState;

    @Override
    public String getPureJSON() throws JSONException {
        Map<String, Object> map = new HashMap<>();
        // The body carries only the state; it is null unless setState ran first.
        map.put("state", mState);
        JSONObject jsonObject = new JSONObject(map);
        return jsonObject.toString();
    }

    public SwitchPushFocusStateRequest(NetworkResponse2.RequestCallback<BaseFocusPushInfo> callback) {
        super(UrlHelper.getDefaultUrl("/xuntong/ecLite/convers/user/switchDutyState"), callback);
    }

    @Override
    protected BaseFocusPushInfo parse(String s) throws JsonParseException2 {
        BaseFocusPushInfo baseFocusPushInfo = null;

        try {
            // A null or blank response yields a null result.
            if (!StringUtils2.isNullOrBlank(s)) {
                JSONObject json = new JSONObject(s);
                Logger.debug("FocusPush", "SwitchPushFocusStateRequest:" + json.toString());
                baseFocusPushInfo = new BaseFocusPushInfo();
                // A missing state becomes "none", and a missing or non-numeric time becomes 0.
                baseFocusPushInfo.setState(json.optString("state", "none"));
                baseFocusPushInfo.setTime(json.optLong("time"));
            }
        } catch (Exception e) {
            throw new JsonParseException2(e);
        }

        return baseFocusPushInfo;
    }

    /**
     * Must be called before the request body is built.
     */
    public void setState(String state) {
        mState = state;
    }
}
