/*
 * Sends a caller-built request body to the cloud work add endpoint and turns the JSON reply into
 * an AddWorkResult holding a work id and a URL. The constructor stores the body, getPureJSON hands
 * it back unchanged, and parse fills the result.
 */
package com.galvonex.request;

import com.melvenix.android.util.UrlHelper;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class AddWorkRequest extends BaseRequest<AddWorkRequest.AddWorkResult> {
    private String arg;

    public AddWorkRequest(String arg, NetworkResponse2.RequestCallback<AddWorkResult> requestCallback) {
        super(UrlHelper.buildUrl("/api/cloudwork/work/add4client"), requestCallback);
        this.arg = arg;
    }

    @Override
    public String getPureJSON() throws JSONException {
        // The string is sent exactly as passed to the constructor, so the caller must supply valid
        // JSON text.
        return this.arg;
    }

    @Override
    protected AddWorkResult parse(String rawData) throws com.galvonex.networksdk.exception.JsonParseException2 {
        AddWorkResult addWorkResult = new AddWorkResult();
        // Malformed JSON is only logged, and the caller still gets a result with both fields null.
        // Missing keys yield empty strings from optString.
        try {
            JSONObject jSONObject = new JSONObject(rawData);
            addWorkResult.workId = jSONObject.optString("workId");
            addWorkResult.url = jSONObject.optString("url");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return addWorkResult;
    }

    public static class AddWorkResult {
        public String url;
        public String workId;
    }
}
