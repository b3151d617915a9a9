/*
 * Sends a new classification name to the add-classify endpoint and turns the reply into an
 * AppClassify. The constructor fixes the URL and stores the name. getHeaders adds the fixed appkey
 * value and a signature from EnvConfig to the base headers. getPureJSON builds the body from the
 * name, and parse builds the result from the whole reply object.
 */
package com.galvonex.request;

import com.melvenix.android.util.UrlHelper;
import com.galvonex.config.EnvConfig;
import com.galvonex.domain.AppClassify;
import com.galvonex.networksdk.transport.NetworkResponse2.RequestCallback;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 增加分类
 */

public class ClassifyAddRequest extends BaseRequest<AppClassify> {
    /**
     * Read only in getPureJSON, so whatever the field holds when the body is built is what gets
     * sent.
     */
    public String classifyName;
    public ClassifyAddRequest(RequestCallback<AppClassify> requestCallback, String classifyName) {
        super(UrlHelper.getUrl("openapi/client/v1/groupassist/classify/addClassify"),requestCallback);
        this.classifyName =classifyName;
    }

    @Override
    public Map<String, String> getHeaders() {
        // The base headers are kept and only extended, so anything BaseRequest sets still goes out
        // with the two extra entries.
        Map<String, String> headers = super.getHeaders();
        headers.put("appkey", "eHVudG9uZw");
        headers.put("signature", EnvConfig.getSignature());
        return headers;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject jsonObject =new JSONObject();
        jsonObject.put("classifyName",classifyName);
        return jsonObject.toString();
    }

    @Override
    protected AppClassify parse(String json) throws JsonParseException2 {
            AppClassify appClassify= null;
            try {
                JSONObject obj =new JSONObject(json);
                appClassify = new AppClassify(obj);
            } catch (Exception e) {
                // Malformed JSON or an error thrown by the AppClassify constructor is wrapped as
                // JsonParseException2, so a normal return always carries a non-null AppClassify.
                throw new JsonParseException2(e);
            }
        return appClassify;
    }
}
