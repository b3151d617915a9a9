/*
 * Handles the mCloudParam push by saving its lastUpdateTime through ServiceHelper when no time is
 * stored locally, or when the pushed time sorts after the stored one.
 */
package com.galvonex.im.client.handler;

import android.support.annotation.NonNull;

import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.service.ServiceHelper;
import com.melvenix.android.util.ListUtils;
import com.galvonex.im.client.PushCmdHandler;

import org.json.JSONObject;

public class CloudParamHandler extends PushCmdHandler {
    @Override
    protected void handle(JSONObject jsonObject) {
        String lastUpdateTime = jsonObject.optString("lastUpdateTime");
        String mcloudParamTime = UserPrefs.getMCloudParamLastUpdateTime();
        // Both times are compared as strings, so the order matches time order only when both share
        // one fixed-width format; a missing pushed time becomes an empty string, which never sorts
        // after a stored value.
        if(ListUtils.isEmpty(mcloudParamTime)){
            ServiceHelper.getInstance().saveMCloudTime(lastUpdateTime);
        } else if(lastUpdateTime.compareTo(mcloudParamTime) > 0){
            ServiceHelper.getInstance().saveMCloudTime(lastUpdateTime);
        }
    }

    @NonNull
    @Override
    public String getCmd() {
        return "mCloudParam";
    }
}
