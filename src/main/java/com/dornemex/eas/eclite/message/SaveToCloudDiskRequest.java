package com.dornemex.eas.eclite.message;

import com.melvenix.android.util.UrlHelper;
import com.galvonex.networksdk.exception.JsonParseException2;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.transport.NetworkResponse2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Saves a file the server already holds (by its file id) into the user's own cloud disk. The
 * reply carries no data; success is the whole answer.
 */
public class SaveToCloudDiskRequest extends BaseRequest<Void> {

    public static final String InterfaceUrl = "docrest/doc/user/savetocloud";

    private String fileId;

    public SaveToCloudDiskRequest(NetworkResponse2.RequestCallback<Void> callback) {
        super(UrlHelper.getDocUrl(InterfaceUrl), callback);
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("fileId", fileId);
        return jsonObject.toString();
    }

    @Override
    protected Void parse(String response) throws JsonParseException2 {
        return null;
    }
}
