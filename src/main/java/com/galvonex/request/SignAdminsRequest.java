/*
 * Fetches the sign-admin entries for one role in the current user's enterprise. setRoleId sets the
 * role before sending. The body holds the open eid and the roleId, and the appkey and signature
 * headers are added. parse returns the reply array as a list of strings.
 */
package com.galvonex.request;

import com.dornemex.eas.eclite.model.CurrentUser;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.UrlHelper;
import com.galvonex.config.EnvConfig;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignAdminsRequest extends BaseRequest<List<String>> {
    private String roleId;

    public SignAdminsRequest(NetworkResponse2.RequestCallback<List<String>> requestCallback) {
        super(UrlHelper.getUrl("openaccess/newrest/getAllSignAdminByToken"), requestCallback);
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
        JSONObject jo = new JSONObject();
        jo.put("eid", CurrentUser.get().open_eid);
        jo.put("roleId", roleId);
        return jo.toString();
    }

    @Override
    protected List<String> parse(String result) throws JsonParseException2 {
        try {
            // Stays null, not an empty list, when the reply is empty or is an empty array. For
            // example, "" gives null, "[]" gives null, and ["a","b"] gives [a, b].
            List<String> permissions = null;

            if (!StringUtils2.isEmpty(result)) {
                JSONArray array = new JSONArray(result);
                if (array != null && array.length() > 0) {
                    permissions = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        // optString converts each element to text, so a numeric entry such as 7
                        // becomes "7".
                        permissions.add(array.optString(i).toString());
                    }
                }

            }
            return permissions;
        } catch (Exception e) {
            // A reply that is not a JSON array throws in the JSONArray constructor and is rethrown
            // as JsonParseException2.
            throw new JsonParseException2(e);
        }

    }

    /**
     * If this is never called, roleId stays null, and org.json's put then leaves the key out of
     * the body.
     */
    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }
}
