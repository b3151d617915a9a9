package com.galvonex.request;

import com.melvenix.android.util.UrlHelper;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Renames an external-contact tag from fromTagName to toTagName.
 */
public class RenameExtTagRequest extends BaseRequest<Void> {

    private String fromTagName;
    private String toTagName;

    public RenameExtTagRequest(NetworkResponse2.RequestCallback<Void> callback) {
        super(UrlHelper.getOpenAccessUrl("openaccess/extcontact/renameexttag"), callback);
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("fromTagName", fromTagName);
        obj.put("toTagName", toTagName);
        return obj.toString();
    }

    @Override
    protected Void parse(String response) throws JsonParseException2 {
        return null;
    }

    public void setFromTagName(String fromTagName) {
        this.fromTagName = fromTagName;
    }

    public void setToTagName(String toTagName) {
        this.toTagName = toTagName;
    }
}
