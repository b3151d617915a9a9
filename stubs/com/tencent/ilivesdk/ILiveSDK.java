// Stand-in for Tencent iLive/ILVLive/IMSDK (com.tencent.ilivesdk, com.tencent.livesdk, com.tencent TIM):
// the native video and IM engine is not rebuilt here; keeps the app id and account type.
package com.tencent.ilivesdk;

import android.content.Context;

import com.tencent.ilivesdk.adapter.CommonConstants;

public class ILiveSDK {
    private static final ILiveSDK INSTANCE = new ILiveSDK();
    private int appId;
    private int accountType;
    private CommonConstants.E_ChannelMode channelMode = CommonConstants.E_ChannelMode.E_ChannelIMSDK;

    public static ILiveSDK getInstance() {
        return INSTANCE;
    }

    public void initSdk(Context context, int appId, int accountType) {
        this.appId = appId;
        this.accountType = accountType;
    }

    public void setChannelMode(CommonConstants.E_ChannelMode mode) {
        channelMode = mode;
    }

    public int getAppId() {
        return appId;
    }
}
