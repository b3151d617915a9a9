/*
 * Posts an empty JSON body to the hasDesktopLogin endpoint with the fixed appkey and EnvConfig
 * signature headers. The reply is read as an object whose devices array Gson maps, through the Foo
 * wrapper, onto a list of ResultModel.
 */
package com.galvonex.request;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.melvenix.android.util.UrlHelper;
import com.galvonex.config.EnvConfig;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HasDesktopLoginRequest extends BaseRequest<List<HasDesktopLoginRequest.ResultModel>> {

    public HasDesktopLoginRequest(NetworkResponse2.RequestCallback<List<ResultModel>> callback) {
        super(UrlHelper.buildServiceUrl("openaccess/newrest/hasDesktopLogin"), callback);
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        headers.put("appkey", "eHVudG9uZw");
        headers.put("signature", EnvConfig.getSignature());
        return headers;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // No parameters are sent; the body is always {}.
        return jsonObject.toString();
    }

    @Override
    protected List<HasDesktopLoginRequest.ResultModel> parse(String s) throws JsonParseException2 {
        List<HasDesktopLoginRequest.ResultModel> result = null;
        try {
            Foo foo = new Gson().fromJson(s, Foo.class);
            if (foo != null) {
                result = foo.devices;
            }
        } catch (JsonSyntaxException e) {
            // Malformed JSON is only printed here and is not reported as a parse error, so the
            // callback receives null. An empty reply, or one without devices, also gives null, so
            // callers must handle a null list.
            e.printStackTrace();
        }
        return result;
    }

    public static class Foo implements IProguardKeeper{
        public List<ResultModel> devices;
    }

    public static class ResultModel implements IProguardKeeper{
        public String id;
        public String deviceName;
        public String clientName;
    }
}
