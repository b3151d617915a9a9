// Stand-in for Tencent iLive/ILVLive/IMSDK (com.tencent.ilivesdk, com.tencent.livesdk, com.tencent TIM):
// the native video and IM engine is not rebuilt here; creating or joining a room, changing role and sending fail
// (ILiveConstants.NO_SERVICE); quitting succeeds.
package com.tencent.livesdk;

import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.ILiveConstants;
import com.tencent.ilivesdk.view.AVRootView;

public class ILVLiveManager {
    private static final ILVLiveManager INSTANCE = new ILVLiveManager();
    private ILVLiveConfig config;
    private AVRootView videoView;

    public static ILVLiveManager getInstance() {
        return INSTANCE;
    }

    public int init(ILVLiveConfig config) {
        this.config = config;
        return 0;
    }

    public int createRoom(int roomId, ILVLiveRoomOption option, ILiveCallBack callBack) {
        ILiveConstants.fail(callBack);
        return ILiveConstants.NO_SERVICE;
    }

    public int joinRoom(int roomId, ILVLiveRoomOption option, ILiveCallBack callBack) {
        ILiveConstants.fail(callBack);
        return ILiveConstants.NO_SERVICE;
    }

    @SuppressWarnings("unchecked")
    public int quitRoom(ILiveCallBack callBack) {
        if (callBack != null) {
            callBack.onSuccess(null);
        }
        return 0;
    }

    public int upToVideoMember(String role, boolean openCamera, boolean openMic, ILiveCallBack callBack) {
        ILiveConstants.fail(callBack);
        return ILiveConstants.NO_SERVICE;
    }

    public int downToNorMember(String role, ILiveCallBack callBack) {
        ILiveConstants.fail(callBack);
        return ILiveConstants.NO_SERVICE;
    }

    public int sendCustomCmd(ILVCustomCmd cmd, ILiveCallBack callBack) {
        ILiveConstants.fail(callBack);
        return ILiveConstants.NO_SERVICE;
    }

    public void setAvVideoView(AVRootView view) {
        videoView = view;
    }

    public void onPause() {
    }

    public void onResume() {
    }
}
