/*
 * Builds the login call that exchanges a doToken and its secret, together with client, device,
 * network and app identifiers, for a LoginResponse from the authbydotoken endpoint. Callers fill
 * the fields through the setters before sending, and getPureJSON reads them when the body is
 * built. BaseLoginRequest parses the reply and stores the session it carries.
 */
package com.galvonex.account.login.request;

import com.melvenix.android.util.UrlHelper;
import com.galvonex.config.EnvConfig;
import com.galvonex.networksdk.transport.NetworkResponse2;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthByDoTokenRequest extends BaseLoginRequest {
    //====入参声明
    //doToken与doTokenSecret
    private String token;
    private String tokenSecret;

    //客户端信息
    private String appClientId;
    private String deviceId;
    private String deviceType;
    private String version;

    private String osVersion;
    //网络ID
    private String networkId;
    //应用Id
    private String appId;

    public AuthByDoTokenRequest(NetworkResponse2.RequestCallback<LoginResponse> callback) {
        super(UrlHelper.buildUrl("/openaccess/newrest/authbydotoken"), callback);
    }

    /**
     * Adds the appkey and signature headers to the map returned by BaseLoginRequest. Headers the
     * parent supplies are kept, and these two replace any entries with the same names.
     */
    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> header = super.getHeaders();
        header.put("appkey", "YOUR_APP_KEY");
        header.put("signature", EnvConfig.getSignature());
        return header;
    }

    @Override
    public String getPureJSON() throws JSONException {
        // Every field is put without a check. JSONObject.put with a null value removes the key, so
        // a field whose setter was never called is left out of the body instead of being sent as
        // null. For example, with only setToken("t") called, the body is {"doToken":"t"}.
        JSONObject object = new JSONObject();
        //授权结果
        object.put("doToken", token);
        object.put("doTokenSecret", tokenSecret);

        //客户端信息
        object.put("appClientId", appClientId);
        object.put("deviceId", deviceId);
        object.put("deviceType", deviceType);
        object.put("version", version);
        object.put("osVersion", osVersion);
        object.put("networkId", networkId);
        object.put("appId", appId);

        return object.toString();
    }

    public void setAppClientId(String appClientId) {
        this.appClientId = appClientId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setNetworkId(String networkId) {
        this.networkId = networkId;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setTokenSecret(String tokenSecret) {
        this.tokenSecret = tokenSecret;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
