/*
 * Requests the details of one app by its id and returns them as a single PortalModel. The id is
 * fixed at construction and is the only field sent, and the reply object is passed whole to
 * PortalModel.parse.
 */
package com.galvonex.lightapp;

import com.melvenix.android.util.UrlHelper;
import com.dornemex.eas.eclite.model.PortalModel;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 请求轻应用信息
 */

public class LightInfoRequest extends BaseRequest<PortalModel> {
    private String appId;

    /**
     * @param appId 应用id
     * @param requestCallback 回调
     */
    public LightInfoRequest(String appId, NetworkResponse2.RequestCallback<PortalModel> requestCallback) {
        super(UrlHelper.buildUrl("/openaccess/lightapp/getLightInfo"), requestCallback);
        this.appId = appId;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject object = new JSONObject();
        // A null appId is left out by put, which sends {}.
        object.put("appId",appId);
        return object.toString();
    }

    @Override
    protected PortalModel parse(String json) throws JsonParseException2 {
        try {
            // The reply must be a JSON object. An array or malformed text throws and is wrapped as
            // JsonParseException2, and so is any exception from PortalModel.parse.
            return PortalModel.parse(new JSONObject(json));
        } catch (Exception e) {
            throw new JsonParseException2(e);
        }

    }
}
