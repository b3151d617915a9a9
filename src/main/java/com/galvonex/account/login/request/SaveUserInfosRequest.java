/*
 * Saves the user's name, chosen functions, industry and scale by posting them as JSON to
 * saveUserInfos, with appkey and signature headers added to the parent's. The result type is Void,
 * and parse returns null whatever the reply contains, so no value is read from the response body.
 */
package com.galvonex.account.login.request;

import com.melvenix.android.util.UrlHelper;
import com.galvonex.config.EnvConfig;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SaveUserInfosRequest extends BaseRequest<Void> {
    private String userName;
    private String functions;
    private String industry;
    private String scale;

    public SaveUserInfosRequest(NetworkResponse2.RequestCallback<Void> callback) {
        super(UrlHelper.buildUrl("openaccess/newrest/saveUserInfos"), callback);
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> header = super.getHeaders();
        header.put("appkey", "YOUR_APP_KEY");
        header.put("signature", EnvConfig.getSignature());
        return header;
    }

    @Override
    public String getPureJSON() throws JSONException {
        // JSONObject.put drops keys whose value is null, so any setter left uncalled leaves its
        // key out of the body. functions is sent as a single string, exactly as given to
        // setFuncitons.
        JSONObject object = new JSONObject();
        object.put("userName", userName);
        object.put("functions", functions);
        object.put("industry", industry);
        object.put("scale", scale);

        return object.toString();
    }

    @Override
    protected Void parse(String s) throws JsonParseException2 {
        return null;
    }

    public void setFuncitons(String functions) {
        this.functions = functions;
    }

    public void setIndustry(String industry) {
        this.industry = industry;
    }

    public void setScale(String scale) {
        this.scale = scale;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
