/*
 * Verifies the user's credentials with a GET to the snsapi verify_credentials endpoint, sending
 * the query parameters set through setParams. parseNetworkResponse handles the reply itself. A 200
 * body is returned as a JSONObject. Any other status, or a body that is not valid JSON, becomes a
 * ServerException with code -1.
 */
package com.galvonex.account.login.request;

import com.melvenix.android.util.UrlHelper;
import com.galvonex.networksdk.transport.NetworkResponse;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.exception.JsonParseException2;
import com.galvonex.networksdk.exception.ServerException;
import com.melvenix.android.util.SystemUtils;
import com.galvonex.networksdk.request.ApiRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 请求校验用户登录名和密码
 */

public class VerifyCredentialsRequest extends ApiRequest<JSONObject> {

    private Map<String, String> mParams;

    public VerifyCredentialsRequest(NetworkResponse2.RequestCallback<JSONObject> callback) {
        // 0: GET
        super(0, UrlHelper.buildSnsUrl("snsapi/account/verify_credentials.json"), callback);
    }

    @Override
    public Map<String, String> getParams() {

        // Returns an empty map when setParams was never called or was given null. Otherwise it
        // returns the caller's own map, so later changes to that map reach this request.
        return mParams == null ? new HashMap<String, String>() : mParams;
    }

    @Override
    protected JSONObject parse(String s) throws JsonParseException2 {
        return null;
    }

    @Override
    public NetworkResponse2<JSONObject> parseNetworkResponse(NetworkResponse response) {
        NetworkResponse2<JSONObject> result;
        JSONObject json;

        try {

            // A non-200 status and a parse failure report different message strings under the same
            // -1 code.
            if (response.getStatusCode() != 200) {
                result = NetworkResponse2.error(new ServerException(-1
                        , SystemUtils.getString2(com.hqy.yzj.R.string.ext_271)));

            } else {
                // An empty body gets no separate branch here. new JSONObject("") throws, and the
                // catch reports the parse-failure message.
                String body = new String(response.getData(), "UTF-8");

                json = new JSONObject(body);
                result = NetworkResponse2.success(json);

            }

        } catch (Exception ex) {

            result = NetworkResponse2.error(new ServerException(-1
                    , SystemUtils.getString2(com.hqy.yzj.R.string.ext_270)));

        }

        return result;
    }

    public void setParams(Map<String, String> params) {
        mParams = params;
    }
}
