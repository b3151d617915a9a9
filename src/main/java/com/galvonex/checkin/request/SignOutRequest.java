/*
 * Builds a sign-out call for the current user, sending location, the user and network ids from
 * UserPrefs, and up to six optional strings, and returns the reply as a JSONObject. setParams sets
 * every field at once, and getParams adds each optional string only when it is non-empty.
 */
package com.galvonex.checkin.request;

import android.text.TextUtils;

import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.util.UrlHelper;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.ApiRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SignOutRequest extends ApiRequest<JSONObject> {

    /**
     * Every field has a default, so a request sent without setParams carries only lat, lng, userId
     * and networkId.
     */
    private double lat = 0;
    private double lng = 0;
    private String token = "";
    private String remark = "";
    private String photoIds = "";
    private String feature = "";
    private String featureDetail = "";
    private String configId = "";

    public SignOutRequest(NetworkResponse2.RequestCallback<JSONObject> listener) {
        super(1, UrlHelper.buildUrl("/attendance-signapi/signservice/sign/signOut"), listener);
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> parameter = new HashMap<>();
        // Coordinates and ids are always sent; each remaining key is skipped when its value is
        // null or empty.
        parameter.put("lat", String.valueOf(lat));
        parameter.put("lng", String.valueOf(lng));
        parameter.put("userId", UserPrefs.getWbUserId());
        parameter.put("networkId", UserPrefs.getNetworkId());
        if (!TextUtils.isEmpty(photoIds)) {
            parameter.put("photoIds", photoIds);
        }
        if (!TextUtils.isEmpty(feature)) {
            parameter.put("feature", feature);
        }
        if (!TextUtils.isEmpty(featureDetail)) {
            parameter.put("featureDetail", featureDetail);
        }
        if (!TextUtils.isEmpty(token)) {
            parameter.put("token", token);
        }

        if (!TextUtils.isEmpty(remark)) {
            parameter.put("remark", remark);
        }

        // Unlike SignInRequest, configId is left out when it is empty.
        if (!TextUtils.isEmpty(configId)) {
            parameter.put("configId", configId);
        }
        return parameter;
    }

    @Override
    protected boolean handleRawResultData() {
        return true;
    }

    @Override
    protected JSONObject parse(String response) throws JsonParseException2 {
        try {
            return new JSONObject(response);
        } catch (JSONException e) {
            throw new JsonParseException2(e);
        }
    }

    /**
     * The argument order (photoIds, feature, featureDetail, remark, token, configId) differs from
     * the field order, so match arguments by name and not by position.
     */
    public void setParams(double lat, double lng, String photoIds, String feature, String featureDetail, String remark, String token, String configId) {
        this.lat = lat;
        this.lng = lng;
        this.token = token;
        this.remark = remark;
        this.photoIds = photoIds;
        this.feature = feature;
        this.configId = configId;
        this.featureDetail = featureDetail;
    }
}
