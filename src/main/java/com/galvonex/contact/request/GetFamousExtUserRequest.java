/*
 * Fetches external contacts from the getFamousExtUser endpoint by posting the user's token and
 * token secret from UserPrefs and the client id from ServerConfig. The reply is an object whose
 * extperson array parse turns into ContactPerson objects. getHeaders adds the fixed appkey and
 * EnvConfig signature to the base headers.
 */
package com.galvonex.contact.request;

import com.melvenix.android.config.ServerConfig;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.util.UrlHelper;
import com.dornemex.eas.eclite.model.ContactPerson;
import com.galvonex.config.EnvConfig;
import com.galvonex.networksdk.exception.JsonParseException2;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.BaseRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetFamousExtUserRequest extends BaseRequest<List<ContactPerson>> {

    public GetFamousExtUserRequest(
            NetworkResponse2.RequestCallback<List<ContactPerson>> callback) {
        super(UrlHelper.buildUrl("openaccess/extcontact/getFamousExtUser"), callback);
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

        // Both token values are read from UserPrefs when getPureJSON runs; a null from either
        // removes that key from the body.
        jsonObject.put("doToken", UserPrefs.getToken());
        jsonObject.put("doTokenSecret", UserPrefs.getTokenSecret());
        jsonObject.put("appClientId", ServerConfig.clientId);
        return jsonObject.toString();
    }

    /**
     * Expects an object that wraps the list: {"extperson":[{...},{...}]} gives two people. A
     * missing, non-array or empty extperson gives null. Only a body that is not a JSON object, or
     * a ContactPerson constructor failure, throws JsonParseException2.
     */
    @Override
    protected List<ContactPerson> parse(String responseString) throws JsonParseException2 {
        try {
            List<ContactPerson> list = null;
            final JSONObject resultobj = new JSONObject(responseString);
            if (resultobj != null) {

                final JSONArray array = resultobj.optJSONArray("extperson");
                if (array != null && array.length() > 0) {
                    list = new ArrayList<ContactPerson>();
                    for (int i = 0; i < array.length(); i++) {
                        final JSONObject obj = array.optJSONObject(i);
                        if (obj != null) {
                            list.add(new ContactPerson(obj));
                        }
                    }
                }
            }
            return list;

        } catch (Exception e) {
            throw new JsonParseException2(e);
        }
    }
}
