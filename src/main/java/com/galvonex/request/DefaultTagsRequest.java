/*
 * Fetches the list of default tags for external contacts by posting an empty JSON object, then
 * decodes the reply with Gson as a JSON array of strings.
 */
package com.galvonex.request;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.BaseRequest;
import com.melvenix.android.util.UrlHelper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DefaultTagsRequest extends BaseRequest<List<String>> {
    public DefaultTagsRequest(NetworkResponse2.RequestCallback<List<String>> requestCallback) {
        super(UrlHelper.buildUrl("openaccess/extcontact/getextdefaulttags"), requestCallback);
    }

    @Override
    public String getPureJSON() throws JSONException {
        // Unlike ExtTagsRequest, this request adds no appkey or signature headers, and its body is
        // just {}.
        return new JSONObject().toString();
    }

    @Override
    protected List<String> parse(String rawData) throws com.galvonex.networksdk.exception.JsonParseException2 {
        // The anonymous TypeToken subclass captures List<String> so Gson knows the element type;
        // for example ["a","b"] becomes a two-element list.
        return (List) new Gson().fromJson(rawData, new TypeToken<List<String>>() {
        }.getType());
    }
}
