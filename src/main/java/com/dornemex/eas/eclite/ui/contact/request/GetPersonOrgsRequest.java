/*
 * Fetches the current person's organizations: the request sends an empty JSON object with an
 * appkey and a signature header, and parse turns the returned JSON array into PersonOrg objects.
 * The raw reply is also stored in UserPrefs as the cached organization list.
 */
package com.dornemex.eas.eclite.ui.contact.request;

import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.UrlHelper;
import com.dornemex.eas.eclite.ui.contact.model.PersonOrg;
import com.galvonex.config.EnvConfig;
import com.galvonex.networksdk.exception.JsonParseException2;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.transport.NetworkResponse2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPersonOrgsRequest extends BaseRequest<List<PersonOrg>> {

    public GetPersonOrgsRequest(NetworkResponse2.RequestCallback<List<PersonOrg>> callback) {

        super(UrlHelper.getDefaultUrl("openaccess/newrest/getPersonOrgs"), callback);
    }

    @Override
    public Map<String, String> getHeaders() {
        // Adds the two extra headers to whatever the base request already sets; the signature is
        // read from EnvConfig on every call.
        Map<String, String> headers = super.getHeaders();
        headers.put("appkey", "eHVudG9uZw");
        headers.put("signature", EnvConfig.getSignature());
        return headers;
    }

    @Override
    public String getPureJSON() throws JSONException {
        // The body is always the empty object {}.
        JSONObject jsonObject = new JSONObject();
        return jsonObject.toString();
    }

    @Override
    protected List<PersonOrg> parse(String response) throws JsonParseException2 {
        try {
            // Stays null for a blank reply or an empty array, so callers get null rather than an
            // empty list in those cases.
            List<PersonOrg> orgs = null;
            if (!StringUtils2.isNullOrBlank(response)) {
                // Caching comes before parsing, so a non-blank reply is stored even when it then
                // fails to parse as an array.
                UserPrefs.setMyOrgListCache(response);
                JSONArray rootJson = new JSONArray(response);
                if (rootJson != null && rootJson.length() > 0) {
                    orgs = new ArrayList<PersonOrg>();
                    for (int i = 0; i < rootJson.length(); i++) {
                        JSONObject json = rootJson.optJSONObject(i);
                        PersonOrg org = new PersonOrg();
                        // Missing fields become empty strings and a missing weights becomes 0; an
                        // element that isn't an object makes optJSONObject return null, and the
                        // resulting exception is rethrown as JsonParseException2.
                        org.setId(json.optString("id"));
                        org.setLongName(json.optString("longName"));
                        org.setName(json.optString("name"));
                        org.setWeights(json.optInt("weights", 0));
                        orgs.add(org);
                    }
                }
            }
            return orgs;
        } catch (Exception e) {
            throw new JsonParseException2(e);
        }
    }

}
