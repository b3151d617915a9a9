/*
 * Edits the members of an external-contact tag by posting the tag name with one array of person
 * ids to add and one to remove. Each setter is independent. Any field left unset is dropped from
 * the body, since org.json's put removes a key whose value is null, so a body may carry only one
 * of the two arrays. The reply is not parsed, and the Void result is null.
 */
package com.galvonex.request;

import com.melvenix.android.util.UrlHelper;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditTagUserRequest extends BaseRequest<Void> {
    private String tagName;
    private JSONArray addPersonIds;
    private JSONArray delPersonIds;

    public EditTagUserRequest(NetworkResponse2.RequestCallback<Void> requestCallback) {
        super(UrlHelper.buildUrl("openaccess/extcontact/editexttaguser"), requestCallback);
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("tagName", this.tagName);
        // JSONArray values are nested as arrays, not converted to strings.
        object.put("addPersonIds", this.addPersonIds);
        object.put("delPersonIds", this.delPersonIds);
        return object.toString();
    }

    @Override
    protected Void parse(String se) throws JsonParseException2 {
        return null;
    }

    public void setAddPersonIds(JSONArray addPersonIds) {
        this.addPersonIds = addPersonIds;
    }

    public void setDelPersonIds(JSONArray delPersonIds) {
        this.delPersonIds = delPersonIds;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }
}
