/*
 * Sends a device location, together with the user and network ids stored in UserPrefs, to the sign
 * configuration endpoint and returns the reply as a JSONObject. Callers set the coordinates with
 * setParams, and getParams combines them with the ids when the parameters are built.
 */
package com.galvonex.checkin.request;

import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.util.UrlHelper;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.ApiRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SignConfigRequest extends ApiRequest<JSONObject> {
    /**
     * Both coordinates default to 0, so without setParams the request sends "0.0" for each.
     */
    private double mLon = 0;
    private double mLat = 0;

    public SignConfigRequest(NetworkResponse2.RequestCallback<JSONObject> listener) {
        super(1, UrlHelper.buildUrl("/attendance-signapi/config/inner/set/signConfig"), listener);
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> parameter = new HashMap<>();
        parameter.put("longitude", String.valueOf(mLon));
        parameter.put("latitude", String.valueOf(mLat));
        // The ids are read from UserPrefs each time getParams runs, not when the request is
        // constructed.
        parameter.put("userId", UserPrefs.getWbUserId());
        parameter.put("networkId", UserPrefs.getNetworkId());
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
     * Takes longitude first and latitude second, the opposite order to
     * AttendanceSetInfoRequest.setParams; swapping the arguments puts each value under the wrong
     * key.
     */
    public void setParams(double longitude, double latitude) {
        this.mLon = longitude;
        this.mLat = latitude;
    }
}
