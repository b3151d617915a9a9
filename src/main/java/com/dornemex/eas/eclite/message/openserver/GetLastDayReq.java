/*
 * Signed request for the last day of a light app. The app id set through setAppId is the only body
 * field, sent in mode 2 to getLastDayByEidAndAppid. equals and hashCode depend on that id alone.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.SignedRequest;

import org.json.JSONObject;

public class GetLastDayReq extends SignedRequest {
    private String mAppId;
    
    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject json = new JSONObject();
        // With no app id set, put removes the key and the body is an empty object.
        json.put("appId",mAppId);
        return json;
    }

    @Override
    public void init() {
        setMode(2);
        setTypeAndPath(3,"openaccess/lightapp/getLastDayByEidAndAppid");
    }

    public void setAppId(String mAppId) {
        this.mAppId = mAppId;
    }

    protected boolean canEqual(Object other) {
        return other instanceof GetLastDayReq;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof GetLastDayReq)) return false;
        GetLastDayReq other = (GetLastDayReq) o;
        // The other object is also asked, so a subclass that overrides canEqual can decline
        // equality from both sides.
        if (!other.canEqual(this)) return false;
        String appId = this.mAppId;
        String otherAppId = other.mAppId;
        // Null matches only null; otherwise the strings are compared with equals.
        if (appId == null ? otherAppId != null : !appId.equals(otherAppId)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        String appId = this.mAppId;
        // A null id hashes to 1*59+43 = 102; otherwise the result is 59 plus the string's hash.
        result = result * PRIME + (appId == null ? 43 : appId.hashCode());
        return result;
    }

}
