/*
 * Saves the current user's language on the server. The locale tag comes from LanguageManager and
 * the user id from CurrentUser, both read at the moment the parameters or JSON are built, so the
 * request holds no state of its own. The appkey and signature headers are added to the base
 * headers, and the reply is ignored.
 */
package com.galvonex.request;

import android.text.TextUtils;

import com.melvenix.android.util.UrlHelper;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.galvonex.config.EnvConfig;
import com.galvonex.language.LanguageManager;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SaveUserLanguageRequest extends BaseRequest<String> {
    public SaveUserLanguageRequest(NetworkResponse2.RequestCallback<String> callback) {
        super(UrlHelper.getOpenAccessUrl("openaccess/newrest/saveUserExtendOfUserLanguage"), callback);
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        headers.put("appkey", "eHVudG9uZw");
        headers.put("signature", EnvConfig.getSignature());
        return headers;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        // Unlike getPureJSON, these entries are added even when the values are empty.
        params.put("language", LanguageManager.getLocaleTag());
        params.put("userId", CurrentUser.get().getUserId());
        return params;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject jsonObj = new JSONObject();
        // Empty or null values are left out of the JSON. The locale tag and user id are each
        // looked up twice, once for the check and once for the value.
        if (!TextUtils.isEmpty(LanguageManager.getLocaleTag()))
            jsonObj.put("language", LanguageManager.getLocaleTag());
        if (!TextUtils.isEmpty(CurrentUser.get().getUserId()))
            jsonObj.put("userId", CurrentUser.get().getUserId());
        return jsonObj.toString();
    }

    @Override
    protected String parse(String response) throws JsonParseException2 {
        return null;
    }

}
