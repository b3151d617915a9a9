/*
 * Holds a page of check-in records unpacked from a server envelope. The String constructor
 * requires success and a data object, throwing WeiboException otherwise. The JSONObject
 * constructor parses data when present and otherwise leaves the list empty. constructJson reads
 * the time stamp, turns each entry of the signs array into a Sign, keeps only those with a
 * non-empty featureName and sets count to the number kept.
 */
package com.galvonex.checkin.domain;

import com.melvenix.android.exception.WeiboException;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.request.IProguardKeeper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignList implements IProguardKeeper, Serializable {

    private static final long serialVersionUID = 1725634431264945193L;

    /**
     * Initialised empty, so count is 0 and iteration works even when nothing is parsed.
     */
    public List<Sign> signs = new ArrayList<>();

    public Date time;

    public int count;

    public SignList() {

    }

    public SignList(String json) throws WeiboException {
        try {
            JSONObject object = new JSONObject(json);
            if (object.optBoolean("success")) {
                if (object.optJSONObject("data") != null) {
                    constructJson(object.optJSONObject("data"));
                } else {
                    throw new WeiboException("json is " + json);
                }
            } else {
                String error = object.optString("errorMessage");
                int errorCode = object.optInt("errorCode");
                throw new WeiboException(error, errorCode);
            }
        } catch (JSONException e) {
            throw new WeiboException(e.getMessage() + ":" + json, e);
        }
    }

    /**
     * object must not be null. A failure response or missing data leaves signs empty, count 0 and
     * time null, with no exception.
     */
    public SignList(JSONObject object) {

        if (object.optBoolean("success")) {
            if (object.optJSONObject("data") != null) {
                constructJson(object.optJSONObject("data"));
            }
        } else {
            String error = object.optString("errorMessage");
            int errorCode = object.optInt("errorCode");
        }
    }

    private void constructJson(JSONObject object) {
        // A missing time key yields 0, giving a Date at the epoch.
        this.time = new Date(object.optLong("time"));
        JSONArray signJSONArray = object.optJSONArray("signs");
        if (signJSONArray != null && signJSONArray.length() > 0) {
            for (int i = 0; i < signJSONArray.length(); i++) {
                // Passing false makes Sign treat each element as a bare record rather than a
                // success/data envelope.
                Sign sign = new Sign(signJSONArray.optJSONObject(i), false);
                // Entries without a featureName are skipped and never reach signs.
                if (StringUtils2.isNotEmpty(sign.featureName)) {
                    signs.add(sign);
                }
            }
        }
        // count is the number of kept records, not the array length: five entries of which two
        // lack featureName give count 3.
        count = signs.size();
    }

}
