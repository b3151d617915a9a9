package com.dornemex.eas.eclite.message;

import com.melvenix.android.util.UrlHelper;
import com.galvonex.networksdk.exception.JsonParseException2;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.transport.NetworkResponse2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the doc service which folder of the group a file (sent in a message) is in now. The reply
 * is the folder as a JSON object (fileId, fileName; fileId "0" is the root folder). setParams
 * must be called before sending, or an empty object is sent.
 */
public class GroupFileInFolderRequest extends BaseRequest<JSONObject> {

    public static final String InterfaceUrl = "docrest/v1/group/file/folder";

    private JSONObject mJsonObject = new JSONObject();

    public GroupFileInFolderRequest(NetworkResponse2.RequestCallback<JSONObject> callback) {
        super(UrlHelper.getDocUrl(InterfaceUrl), callback);
    }

    public void setParams(String groupId, String fileId, String messageId) {
        try {
            mJsonObject.put("groupId", groupId);
            mJsonObject.put("fileId", fileId);
            mJsonObject.put("messageId", messageId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getPureJSON() throws JSONException {
        return mJsonObject.toString();
    }

    @Override
    protected JSONObject parse(String result) throws JsonParseException2 {
        try {
            return new JSONObject(result);
        } catch (JSONException e) {
            throw new JsonParseException2(e);
        }
    }
}
