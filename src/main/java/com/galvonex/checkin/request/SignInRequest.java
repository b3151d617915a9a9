/*
 * Builds a sign-in call for the current user, sending location, Wi-Fi identifiers, optional photo
 * ids and token, and a config id, and returns the reply as a JSONObject. setParams fills all seven
 * fields at once, and getParams reads them along with the user and network ids from UserPrefs when
 * the parameters are built.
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

public class SignInRequest extends ApiRequest<JSONObject> {

    private double lat = 0;
    private double lng = 0;
    /**
     * The string fields default to empty, so a request sent without setParams still has ssid,
     * bssid and configId keys with empty values.
     */
    private String ssid = "";
    private String bssid = "";
    private String photoIds = "";
    private String token = "";
    private String configId = "";

    public SignInRequest(NetworkResponse2.RequestCallback<JSONObject> listener) {
        super(1, UrlHelper.buildUrl("/attendance-signapi/signservice/sign/signIn"), listener);
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> parameter = new HashMap<>();
        parameter.put("lat", String.valueOf(lat));
        parameter.put("lng", String.valueOf(lng));
        parameter.put("userId", UserPrefs.getWbUserId());
        parameter.put("networkId", UserPrefs.getNetworkId());
        parameter.put("ssid", ssid);
        parameter.put("bssid", bssid);
        // Only photoIds and token are left out when null or empty, since TextUtils.isEmpty treats
        // both cases the same way.
        if (!TextUtils.isEmpty(photoIds)) {
            parameter.put("photoIds", photoIds);
        }
        if (!TextUtils.isEmpty(token)) {
            parameter.put("token", token);
        }
        // configId is always included here, even when empty; SignOutRequest drops it when empty.
        parameter.put("configId", configId);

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
     * Argument order is lat, lng, ssid, bssid, photoIds, token, configId; the two Wi-Fi strings
     * come before the photo and token values.
     */
    public void setParams(double lat, double lng, String ssid, String bssid, String photoIds, String token, String configId) {
        this.lat = lat;
        this.lng = lng;
        this.ssid = ssid;
        this.bssid = bssid;
        this.photoIds = photoIds;
        this.token = token;
        this.configId = configId;
    }
}
