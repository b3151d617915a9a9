/*
 * Reports a corrected position as two coordinate sets, bd and gd, plus a Wi-Fi bssid. setParams
 * stores all seven values, and getParams packs each set into one field as longitude, latitude and
 * address joined by "|". The reply comes back as a JSONObject.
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

public class CorrectPositionRequest extends ApiRequest<JSONObject> {
    private double bdLng;
    private double bdLat;
    private String bdAddress;

    private double gdLng;
    private double gdLat;
    private String gdAddress;

    private String bssid;

    public CorrectPositionRequest(NetworkResponse2.RequestCallback<JSONObject> callback) {
        super(1, UrlHelper.buildUrl("snsapi/" + SessionConfig.getNetwork() + "/attendance/correctPosition.json"), callback);
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        // For example, bdLng 120.5, bdLat 30.25 and bdAddress "Gate 2" give "120.5|30.25|Gate 2";
        // a null address becomes the text "null", and unset coordinates read "0.0".
        params.put("bd", String.valueOf(bdLng) + "|" + String.valueOf(bdLat) + "|" + bdAddress);
        params.put("gd", String.valueOf(gdLng) + "|" + String.valueOf(gdLat) + "|" + gdAddress);
        // bssid is sent as given and is null when setParams was never called.
        params.put("bssid", bssid);
        return params;
    }

    @Override
    protected boolean handleRawResultData() {
        return true;
    }

    @Override
    protected JSONObject parse(String raw) throws JsonParseException2 {
        try {
            return new JSONObject(raw);
        } catch (JSONException e) {
            throw new JsonParseException2(e);
        }
    }


    /**
     * Each set takes longitude before latitude, the same order as the packed strings.
     */
    public void setParams(double bdLng, double bdLat, String bdAddress, double gdLng, double gdLat, String gdAddress, String bssid) {
        this.bdLng = bdLng;
        this.bdLat = bdLat;
        this.bdAddress = bdAddress;
        this.gdLng = gdLng;
        this.gdLat = gdLat;
        this.gdAddress = gdAddress;
        this.bssid = bssid;
    }
}
