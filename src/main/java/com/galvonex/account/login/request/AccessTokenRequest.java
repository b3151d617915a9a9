/*
 * Requests an OAuth access token by posting a username and password as form parameters to the
 * snsapi access_token endpoint, over https or http as ServerConfig.useHttps chooses. The caller
 * sets the public userName and passWord fields before the request runs, because getParams reads
 * them when it is called. parseNetworkResponse does all the reply handling itself. A non-200
 * status or an empty body becomes a ServerException with code -1. A body such as
 * "oauth_token=abc&oauth_token_secret=xyz" is split into an OAuthToken.
 */
package com.galvonex.account.login.request;

import android.text.TextUtils;

import com.hqy.yzj.R;
import com.melvenix.android.config.ServerConfig;
import com.melvenix.android.util.SystemUtils;
import com.galvonex.config.EnvConfig;
import com.galvonex.networksdk.transport.NetworkResponse;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.ApiRequest;
import com.galvonex.networksdk.exception.JsonParseException2;
import com.galvonex.networksdk.exception.ServerException;

import java.util.HashMap;
import java.util.Map;

public class AccessTokenRequest extends ApiRequest<AccessTokenRequest.OAuthToken> {

    public String userName;
    public String passWord;

    /**
     * The URL is built once, here, from ServerConfig, so a later change to useHttps or ip does not
     * reach a request that already exists.
     */
    public AccessTokenRequest(NetworkResponse2.RequestCallback<OAuthToken> callback) {

        // 1: POST
        super(1, ServerConfig.useHttps ? "https://" + ServerConfig.ip + "/snsapi/oauth/access_token" : "http://" + ServerConfig.ip + "/snsapi/oauth/access_token", callback);
    }

    @Override
    public Map<String, String> getParams() {

        // The map holds exactly four entries. A userName or passWord that was never set is stored
        // as a null value.
        Map<String, String> params = new HashMap<>(4);
        params.put("x_auth_username", userName);
        params.put("x_auth_password", passWord);
        params.put("x_auth_mode", "client_auth");
        params.put("source", EnvConfig.getSource());

        return params;

    }

    @Override
    protected OAuthToken parse(String s) throws JsonParseException2 {
        return null;
    }

    /**
     * Every exception lands in the catch below and becomes the same -1 error as an empty body.
     * This covers a charset failure and a body that parseTokenString cannot split.
     */
    @Override
    public NetworkResponse2<OAuthToken> parseNetworkResponse(NetworkResponse response) {

        NetworkResponse2<OAuthToken> result;

        OAuthToken token;

        try {

            if (response.getStatusCode() != 200) {
                result = NetworkResponse2.error(new ServerException(-1, SystemUtils.getString2(R.string.ext_271)));
            } else {

                String body = new String(response.getData(), "UTF-8");

                if (TextUtils.isEmpty(body)) {
                    result = NetworkResponse2.error(new ServerException(-1, SystemUtils.getString2(R.string.ext_270)));
                } else {
                    token = new OAuthToken();
                    token.parseTokenString(body);
                    result = NetworkResponse2.success(token);
                }
            }


        } catch (Exception ex) {

            result = NetworkResponse2.error(new ServerException(-1, SystemUtils.getString2(R.string.ext_270)));
        }


        return result;
    }

    public class OAuthToken {

        public String accessToken;

        public String tokenSecret;

        /**
         * The text before the first "&" is the token pair and the text after it is the secret
         * pair. From each pair it keeps the second "="-separated piece, trimmed. For example,
         * "a=abc &b=def" gives accessToken "abc" and tokenSecret "def". A string with no "&", or a
         * pair with no "=", throws an index exception, which parseNetworkResponse turns into an
         * error result.
         */
        public void parseTokenString(String tokenString) {

            String[] secArray = tokenString.split("&");
            String token = secArray[0];
            String secret = secArray[1];
            accessToken = token.split("=")[1].trim();
            tokenSecret = secret.split("=")[1].trim();
        }

    }
}
