/*
 * Queries the attendance networkSet endpoint and returns its showWifiAttSetGroup flag. The URL
 * comes from initUrl. parse treats a blank body as false, reads the flag from the JSON object, and
 * logs and rethrows any parse failure.
 */
package com.galvonex.checkin.request;

import com.melvenix.android.config.SessionConfig;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.UrlHelper;
import com.galvonex.networksdk.transport.NetworkResponse2.RequestCallback;
import com.galvonex.networksdk.request.ApiRequest;
import com.galvonex.networksdk.exception.JsonParseException2;
import com.galvonex.utils.Logger;

import org.json.JSONObject;

public class NetworkSetRequest extends ApiRequest<Boolean> {

    public NetworkSetRequest(RequestCallback<Boolean> callback) {
        // No URL is passed here; initUrl builds it from the session network.
        super(0, callback);
    }

    @Override
    protected String initUrl() {
        return UrlHelper.getFullUrl("snsapi/" + SessionConfig.getNetwork() + "/attendance/networkSet.json");
    }

    @Override
    protected Boolean parse(String raw) throws JsonParseException2 {
        Boolean result = false;
        // A blank body is logged and yields false rather than an error.
        if (StringUtils2.isBlank(raw)) {
            Logger.info("checkin", "Attendance NetworkSet Request : result is StickBlank");
            result = false;
        } else {
            try {
                JSONObject stickObj = new JSONObject(raw);
                if (stickObj != null) {
                    stickObj.optJSONArray("data");
                    // optBoolean returns false when the key is missing and also accepts the
                    // strings "true" and "false", so {"showWifiAttSetGroup":"true"} gives true.
                    result = stickObj.optBoolean("showWifiAttSetGroup");
                }

            } catch (Exception e) {
                Logger.info("checkin", "Attendance NetworkSet Request Exception:" + e.toString());
                // Malformed JSON is logged with its message and surfaced as JsonParseException2.
                throw new JsonParseException2(e);
            }
        }
        return result;
    }

}
