// Stand-in for the Agora signaling and voice SDK (io.agora, the old AgoraAPI with RtcEngineEx 1.x):
// the native voice engine and the signaling service are not rebuilt here; logging in and joining a channel fail (code NO_SERVICE) and sending a
// message fails, each told to the callback.
package io.agora;

import android.content.Context;

import io.agora.rtc.RtcEngineEx;

public class AgoraAPI {
    /** The failure code when the signaling service cannot be reached. */
    public static final int NO_SERVICE = 101;

    private final RtcEngineEx media;
    private NativeAgoraAPI.CallBack callBack = new NativeAgoraAPI.CallBack();

    private AgoraAPI(RtcEngineEx media) {
        this.media = media;
    }

    public static AgoraAPI getInstanceWithMedia(Context context, String appId, RtcEngineEx media) {
        return new AgoraAPI(media);
    }

    public void callbackSet(NativeAgoraAPI.CallBack callBack) {
        this.callBack = callBack == null ? new NativeAgoraAPI.CallBack() : callBack;
    }

    public RtcEngineEx getMedia() {
        return media;
    }

    public void login(String appId, String account, String token, int uid, String deviceId) {
        callBack.onLoginFailed(NO_SERVICE);
    }

    public void logout() {
        callBack.onLogout(0);
    }

    public void channelJoin(String channelID) {
        callBack.onChannelJoinFailed(channelID, NO_SERVICE);
    }

    public void channelLeave(String channelID) {
    }

    public void channelSetAttr(String channelID, String name, String value) {
    }

    public void channelDelAttr(String channelID, String name) {
    }

    public void messageChannelSend(String channelID, String msg, String msgID) {
        callBack.onMessageSendError(msgID, NO_SERVICE);
    }
}
