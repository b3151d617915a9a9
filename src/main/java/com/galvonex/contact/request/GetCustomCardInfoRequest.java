/*
 * Requests custom card data by sending an empty JSON object with the signed headers, and turns the
 * reply object into one ContactPerson. getHeaders adds the fixed appkey and EnvConfig signature to
 * the base headers.
 */
package com.galvonex.contact.request;

import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.UrlHelper;
import com.dornemex.eas.eclite.model.ContactPerson;
import com.galvonex.config.EnvConfig;
import com.galvonex.networksdk.exception.JsonParseException2;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.BaseRequest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCustomCardInfoRequest extends BaseRequest<ContactPerson> {


    public GetCustomCardInfoRequest(NetworkResponse2.RequestCallback<ContactPerson> callback) {
        super(UrlHelper.buildUrl("openaccess/newrest/getCustomCardInfo"), callback);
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
        return new JSONObject().toString();
    }

    /**
     * If StringUtils2.isEmpty accepts the body, the result is null rather than an error. A body
     * that is not a JSON object, or a failure inside the ContactPerson constructor, is rethrown as
     * JsonParseException2, so callers see either a person, null or a parse error.
     */
    @Override
    protected ContactPerson parse(String json) throws JsonParseException2 {
        try{
            ContactPerson person = null;
            if (!StringUtils2.isEmpty(json)) {
                JSONObject obj = new JSONObject(json);
                if (obj != null) {
                    person = new ContactPerson(obj);
                }
            }
            return person;
        } catch (Exception e) {
            throw new JsonParseException2(e);
        }
    }
}
