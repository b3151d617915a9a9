/*
 * Sends a new external-contact tag name: setTagName stores the name and getPureJSON writes it into
 * a one-field JSON object, while parse discards the reply and returns null. getHeaders is not
 * overridden, so only the base class headers go out.
 */
package com.galvonex.request;

import com.melvenix.android.util.UrlHelper;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

import org.json.JSONException;
import org.json.JSONObject;

public class AddExtTagRequest extends BaseRequest<Void> {

    private String tagName;

    public AddExtTagRequest(
            NetworkResponse2.RequestCallback<Void> callback) {
        super(UrlHelper.getOpenAccessUrl("openaccess/extcontact/addexttag"), callback);
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject obj = new JSONObject();
        // If setTagName was never called, org.json drops the key instead of writing null, and the
        // JSON is "{}".
        obj.put("tagName", tagName);
        return obj.toString();
    }

    @Override
    protected Void parse(String response) throws JsonParseException2 {
        return null;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }
}
