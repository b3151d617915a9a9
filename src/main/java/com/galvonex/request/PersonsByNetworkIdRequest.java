/*
 * Posts a networkId as JSON to getPersonsByNetworkId with the fixed appkey and EnvConfig signature
 * headers. The reply is read as a JSON array, and each object element becomes a PersonInfo through
 * its JSON constructor.
 */
package com.galvonex.request;

import com.galvonex.config.EnvConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.melvenix.android.util.UrlHelper;
import com.galvonex.model.PersonInfo;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

public class PersonsByNetworkIdRequest extends BaseRequest<List<PersonInfo>> {

    /**
     * Sent under the key networkId; if the field is null, the key is left out of the body.
     */
    private String netWorkId;

    public PersonsByNetworkIdRequest(NetworkResponse2.RequestCallback<List<PersonInfo>> callback) {
        super(UrlHelper.buildServiceUrl("openaccess/user/getPersonsByNetworkId"), callback);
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

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("networkId", netWorkId);
        return jsonObject.toString();
    }

    @Override
    protected boolean handleRawResultData() {
        // Keeps the base class's behaviour unchanged, whereas GenKdFileRequest returns true.
        return super.handleRawResultData();
    }

    @Override
    protected List<PersonInfo> parse(String response) throws JsonParseException2 {
        try {
            JSONArray resultJson = new JSONArray(response);
            List<PersonInfo> result = null;
            result = new ArrayList<>();

            // optJSONObject returns null for elements that are not objects, and those are skipped.
            // An array of three with one number gives two PersonInfo entries, and an empty array
            // gives an empty list, not null.
            for (int i = 0; i < resultJson.length(); ++i) {
                JSONObject jPersonInfo = resultJson.optJSONObject(i);
                if (jPersonInfo != null) {
                    result.add(new PersonInfo(jPersonInfo));
                }
            }

            return result;
        } catch (Exception e) {
            // A reply that is not an array, or a failure inside PersonInfo's constructor, is
            // reported as JsonParseException2.
            throw new JsonParseException2(e);
        }
    }

    public void setNetWorkId(String netWorkId) {
        this.netWorkId = netWorkId;
    }
}
