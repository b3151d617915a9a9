/*
 * Builds a request that removes apps from the current user's desktop. It sends the user id, this
 * device's id and the appIds string supplied by the caller.
 */
package com.dornemex.openaccess.request;

import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.support.net.BaseRequest;
import com.dornemex.eas.eclite.support.net.Header;
import com.galvonex.utils.DeviceInfo2;

/**
 * 删除用户桌面应用 request
 */
public class DelAppFromUserRequest extends BaseRequest {

    private String appIds;

    /**
     * personId and deviceId are looked up when getParams runs, not when the request is created.
     * They therefore match the user and device at that moment.
     */
    @Override
    public Header[] getParams() {
        return Header.withHeader("personId", CurrentUser.get().id).
                withHeader("deviceId", DeviceInfo2.getInstance().getDeviceId()).
                withHeader("appIds", getAppIds()).toArray();
    }

    @Override
    public void init() {
        setTypeAndPath(2, "/delAppFromUser.action");
    }

    public String getAppIds() {
        return appIds;
    }

    public void setAppIds(String appIds) {
        this.appIds = appIds;
    }
}
