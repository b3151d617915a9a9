// Stand-in for Tencent iLive/ILVLive/IMSDK (com.tencent.ilivesdk, com.tencent.livesdk, com.tencent TIM):
// the native video and IM engine is not rebuilt here; no room is ever entered; sending and pushing fail (ILiveConstants.NO_SERVICE).
package com.tencent.ilivesdk.core;

import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.ILiveConstants;
import com.tencent.ilivesdk.data.msg.ILiveTextMessage;
import com.tencent.ilivesdk.tools.quality.ILiveQualityData;

public class ILiveRoomManager {
    private static final ILiveRoomManager INSTANCE = new ILiveRoomManager();

    public static ILiveRoomManager getInstance() {
        return INSTANCE;
    }

    public boolean isEnterRoom() {
        return false;
    }

    public int getRoomId() {
        return 0;
    }

    public String getIMGroupId() {
        return null;
    }

    public ILiveQualityData getQualityData() {
        return null;
    }

    public int switchCamera(int cameraId) {
        return ILiveConstants.NO_SERVICE;
    }

    public int enableBeauty(float value) {
        return ILiveConstants.NO_SERVICE;
    }

    public int enableWhite(float value) {
        return ILiveConstants.NO_SERVICE;
    }

    public void startPushStream(ILivePushOption option, ILiveCallBack callBack) {
        ILiveConstants.fail(callBack);
    }

    public void stopPushStream(long channelId, ILiveCallBack callBack) {
        ILiveConstants.fail(callBack);
    }

    public void sendGroupMessage(ILiveTextMessage message, ILiveCallBack callBack) {
        ILiveConstants.fail(callBack);
    }

    public void sendC2COnlineMessage(String destId, ILiveTextMessage message, ILiveCallBack callBack) {
        ILiveConstants.fail(callBack);
    }
}
