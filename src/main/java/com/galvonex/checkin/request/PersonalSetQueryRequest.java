/*
 * Reads the user's automatic sign-in setting from the attendance personalSet endpoint, sending no
 * parameters. parse walks data.automaticSignIn and copies its msg and status into an
 * AutoSignInStatus. It returns null when either nested object is absent. PersonalSetUpdateRequest
 * writes to the same path and parses its reply the same way.
 */
package com.galvonex.checkin.request;

import com.melvenix.android.config.SessionConfig;
import com.melvenix.android.util.UrlHelper;
import com.galvonex.checkin.domain.AutoSignInStatus;
import com.galvonex.networksdk.transport.NetworkResponse2.RequestCallback;
import com.galvonex.networksdk.request.ApiRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PersonalSetQueryRequest extends ApiRequest<AutoSignInStatus> {

    public PersonalSetQueryRequest(RequestCallback<AutoSignInStatus> callback) {
        super(0, UrlHelper.getFullUrl("snsapi/" + SessionConfig.getNetwork() + "/attendance/personalSet.json"), callback);
    }

    @Override
    public Map<String, String> getParams() {
        // Returns an empty map, so no form fields are sent.
        return new HashMap<>();
    }

    @Override
    protected AutoSignInStatus parse(String raw) throws JsonParseException2 {
        try {
            JSONObject res = new JSONObject(raw);
            AutoSignInStatus autoSignInStatus = null;

            if (res != null) {
                JSONObject data = res.optJSONObject("data");
                if (data != null) {
                    JSONObject status = data.optJSONObject("automaticSignIn");
                    if (status != null) {
                        // Created only once the nested object exists, so a reply such as
                        // {"data":{}} returns null rather than an empty status.
                        autoSignInStatus = new AutoSignInStatus();
                        autoSignInStatus.setMsg(status.optString("msg"));
                        // status falls back to 2 when the key is absent or not numeric, and msg
                        // falls back to an empty string: {"msg":"ok"} yields msg "ok" and status
                        // 2.
                        autoSignInStatus.setStatus(status.optInt("status", 2));
                    }
                }
            }

            return autoSignInStatus;
        } catch (Exception e) {
            // Malformed JSON, or any other exception during the walk, surfaces as
            // JsonParseException2.
            throw new JsonParseException2(e);
        }
    }

    @Override
    protected boolean handleRawResultData() {
        return true;
    }
}
