/*
 * Asks whether Wi-Fi clock-in is available and reduces the reply to the integer under "type".
 */
package com.galvonex.checkin.request;

import com.melvenix.android.config.SessionConfig;
import com.melvenix.android.util.UrlHelper;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.ApiRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

import org.json.JSONObject;

public class WifiClockInAvailableRequest extends ApiRequest<Integer> {

    public WifiClockInAvailableRequest(NetworkResponse2.RequestCallback<Integer> callback) {
        super(0, UrlHelper.buildUrl("/snsapi/" + SessionConfig.getNetwork() + "/attendance/isWiFiClockInAvaliable.json"), callback);
    }

    @Override
    protected Integer parse(String raw) throws JsonParseException2 {
        try {
            JSONObject object = new JSONObject(raw);
            // optInt gives -1 when "type" is absent or cannot be converted to an int, and a
            // numeric string such as "2" yields 2.
            return object.optInt("type", -1);
        } catch (Exception e) {
            // Only a reply that is not a JSON object reaches here, and it is wrapped in
            // JsonParseException2.
            throw new JsonParseException2(e);
        }
    }
}
