/*
 * Fetches external contact tags and turns each object in the returned JSON array into an ExtTag.
 * The request body is an empty JSON object, and appkey and signature headers are added to the base
 * headers. Any parse failure reaches the caller as JsonParseException2, never as a partial list.
 */
package com.galvonex.request;

import com.melvenix.android.util.UrlHelper;
import com.galvonex.config.EnvConfig;
import com.galvonex.domain.ExtTag;
import com.galvonex.networksdk.exception.JsonParseException2;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.BaseRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExtTagsRequest extends BaseRequest<List<ExtTag>> {
    public ExtTagsRequest(NetworkResponse2.RequestCallback<List<ExtTag>> requestCallback) {
        super(UrlHelper.buildUrl("openaccess/extcontact/getexttags"), requestCallback);
    }

    @Override
    public Map<String, String> getHeaders() {
        // The base header map is extended in place, and the signature is fetched from EnvConfig on
        // every call, so it reflects the configuration at the moment headers are built.
        Map<String, String> headers = super.getHeaders();
        headers.put("appkey", "eHVudG9uZw");
        headers.put("signature", EnvConfig.getSignature());
        return headers;
    }

    @Override
    public String getPureJSON() throws JSONException {
        return new JSONObject().toString();
    }

    @Override
    protected List<ExtTag> parse(String rawData) throws JsonParseException2 {
        try {
            // The reply must be a top-level array; a JSON object or malformed text throws here and
            // is wrapped below.
            JSONArray jSONArray = new JSONArray(rawData);
            ArrayList arrayList = new ArrayList();
            if (jSONArray != null && jSONArray.length() > 0) {
                for (int i = 0; i < jSONArray.length(); i++) {
                    new JSONObject();
                    // Elements that are not JSON objects give null from optJSONObject and are
                    // skipped, so [{...}, 5, {...}] yields two tags, and an empty array yields an
                    // empty list.
                    JSONObject optJSONObject = jSONArray.optJSONObject(i);
                    if (optJSONObject != null) {
                        ExtTag extTag = new ExtTag(optJSONObject);
                        if (extTag != null) {
                            arrayList.add(extTag);
                        }
                    }
                }
            }
            return arrayList;
        } catch (Exception e) {
            throw new JsonParseException2(e);
        }
    }
}
