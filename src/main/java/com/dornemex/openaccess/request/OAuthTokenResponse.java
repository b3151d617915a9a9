/*
 * Decodes the OAuth token, token secret and user id from data. It also stores the token and secret
 * in UserPrefs as a side effect.
 */
package com.dornemex.openaccess.request;

import com.melvenix.android.prefs.UserPrefs;
import com.dornemex.eas.eclite.support.net.BaseResponse;

import org.json.JSONObject;

public class OAuthTokenResponse extends BaseResponse {

    public String userId;
    public String token;
    public String tokenSecret;

    @Override
    protected void decodeBody(JSONObject paramJSONObject) throws Exception {
        if(paramJSONObject.isNull("data")||paramJSONObject.optString("data").length()==0) return;
        JSONObject data = paramJSONObject.optJSONObject("data");
        if (data != null) {
            token = data.optString("oauth_token");
            tokenSecret = data.optString("oauth_token_secret");
            userId = data.optString("userId");
            // The token and secret are saved on every decode where data is an object. This happens
            // even when the keys are missing and optString yields "", replacing whatever was
            // stored before.
            UserPrefs.setCurrentMelvenixToken(token);
            UserPrefs.setCurrentMelvenixTokenSecret(tokenSecret);
        }
    }
}
