/*
 * Asks the server to create several unverified users in one call. Callers set the user string and
 * the createSpace flag; getPureJSON packs them, with the current user's ids, into a JSON object.
 * getHeaders adds a fixed appkey and a signature from EnvConfig. parse turns the JSON array reply
 * into an UnverifiedUserList.
 */
package com.galvonex.request;

import com.galvonex.config.EnvConfig;
import com.galvonex.model.UnverifiedUserList;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.melvenix.android.util.UrlHelper;
import com.galvonex.networksdk.transport.NetworkResponse2.RequestCallback;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateBatchUnverifiedUserRequest extends BaseRequest<UnverifiedUserList> {

    private String userStr;
    private int createSpace;
    private String ctxUserId;
    private String ctxPersonId;

    public CreateBatchUnverifiedUserRequest(RequestCallback<UnverifiedUserList> callback) {
        super(UrlHelper.getUrl("openaccess/newrest/createbatchunverifieduserext"), callback);
    }


    public void setUserStr(String userStr) {
        this.userStr = userStr;
    }

    public void setCreateSpace(int createSpace) {
        this.createSpace = createSpace;
    }

    @Override
    public Map<String, String> getHeaders() {
        // Starts from the base headers and adds the fixed appkey and the EnvConfig signature;
        // several other requests in this package add the same pair.
        Map<String, String> headers = super.getHeaders();
        headers.put("appkey", "eHVudG9uZw");
        headers.put("signature", EnvConfig.getSignature());
        return headers;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject root = new JSONObject();
        root.put("userStr", userStr);
        root.put("createSpace", createSpace);
        // The context ids are read from CurrentUser each time the body is built, so they follow
        // whichever user is current at send time.
        root.put("ctxUserId", CurrentUser.get().getUserId());
        root.put("ctxPersonId", CurrentUser.get().id);
        return root.toString();
    }

    @Override
    protected UnverifiedUserList parse(String result) throws JsonParseException2 {
        try {
            // The reply must be a top-level JSON array; anything else raises JSONException, which
            // is rethrown as JsonParseException2.
            JSONArray root = new JSONArray(result);
            return new UnverifiedUserList(root);
        } catch (JSONException e) {
            throw new JsonParseException2(e);
        }
    }
}
