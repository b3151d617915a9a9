/*
 * Network request that posts a JSON body with orgId and getSubPerson to the person-id endpoint,
 * adding appkey and signature headers to the base headers. It parses the JSON array it receives
 * into a map from personId to PersonInfo. setOrgId and setGetSubPerson must be called before the
 * body is built, since getPureJSON reads those fields.
 */
package com.galvonex.contact.navorg.cache;

import com.melvenix.android.util.UrlHelper;
import com.galvonex.config.EnvConfig;
import com.galvonex.networksdk.exception.JsonParseException2;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.BaseRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonIdsRequest extends BaseRequest<HashMap<String, PersonInfo>> {
    private String orgId;
    private String getSubPerson;

    public PersonIdsRequest(NetworkResponse2.RequestCallback<HashMap<String, PersonInfo>> requestCallback) {
        super(UrlHelper.buildUrl("openaccess/newrest/getPersonIdsByOrgIdOrSubOrgIds"), requestCallback);
    }

    @Override
    public Map<String, String> getHeaders() {
        final Map<String, String> headers = super.getHeaders();
        headers.put("appkey", "eHVudG9uZw");
        headers.put("signature", EnvConfig.getSignature());
        return headers;
    }

    /**
     * In org.json, putting a null value removes the key, so a field left unset is left out of the
     * body.
     */
    @Override
    public String getPureJSON() throws JSONException {
        final JSONObject jsonObject = new JSONObject();
        jsonObject.put("orgId", orgId);
        jsonObject.put("getSubPerson", getSubPerson);
        return jsonObject.toString();
    }

    @Override
    protected HashMap<String, PersonInfo> parse(String json) throws JsonParseException2 {
        try {
            JSONArray array = new JSONArray(json);
            HashMap<String, PersonInfo> persons = null;
            if (array == null || array.length() <= 0) return null;
            persons = new HashMap<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.optJSONObject(i);
                if (jsonObject != null) {
                    persons.put(jsonObject.optString("personId"), new PersonInfo(jsonObject));
                }
            }
            return persons;
        } catch (Exception e) {
            throw new JsonParseException2(e);
        }
    }

    public void setGetSubPerson(String getSubPerson) {
        this.getSubPerson = getSubPerson;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }
}
