/*
 * Builds the JSON body for an app search call and parses the reply into a PortalSearchResult. The
 * caller fills the public page, count, eid and key fields before the request is sent. getPureJSON
 * serializes those fields, and parse reads hasMore, count and the list of portal models.
 */
package com.galvonex.search.other.data.request;

import com.melvenix.android.util.UrlHelper;
import com.dornemex.eas.eclite.model.PortalModel;
import com.galvonex.networksdk.exception.JsonParseException2;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.search.result.PortalSearchResult;
import com.galvonex.utils.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppSearchRequest extends BaseRequest<PortalSearchResult> {

    public int page;
    public int count;
    public String eid;
    public String key;


    public AppSearchRequest(NetworkResponse2.RequestCallback<PortalSearchResult> callback) {
        super(UrlHelper.getDefaultUrl("openaccess/lightapp/huntApp"), callback);
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject json = new JSONObject();

        // A null eid or key is left out of the body, because JSONObject.put with a null value
        // removes the key.
        json.put("eid", eid);
        json.put("key", key);
        json.put("page", page);
        json.put("count", count);
        Logger.debug("asos", "SearchAppRequest getPureJSON : " + json.toString());
        return json.toString();
    }

    @Override
    protected PortalSearchResult parse(String jsonStr) throws JsonParseException2 {
        try {
            JSONObject json = new JSONObject(jsonStr);

            PortalSearchResult result = new PortalSearchResult();
            // Missing fields fall back to false and 0. The list is always non-null and is empty
            // when the reply has no list array.
            result.hasMore = json.optBoolean("hasMore");
            result.count = json.optInt("count");

            JSONArray list = json.optJSONArray("list");
            result.list = new ArrayList<>();
            if (list != null) {
                for (int i = 0; i < list.length(); i++) {
                    JSONObject obj = list.getJSONObject(i);
                    PortalModel model = PortalModel.parse(obj);
                    // Entries for which PortalModel.parse returns null are skipped, so the result
                    // list can be shorter than the array.
                    if (model != null)
                        result.list.add(model);
                }
            }
            return result;

        } catch (Exception e) {
            // Any failure, including a list element that is not an object, is rethrown as
            // JsonParseException2.
            throw new JsonParseException2(e);
        }
    }

}
