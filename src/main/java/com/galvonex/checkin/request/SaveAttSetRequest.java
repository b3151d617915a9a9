/*
 * Saves an attendance set for the current session's network from three caller-supplied strings and
 * a section count, returning the reply as a JSONObject. Callers must call setParams before the
 * request is sent, because getParams only reads the fields that setParams sets.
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

public class SaveAttSetRequest extends ApiRequest<JSONObject> {

    /**
     * The string fields start as null, so without setParams three keys map to null and
     * clockInSectionTimes goes out as "0".
     */
    private String positions;
    private String attendanceTimes;
    private String sourceAttSetsStr;
    private int clockInSectionTimes;

    public SaveAttSetRequest(NetworkResponse2.RequestCallback<JSONObject> listener) {
        super(1, UrlHelper.buildUrl("snsapi/" + SessionConfig.getNetwork() + "/attendance/saveAttSet.json"), listener);
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> parameter = new HashMap<>();
        parameter.put("positions", positions);
        parameter.put("attendanceTimes", attendanceTimes);
        parameter.put("sourceAttSetsStr", sourceAttSetsStr);
        // The int is turned into its decimal text; for example, 3 is sent as "3".
        parameter.put("clockInSectionTimes", String.valueOf(clockInSectionTimes));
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
     * Replaces all four values at once; there is no setter that changes just one of them.
     */
    public void setParams(String positions, String attendanceTimes, String sourceAttSetsStr, int clockInSectionTimes) {
        this.positions = positions;
        this.attendanceTimes = attendanceTimes;
        this.sourceAttSetsStr = sourceAttSetsStr;
        this.clockInSectionTimes = clockInSectionTimes;
    }
}
