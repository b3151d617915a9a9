/*
 * Builds the third-party login call, which sends its fields as JSON to authByThirdToken. These are
 * the authorization token and secret, client and device data, the third-party type and code, the
 * registration source, the bind-phone check flag and the network id. BaseLoginRequest parses the
 * reply into a LoginResponse and stores its session values. Callers set each value through its
 * setter before the request is sent, since getPureJSON reads the fields only when the body is
 * built.
 */
package com.galvonex.account.login.request;

import com.melvenix.android.util.UrlHelper;
import com.galvonex.config.EnvConfig;
import com.galvonex.networksdk.transport.NetworkResponse2;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthByThirdTokenRequest extends BaseLoginRequest {
    //====入参声明
    //授权结果
    private String token;
    private String tokenSecret;

    //客户端信息
    private String appClientId;
    private String deviceId;
    private String deviceType;
    private String version;

    //第三方类型
    private String thirdType;
    private String thirdCode;
    //注册来源
    private String regSource;
    private String regSourceType;
    private String checkBindPhone;
    //网络ID
    private String networkId;

    public AuthByThirdTokenRequest(NetworkResponse2.RequestCallback<LoginResponse> callback) {
        super(UrlHelper.buildUrl("/openaccess/newrest/authByThirdToken"), callback);
    }

    /**
     * Adds the appkey and signature headers on top of the parent's headers, replacing any entries
     * with the same names.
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
        // token and tokenSecret are sent under the doToken and doTokenSecret keys, the same key
        // names that AuthByDoTokenRequest uses. JSONObject.put drops a key whose value is null, so
        // unset fields are missing from the body rather than sent as null.
        JSONObject object = new JSONObject();
        //授权结果
        object.put("doToken", token);
        object.put("doTokenSecret", tokenSecret);

        //客户端信息
        object.put("appClientId", appClientId);
        object.put("deviceId", deviceId);
        object.put("deviceType", deviceType);
        object.put("version", version);

        //第三方类型
        object.put("thirdType", thirdType);
        object.put("thirdCode", thirdCode);
        object.put("regSource", regSource);
        object.put("checkBindPhone", checkBindPhone);
        //网络ID
        object.put("networkId", networkId);
        return object.toString();
    }

    public void setAppClientId(String appClientId) {
        this.appClientId = appClientId;
    }

    public void setCheckBindPhone(String checkBindPhone) {
        this.checkBindPhone = checkBindPhone;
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

    public void setRegSource(String regSource) {
        this.regSource = regSource;
    }

    public void setRegSourceType(String regSourceType) {
        this.regSourceType = regSourceType;
    }

    public void setThirdCode(String thirdCode) {
        this.thirdCode = thirdCode;
    }

    public void setThirdType(String thirdType) {
        this.thirdType = thirdType;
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
