/*
 * Reads the hasPop and openSwith flags from the reply's "data" object. Each flag is true only when
 * its value reads as the string "1". Value-based equals, hashCode and toString cover both flags.
 */
package com.dornemex.eas.eclite.message.openserver;

import android.util.Log;

import com.dornemex.eas.eclite.support.net.BaseResponse;

import org.json.JSONObject;

public class GetAutoUploadScreenShotResp extends BaseResponse {

    private boolean bHasPop = false;
    private boolean bOpenSwitch = false;

    @Override
    protected void decodeBody(JSONObject obj) throws Exception {
        // Logs the whole raw response at debug level, under a fixed tag, before decoding it.
        Log.d("GetUploadScreenShotResq", obj.toString());
        // getJSONObject throws on a missing or non-object "data", and the flags then keep their
        // false defaults.
        JSONObject jsonObj = obj.getJSONObject("data");
        if (jsonObj != null) {
            // optString yields "" for an absent key, so a missing value reads as false. A numeric
            // 1 becomes "1" and reads as true. The server key openSwith is used exactly as
            // spelled.
            bHasPop = jsonObj.optString("hasPop").equals("1") ? true : false;
            bOpenSwitch = jsonObj.optString("openSwith").equals("1") ? true : false;
        }
    }

    public boolean getHasPop() {
        return bHasPop;
    }

    public boolean getOpenSwitch() {
        return bOpenSwitch;
    }

    protected boolean canEqual(Object other) {
        return other instanceof GetAutoUploadScreenShotResp;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof GetAutoUploadScreenShotResp)) return false;
        GetAutoUploadScreenShotResp other = (GetAutoUploadScreenShotResp) o;
        // Asking the other object's canEqual keeps equality symmetric when a subclass narrows it.
        if (!other.canEqual((Object) this)) return false;
        if (this.getHasPop() != other.getHasPop()) {
            return false;
        }
        if (this.getOpenSwitch() != other.getOpenSwitch()) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        // A boolean hashes as 79 for true and 97 for false. Both true gives (1*59+79)*59+79 =
        // 8221, and both false gives 9301.
        result = result * PRIME + (this.getHasPop() ? 79 : 97);
        result = result * PRIME + (this.getOpenSwitch() ? 79 : 97);
        return result;
    }

    public String toString() {
        return "GetAutoUploadScreenShotResp(bHasPop=" + this.getHasPop() + ", bOpenSwitch=" + this.getOpenSwitch() + ")";
    }
}
