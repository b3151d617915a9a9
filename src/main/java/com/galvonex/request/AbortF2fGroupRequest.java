/*
 * Sends a request to abort a face-to-face group session. setParam must supply the session id
 * before sending, because getPureJSON reads the field only when it builds the body. parse ignores
 * the reply text and always returns a new, empty result object.
 */
package com.galvonex.request;

import com.melvenix.android.util.UrlHelper;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

import org.json.JSONException;
import org.json.JSONObject;

public class AbortF2fGroupRequest extends BaseRequest<AbortF2fGroupRequest.AbortF2fGroupResult> {
    private String sessionId;

    public AbortF2fGroupRequest(NetworkResponse2.RequestCallback<AbortF2fGroupResult> requestCallback) {
        super(UrlHelper.buildUrl("openapi/client/v1/groupassist/f2fgroup/abort"), requestCallback);
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject object = new JSONObject();
        // A null sessionId is not sent as JSON null: org.json's put removes the key for a null
        // value, so the body becomes {}.
        object.put("sessionId", this.sessionId);
        return object.toString();
    }

    @Override
    protected AbortF2fGroupResult parse(String se) throws JsonParseException2 {
        return new AbortF2fGroupResult();
    }

    public void setParam(String sessionId) {
        this.sessionId = sessionId;
    }

    public class AbortF2fGroupResult {
    }
}
