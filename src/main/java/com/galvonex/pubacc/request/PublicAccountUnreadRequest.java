package com.galvonex.pubacc.request;

import com.melvenix.android.util.UrlHelper;
import com.dornemex.store.prefs.AppPrefs;
import com.galvonex.networksdk.exception.JsonParseException2;
import com.galvonex.networksdk.request.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks whether the manager of a public account has unread messages in it. The answer is the
 * boolean "data" of the response (a bare true/false body is read as well).
 */
public class PublicAccountUnreadRequest extends BaseRequest<Boolean> {

    public String publicId;

    public PublicAccountUnreadRequest() {
        super(UrlHelper.buildUrl("/pubacc/manager/hasUnread"), null);
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("publicId", publicId);
        object.put("token", AppPrefs.getInstance().getOpenToken());
        return object.toString();
    }

    @Override
    protected Boolean parse(String json) throws JsonParseException2 {
        try {
            String trimmed = json == null ? "" : json.trim();
            if ("true".equalsIgnoreCase(trimmed) || "false".equalsIgnoreCase(trimmed)) {
                return Boolean.valueOf(trimmed);
            }
            JSONObject object = new JSONObject(trimmed);
            return object.optBoolean("data", object.optBoolean("hasUnread", false));
        } catch (Exception e) {
            throw new JsonParseException2(e);
        }
    }
}
