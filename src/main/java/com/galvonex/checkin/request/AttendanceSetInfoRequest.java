/*
 * Builds a request for attendance settings on the current session's network, sending a device
 * location and an access-point identifier and returning the reply as a JSONObject. Callers pick a
 * constructor, may call setParams before the request is sent, and getParams then copies the
 * coordinates and bssid into a fresh map.
 */
package com.galvonex.checkin.request;

import com.melvenix.android.config.SessionConfig;
import com.melvenix.android.util.UrlHelper;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.ApiRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceSetInfoRequest extends ApiRequest<JSONObject> {
    private double latitude;
    private double longitude;
    /**
     * Starts empty, so the one-argument constructor still sends a bssid key with an empty value.
     */
    private String bssid = "";

    public AttendanceSetInfoRequest(NetworkResponse2.RequestCallback<JSONObject> listener) {
        // The network segment is read from SessionConfig here, so the URL is fixed when the object
        // is built.
        super(0, UrlHelper.buildUrl("snsapi/" + SessionConfig.getNetwork() + "/attendance/attendance-set-info.json"), listener);
    }

    public AttendanceSetInfoRequest(String bssid, NetworkResponse2.RequestCallback<JSONObject> listener) {
        this(listener);
        this.bssid = bssid;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> parameter = new HashMap<>();
        // If setParams was never called, both coordinates are still 0.0 and go out as the string
        // "0.0".
        parameter.put("latitude", String.valueOf(latitude));
        parameter.put("longitude", String.valueOf(longitude));
        parameter.put("bssid", bssid);
        return parameter;
    }


    @Override
    protected JSONObject parse(String response) throws JsonParseException2 {
        try {
            return new JSONObject(response);
        } catch (JSONException e) {
            throw new JsonParseException2(e);
        }
    }

    public void setParams(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
