/*
 * Sends a list of light app ids as a single comma-joined "appId" value to
 * "openaccess/lightapp/isOpenApp", with no header parameters.
 */
package com.dornemex.eas.eclite.message.openserver;

import java.util.List;

import org.json.JSONObject;

import com.dornemex.eas.eclite.support.net.BaseRequest;
import com.dornemex.eas.eclite.support.net.Header;

/**
 * Asks whether the light apps in appIds are open. appIds must be set before the body is built.
 */
public class IsOpenAppRequest extends BaseRequest {

    /**
     * Public and non-final, so any code can reassign these for the whole process.
     */
    public static String lightAppIdFirst = "10178";
    public static String lightAppIdSecond = "101091498";
    private List<String> appIds;

    public void setAppIds(List<String> appIds) {
        this.appIds = appIds;
    }

    @Override
    public Header[] getParams() {
        return new Header[0];
    }

    @Override
    public JSONObject getJsonBody()
            throws Exception {
        JSONObject object = new JSONObject();

        StringBuilder appIdStr = new StringBuilder();
        // Every id gets a trailing comma: ["a","b"] becomes "a,b," and an empty list gives "". A
        // null appIds fails here with a NullPointerException.
        for (String appId : appIds) {
            appIdStr.append(appId + ",");
        }

        object.put("appId", appIdStr);

        return object;
    }

    @Override
    public void init() {
        setTypeAndPath(3, "openaccess/lightapp/isOpenApp");
    }

    @Override
    public boolean isStreaming() {
        return true;
    }
}
