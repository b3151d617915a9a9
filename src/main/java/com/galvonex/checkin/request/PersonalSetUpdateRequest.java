/*
 * Changes the user's automatic sign-in setting at the attendance personalSet endpoint and returns
 * the status from the reply. The caller sets automaticSignIn through its setter before sending,
 * and getParams sends it as the text true or false. parse reads data.automaticSignIn the same way
 * PersonalSetQueryRequest does, returning null when that object is missing.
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

public class PersonalSetUpdateRequest extends ApiRequest<AutoSignInStatus> {

    /**
     * Defaults to false, so sending without calling the setter posts "false".
     */
    private boolean automaticSignIn;

    public PersonalSetUpdateRequest(RequestCallback<AutoSignInStatus> callback) {
        // Same path as PersonalSetQueryRequest; only the first constructor argument differs (1
        // here, 0 there).
        super(1, UrlHelper.getFullUrl("snsapi/" + SessionConfig.getNetwork() + "/attendance/personalSet.json"), callback);
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("automaticSignIn", String.valueOf(automaticSignIn));

        return params;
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
                        autoSignInStatus = new AutoSignInStatus();
                        autoSignInStatus.setMsg(status.optString("msg"));
                        // A missing or non-numeric status falls back to 2, and a missing msg falls
                        // back to an empty string.
                        autoSignInStatus.setStatus(status.optInt("status", 2));
                    }
                }
            }

            return autoSignInStatus;
        } catch (Exception e) {
            // Wraps any exception, including malformed JSON, as JsonParseException2.
            throw new JsonParseException2(e);
        }
    }

    @Override
    protected boolean handleRawResultData() {
        return true;
    }

    public boolean isAutomaticSignIn() {
        return automaticSignIn;
    }

    public void setAutomaticSignIn(boolean automaticSignIn) {
        this.automaticSignIn = automaticSignIn;
    }
}
