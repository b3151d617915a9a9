/*
 * Deletes an external contact tag by name. The name from setTagName is the only body field, and
 * the reply is discarded, with parse returning null.
 */
package com.galvonex.request;

import com.melvenix.android.util.UrlHelper;
import com.galvonex.networksdk.transport.NetworkResponse2.RequestCallback;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 删除外部联系人标签
 */
public class DeleteExtTagRequest extends BaseRequest<Void> {

    private String tagName;

    public DeleteExtTagRequest(RequestCallback<Void> callback) {
        super(UrlHelper.getUrl("openaccess/extcontact/deleteexttag"), callback);
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject rootJson = new JSONObject();
        // Without setTagName the key is dropped and the body is {}.
        rootJson.put("tagName", tagName);
        return rootJson.toString();
    }

    @Override
    protected Void parse(String result) throws JsonParseException2 {
        return null;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }
}
