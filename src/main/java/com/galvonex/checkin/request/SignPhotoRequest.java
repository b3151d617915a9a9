/*
 * Builds a photo sign call with the current user and network ids from UserPrefs plus a type,
 * optional photo ids, token, feature and config id, and an optional clock time, returning the
 * reply as a JSONObject. No coordinates are sent. setParams sets all six values at once, and
 * getParams leaves out any optional value that is empty or zero.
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

public class SignPhotoRequest extends ApiRequest<JSONObject> {

    private String token = "";
    /**
     * Defaults to 2 and is sent on every request, so a request sent without setParams still
     * carries type=2.
     */
    private int type = 2;
    private String feature = "";
    private String photoIds = "";
    private String configId = "";
    /**
     * Zero means no clock time and keeps the key out of the request.
     */
    private long clockTime =0;

    public SignPhotoRequest(NetworkResponse2.RequestCallback<JSONObject> listener) {
        super(1, UrlHelper.buildUrl("/attendance-signapi/signservice/sign/signPhoto"), listener);
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> parameter = new HashMap<>();
        parameter.put("userId", UserPrefs.getWbUserId());
        parameter.put("networkId", UserPrefs.getNetworkId());
        if (!TextUtils.isEmpty(photoIds)) {
            parameter.put("photoIds", photoIds);
        }
        if (!TextUtils.isEmpty(token)) {
            parameter.put("token", token);
        }
        parameter.put("type", String.valueOf(type));
        if (!TextUtils.isEmpty(feature)) {
            parameter.put("feature", feature);
        }
        if (!TextUtils.isEmpty(configId)) {
            parameter.put("configId", configId);
        }
        // Any nonzero value is sent as decimal text, including negative values; 0 is always
        // omitted.
        if (clockTime != 0) {
            parameter.put("clockTime", String.valueOf(clockTime));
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
     * Argument order is photoIds, token, type, feature, configId, clockTime; passing 0 for
     * clockTime leaves it out of the request.
     */
    public void setParams(String photoIds, String token, int type, String feature, String configId, long clockTime) {
        this.type = type;
        this.feature = feature;
        this.photoIds = photoIds;
        this.token = token;
        this.configId = configId;
        this.clockTime = clockTime;
    }
}
