/*
 * Reports an attendance sign to the core attendance endpoint with coordinates, an auto-sign flag
 * and a bssid, and parses the "data" object of the reply into a Sign. Until setParams runs, both
 * coordinates are 0 and isAutoSign is true.
 */
package com.galvonex.checkin.request;

import com.melvenix.android.util.UrlHelper;
import com.galvonex.checkin.domain.Sign;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.ApiRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 上报考勤
 */
public class ReportSignRequest extends ApiRequest<Sign> {
    private double longitude = 0;
    private double latitude = 0;
    private boolean isAutoSign = true;
    private String mBssid;

    public ReportSignRequest(NetworkResponse2.RequestCallback<Sign> callback) {
        super(1, UrlHelper.buildUrl("/attendance-core/attendance/report"), callback);
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("longitude", String.valueOf(longitude));
        params.put("latitude", String.valueOf(latitude));
        params.put("isAutoSign", String.valueOf(isAutoSign));
        // mBssid has no default, so the map holds null for bssid when setParams was never called
        // or was given null.
        params.put("bssid", mBssid);
        return params;
    }

    @Override
    protected boolean handleRawResultData() {
        return true;
    }

    @Override
    protected Sign parse(String raw) throws JsonParseException2 {
        try {
            JSONObject resp = new JSONObject(raw);
            Sign localSign = null;
            if (resp != null) {
                // optJSONObject gives null when "data" is missing or is not an object; the result
                // is then null rather than an error, so callers must handle a null Sign.
                JSONObject jsonSign = resp.optJSONObject("data");
                if (jsonSign != null) {
                    localSign = new Sign(jsonSign, false);
                }
            }
            return localSign;
        } catch (Exception e) {
            throw new JsonParseException2(e);
        }
    }

    public void setParams(double lon, double lat, boolean autoSign, String bssid) {
        this.longitude = lon;
        this.latitude = lat;
        this.isAutoSign = autoSign;
        this.mBssid = bssid;
    }
}
