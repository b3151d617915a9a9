/*
 * Reads token and tokenSecret from the data object and also writes them into the static
 * LoginHelper fields wechatUnionId and wechatAccessToken, so decoding changes state that is shared
 * with login code.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.BaseResponse;
import com.galvonex.account.login.helper.LoginHelper;

import org.json.JSONObject;

public class TokenResponse extends BaseResponse {

    private String token;
    private String tokenSecret;

    @Override
    protected void decodeBody(JSONObject body) throws Exception {
        // The static fields are updated only when data is present and not JSON null.
        if (body.has("data") && !body.isNull("data")) {
            token = body.getJSONObject("data").optString("token");
            tokenSecret = body.getJSONObject("data").optString("tokenSecret");
            LoginHelper.wechatUnionId = token;
            LoginHelper.wechatAccessToken = tokenSecret;
        }
    }


}
