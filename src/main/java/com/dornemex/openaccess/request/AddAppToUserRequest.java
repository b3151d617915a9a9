/*
 * Builds a request that adds apps to the current user's desktop. It sends the user id, this
 * device's id and the appIds string supplied by the caller.
 */
package com.dornemex.openaccess.request;

import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.support.net.BaseRequest;
import com.dornemex.eas.eclite.support.net.Header;
import com.galvonex.utils.DeviceInfo2;

/**
 * app 加入用户桌面request
 */
public class AddAppToUserRequest extends BaseRequest {

    private String appIds;

    /**
     * personId and deviceId are looked up when getParams runs, not when the request is created.
     * They therefore reflect the user and device at the moment the parameters are built.
     */
    @Override
    public Header[] getParams() {
        return Header.withHeader("personId", CurrentUser.get().id).
                withHeader("deviceId", DeviceInfo2.getInstance().getDeviceId()).
                withHeader("appIds", getAppIds()).toArray();
    }

    @Override
    public void init() {
        setTypeAndPath(2, "/addAppToUser.action");
    }

    public String getAppIds() {
        return appIds;
    }

    public void setAppIds(String appIds) {
        this.appIds = appIds;
    }
}
