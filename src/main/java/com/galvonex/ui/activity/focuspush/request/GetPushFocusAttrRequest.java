/*
 * Reads one named attribute from the getAttr endpoint. The name given to setType is sent as
 * {"name": ...}, and the reply is parsed into a BaseFocusPushInfo holding the returned name and
 * value. setType should therefore be called before the request body is built.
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

public class GetPushFocusAttrRequest extends BaseRequest<BaseFocusPushInfo> {
    private String mType;

    @Override
    public String getPureJSON() throws JSONException {
        Map<String, Object> map = new HashMap<>();
        // The name is sent under the key "name", and the reply is read from the same key.
        map.put("name", mType);
        JSONObject jsonObject = new JSONObject(map);
        return jsonObject.toString();
    }

    public GetPushFocusAttrRequest(NetworkResponse2.RequestCallback<BaseFocusPushInfo> callback) {
        super(UrlHelper.getDefaultUrl("/xuntong/ecLite/convers/user/getAttr"), callback);
    }

    @Override
    protected BaseFocusPushInfo parse(String s) throws JsonParseException2 {
        BaseFocusPushInfo baseFocusPushInfo = null;

        try {
            // A null or blank response body gives a null result instead of an exception.
            if (!StringUtils2.isNullOrBlank(s)) {
                JSONObject json = new JSONObject(s);
                Logger.debug("FocusPush", "GetPushFocusAttrRequest:" + json.toString());
                baseFocusPushInfo = new BaseFocusPushInfo();
                // A reply without a name becomes "none"; a reply without a value becomes an empty
                // string, the optString default.
                baseFocusPushInfo.setType(json.optString("name", "none"));
                baseFocusPushInfo.setValue(json.optString("value"));
            }
        } catch (Exception e) {
            throw new JsonParseException2(e);
        }

        return baseFocusPushInfo;
    }

    public void setType(String type) {
        mType = type;
    }
}
