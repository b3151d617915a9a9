/*
 * Looks up contact details for the given ids and token, adding appkey and signature headers on top
 * of the base headers. setParams must supply both values before getPureJSON sends them as "ids"
 * and "token". The reply is a top-level JSON array, and each object entry becomes a ContactPerson.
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
import com.dornemex.eas.eclite.model.ContactPerson;
import com.galvonex.networksdk.transport.NetworkResponse2.RequestCallback;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

public class PersonInfoByIdRequest extends BaseRequest<List<ContactPerson>>{
    private String mToken;
    private String mIds;

    public PersonInfoByIdRequest(RequestCallback<List<ContactPerson>> callback) {
        super(UrlHelper.getUrl("openaccess/contacts/getPersonInfoById"), callback);
    }

    @Override
    public Map<String, String> getHeaders() {
        // The map from the base getHeaders is changed in place, so it must be mutable. The
        // signature is fetched from EnvConfig each time headers are built.
        Map<String, String> headers = super.getHeaders();
        headers.put("appkey", "eHVudG9uZw");
        headers.put("signature", EnvConfig.getSignature());
        return headers;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("ids", mIds);
        object.put("token", mToken);
        return object.toString();
    }

    @Override
    protected List<ContactPerson> parse(String result) throws JsonParseException2 {
        try {
            JSONArray arr = new JSONArray(result);
            List<ContactPerson> list = new ArrayList<>();
            for (int i = 0; i < arr.length(); i++) {
                JSONObject o = arr.optJSONObject(i);
                // Non-object entries are skipped. Any other failure, including a reply that is not
                // an array, is wrapped in JsonParseException2.
                if (o != null) {
                    list.add(new ContactPerson(o));
                }
            }
            return list;
        } catch (Exception e) {
            throw new JsonParseException2(e);
        }
    }
    
    public void setParams(String token, String ids) {
        this.mToken = token;
        this.mIds = ids;
    }

}
