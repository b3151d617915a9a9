/*
 * Reads the do-not-disturb time setting, sending an empty body. parse maps the reply's "enable",
 * "from" and "to" onto a new SwitchRange.
 */
package com.galvonex.request;

import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.UrlHelper;
import com.galvonex.domain.SwitchRange;
import com.galvonex.networksdk.transport.NetworkResponse2.RequestCallback;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取免打扰时间设置
 *
 */

public class DoNotDisturbRequest extends BaseRequest<SwitchRange> {

    public DoNotDisturbRequest(RequestCallback<SwitchRange> requestCallback) {
        super(UrlHelper.getUrl("/xuntong/ecLite/convers/v2/getDoNotDisturb"),requestCallback);
    }
    @Override
    public String getPureJSON() throws JSONException {
        JSONObject jsonObject =new JSONObject();
        return jsonObject.toString();
    }

    @Override
    protected SwitchRange parse(String json) throws JsonParseException2 {
        // Stays null for an empty reply, so the callback receives null. Malformed JSON is wrapped
        // as JsonParseException2.
        SwitchRange switchRange = null;
        try {
            if (!StringUtils2.isEmpty(json)){
                JSONObject jsonObject =new JSONObject(json);
                switchRange = new SwitchRange();
                // A missing "enable" defaults to 0, and a missing "from" or "to" becomes an empty
                // string rather than null.
                switchRange.setEnable(jsonObject.optInt("enable",0));
                switchRange.setFrom(jsonObject.optString("from"));
                switchRange.setTo(jsonObject.optString("to"));
            }
        } catch (Exception e) {
            throw new JsonParseException2(e);
        }

        return switchRange;
    }
}
