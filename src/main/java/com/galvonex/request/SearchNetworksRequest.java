/*
 * Searches company networks for the signed-in user. The keywords and paging set through the
 * setters, plus the user id read from CurrentUser, form the JSON. The reply must be a JSON array,
 * which CompanyNetwork.getCompanyContacts turns into a list. The appkey and signature headers are
 * added to the base headers.
 */
package com.galvonex.request;

import com.melvenix.android.domain.CompanyNetwork;
import com.melvenix.android.util.UrlHelper;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.galvonex.config.EnvConfig;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchNetworksRequest extends BaseRequest<List<CompanyNetwork>> {

    private String mKeywords;
    private int mBegin;
    private int mCount;

    public SearchNetworksRequest(NetworkResponse2.RequestCallback<List<CompanyNetwork>> callback) {
        super(UrlHelper.getOpenAccessUrl("openaccess/newrest/searchnetworks"), callback);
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
        JSONObject jsonObj = new JSONObject();
        // The user id is read when getPureJSON runs, not when the request is created, so it
        // reflects whoever is current at that moment.
        jsonObj.put("userid", CurrentUser.get().getUserId());
        jsonObj.put("keywords", mKeywords);
        // begin and count are sent as decimal strings, e.g. mBegin 0 and mCount 20 give "0" and
        // "20".
        jsonObj.put("begin", String.valueOf(mBegin));
        jsonObj.put("count", String.valueOf(mCount));

        return jsonObj.toString();
    }

    @Override
    protected List<CompanyNetwork> parse(String response) throws JsonParseException2 {
        try {
            // Every exception here, including one thrown inside getCompanyContacts, is wrapped in
            // JsonParseException2. A reply that is a JSON object rather than an array fails this
            // way.
            JSONArray jsonArray = new JSONArray(response);
            return CompanyNetwork.getCompanyContacts(jsonArray);
        } catch (Exception e) {
            throw new JsonParseException2(e);
        }
    }

    public void setKeywords(String keywords) {
        this.mKeywords = keywords;
    }

    public void setBegin(int begin) {
        this.mBegin = begin;
    }

    public void setCount(int count) {
        this.mCount = count;
    }
}
