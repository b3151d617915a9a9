/*
 * Builds the parameters for a device-token registration request sent to the
 * /registerAndroidDeviceToken.action path; callers fill the fields through the setters before
 * getParams is called.
 */
package com.galvonex.account;

import com.melvenix.android.prefs.UserPrefs;
import com.dornemex.eas.eclite.support.net.BaseRequest;
import com.dornemex.eas.eclite.support.net.Header;

public class DeviceTokenRegisterRequest extends BaseRequest{

    private String openToken;
    private String appClientId;
    private String deviceId;
    /**
     * Starts empty, so a token that was never set is sent as "" rather than null.
     */
    private String deviceToken = "";
    private String phoneModel;
    private String deviceTokenType;

    /**
     * Notification settings are read from UserPrefs each time this runs and turned into "true" or
     * "false" text; deviceTokenVer is always sent as the integer 1.
     */
    @Override
    public Header[] getParams() {
        return Header.withHeader("openToken", openToken)
                .withHeader("appClientId", appClientId)
                .withHeader("deviceId", deviceId)
                .withHeader("deviceToken", deviceToken)
                .addInt("deviceTokenVer",1)
                .withHeader("phoneModel", phoneModel)
                .withHeader("isPassThrough",getPassThroughFlag())
                .withHeader("deviceTokenType",deviceTokenType)
                .withHeader("isForegroundNotice", "" + UserPrefs.isNotifyVoice())
                .withHeader("isForegroundVibrate", "" + UserPrefs.isNotifyVibration())
                .toArray();
    }

    @Override
    public void init() {
        setTypeAndPath(1, "/registerAndroidDeviceToken.action");

    }

    public DeviceTokenRegisterRequest()
    {

    }
    /**
     * Returns "false" only when phoneModel is exactly "miui"; any other value, null included,
     * gives "true".
     */
    public String getPassThroughFlag()
    {
        return ("miui").equals(phoneModel) ? "false" : "true";
    }
    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }
    public void setPhoneModel(String phoneModel) {
        this.phoneModel = phoneModel;
    }

    public void setDeviceTokenType(String deviceTokenType) {
        this.deviceTokenType = deviceTokenType;
    }
    public void setAppClientId(String appClientId) {
        this.appClientId = appClientId;
    }
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setOpenToken(String openToken) {
        this.openToken = openToken;
    }

}
