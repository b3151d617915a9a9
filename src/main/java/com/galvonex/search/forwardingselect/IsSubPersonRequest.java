/*
 * Posts a person id to the openaccess/contacts/isSubPerson endpoint and reduces the JSON reply to
 * a Boolean. The body carries the current user's open eid, the stored open token and the id, so
 * setPersonId must be called before the request is sent.
 */
package com.galvonex.search.forwardingselect;

import com.melvenix.android.util.UrlHelper;
import com.dornemex.store.prefs.AppPrefs;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.galvonex.config.EnvConfig;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IsSubPersonRequest extends BaseRequest<Boolean> {
    private String personId;

    public IsSubPersonRequest(NetworkResponse2.RequestCallback<Boolean> requestCallback) {
        super(UrlHelper.buildUrl("openaccess/contacts/isSubPerson"), requestCallback);
    }

    @Override
    public Map<String, String> getHeaders() {
        // Adds the app key and the environment signature on top of the base request headers.
        Map<String, String> headers = super.getHeaders();
        headers.put("appkey", "eHVudG9uZw");
        headers.put("signature", EnvConfig.getSignature());
        return headers;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("eid", CurrentUser.get().open_eid);
        json.put("token", AppPrefs.getInstance().getOpenToken());
        json.put("personId", personId);
        return json.toString();
    }

    @Override
    protected Boolean parse(String content) throws JsonParseException2 {
        try {
            JSONObject json = new JSONObject(content);
            // optBoolean yields false when "isSub" is absent; only unparsable content, or any
            // other exception raised here, is rethrown as JsonParseException2.
            return json.optBoolean("isSub");
        } catch (Exception e) {
            throw new JsonParseException2(e);
        }
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }
}
