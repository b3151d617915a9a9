/*
 * Fetches the followable functions by posting the body {"type":"all"} with appkey and signature
 * headers added to the parent's. Each string in the reply array becomes an unselected
 * SelectableItem keyed by that string.
 */
package com.galvonex.account.login.request;

import com.melvenix.android.util.UrlHelper;
import com.galvonex.config.EnvConfig;
import com.galvonex.contact.domain.SelectableItem;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FollowFunctionsRequest extends BaseRequest<List<SelectableItem>> {

    public FollowFunctionsRequest(NetworkResponse2.RequestCallback<List<SelectableItem>> callback) {
        super(UrlHelper.buildUrl("openaccess/newrest/getFollowFunctions"), callback);
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> header = super.getHeaders();
        header.put("appkey", "YOUR_APP_KEY");
        header.put("signature", EnvConfig.getSignature());
        return header;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("type", "all");
        return object.toString();
    }

    /**
     * For example, ["a","b"] gives two unselected items keyed "a" and "b". An empty array gives
     * null, not an empty list. optString turns a non-string entry into its string form. A reply
     * that is not a JSON array is rethrown as JsonParseException2.
     */
    @Override
    protected List<SelectableItem> parse(String s) throws JsonParseException2 {
        try {
            JSONArray jsonArray = new JSONArray(s);
            List<SelectableItem> list = null;
            if (jsonArray != null && jsonArray.length() > 0) {
                list = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    SelectableItem f = new SelectableItem();
                    f.setKey(jsonArray.optString(i));
                    f.setSelected(false);
                    list.add(f);
                }
            }
            return list;
        } catch (Exception e) {
            throw new JsonParseException2(e);
        }
    }
}
