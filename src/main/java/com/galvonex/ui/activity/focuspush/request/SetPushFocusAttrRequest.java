/*
 * Writes one named attribute through the setAttr endpoint. setTypeAndValue supplies the name and
 * value that are sent as {"name": ..., "value": ...}, and the name and value in the reply are
 * parsed back into a BaseFocusPushInfo. Unlike GetPushFocusAttrRequest, a reply without a name
 * gives an empty string here, not "none".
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

public class SetPushFocusAttrRequest extends BaseRequest<BaseFocusPushInfo> {
    /**
     * Both fields stay null until setTypeAndValue is called; getPureJSON reads them when the body
     * is built.
     */
    private String mType, mValue;

    @Override
    public String getPureJSON() throws JSONException {
        Map<String, Object> map = new HashMap<>();
        map.put("name", mType);
        map.put("value", mValue);
        JSONObject jsonObject = new JSONObject(map);
        return jsonObject.toString();
    }

    public SetPushFocusAttrRequest(NetworkResponse2.RequestCallback<BaseFocusPushInfo> callback) {
        super(UrlHelper.getDefaultUrl("/xuntong/ecLite/convers/user/setAttr"), callback);
    }

    @Override
    protected BaseFocusPushInfo parse(String s) throws JsonParseException2 {
        BaseFocusPushInfo baseFocusPushInfo = null;

        try {
            // A null or blank response gives a null result rather than an error.
            if (!StringUtils2.isNullOrBlank(s)) {
                JSONObject json = new JSONObject(s);
                Logger.debug("FocusPush", "SetPushFocusAttrRequest:" + json.toString());
                baseFocusPushInfo = new BaseFocusPushInfo();
                // A missing name or value becomes an empty string, because optString is called
                // with no fallback.
                baseFocusPushInfo.setType(json.optString("name"));
                baseFocusPushInfo.setValue(json.optString("value"));
            }
        } catch (Exception e) {
            throw new JsonParseException2(e);
        }

        return baseFocusPushInfo;
    }

    /**
     * Call this before the request is sent, because getPureJSON reads both fields.
     */
    public void setTypeAndValue(String type, String value) {
        mType = type;
        mValue = value;
    }
}
