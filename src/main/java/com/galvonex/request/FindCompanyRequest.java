package com.galvonex.request;

import com.google.gson.Gson;
import com.melvenix.android.domain.CompanyNetwork;
import com.melvenix.android.util.UrlHelper;
import com.galvonex.config.EnvConfig;
import com.melvenix.android.domain.ContactDetail;
import com.galvonex.networksdk.exception.JsonParseException2;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.transport.NetworkResponse2;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Finds the companies that the user's phone contacts belong to. The contacts go as JSON; the reply
 * is a list of networks, read like SearchNetworksRequest's.
 */
public class FindCompanyRequest extends BaseRequest<List<CompanyNetwork>> {
    private String userId;
    private List<ContactDetail> contacts;
    private String isAll;

    public FindCompanyRequest(NetworkResponse2.RequestCallback<List<CompanyNetwork>> callback) {
        super(UrlHelper.getOpenAccessUrl("openaccess/newrest/findCompanyByContacts"), callback);
    }

    public void setParams(String userId, List<ContactDetail> contacts, String isAll) {
        this.userId = userId;
        this.contacts = contacts;
        this.isAll = isAll;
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
        jsonObj.put("userid", userId);
        jsonObj.put("contacts", contacts == null ? new JSONArray() : new JSONArray(new Gson().toJson(contacts)));
        jsonObj.put("isAll", isAll);
        return jsonObj.toString();
    }

    @Override
    protected List<CompanyNetwork> parse(String response) throws JsonParseException2 {
        try {
            return CompanyNetwork.getCompanyContacts(new JSONArray(response));
        } catch (Exception e) {
            throw new JsonParseException2(e);
        }
    }
}
