/*
 * Checks whether an account can be added as an external contact. The account is sent with the
 * stored open token and extra headers, and the reply body is ignored. getHeaders extends the base
 * headers, getPureJSON reads the token from AppPrefs each time it runs, and parse always yields
 * null.
 */
package com.galvonex.request;

import com.melvenix.android.util.UrlUtils;
import com.dornemex.store.prefs.AppPrefs;
import com.galvonex.config.EnvConfig;
import com.galvonex.networksdk.exception.JsonParseException2;
import com.galvonex.networksdk.transport.NetworkResponse2.RequestCallback;
import com.galvonex.networksdk.request.BaseRequest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ExtContactCanAddRequest extends BaseRequest<Void> {
    private String account;

    public ExtContactCanAddRequest(RequestCallback<Void> resp) {
        super(UrlUtils.getServerUrl("openaccess/extcontact/canadd"), resp);
    }

    @Override
    public Map<String, String> getHeaders() {
        // Writes into the map the base class returns, so base headers are kept and only appkey and
        // signature are set or replaced.
        Map<String, String> headers = super.getHeaders();
        // appkey is a fixed value. signature is fetched from EnvConfig each time the headers are
        // built.
        headers.put("appkey", "eHVudG9uZw");
        headers.put("signature", EnvConfig.getSignature());
        return headers;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject params = new JSONObject();
        params.put("account", account);
        // The token is read when the body is built, so a token changed after construction is still
        // picked up.
        params.put("token", AppPrefs.getInstance().getOpenToken());
        params.put("isNewVersion", true);
        return params.toString();
    }

    @Override
    protected Void parse(String result) throws JsonParseException2 {
        // With a Void result, only whether the call succeeded or failed matters.
        return null;
    }
}
