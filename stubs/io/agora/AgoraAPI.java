// Stand-in for the Agora signaling and voice SDK (io.agora, the old AgoraAPI with RtcEngineEx 1.x):
// the native voice engine and the signaling service are not rebuilt here. Logging in is accepted (the stand-in
// keeps no accounts); joining a channel fails (code NO_SERVICE), and so does sending a message. As the SDK does,
// login and join answer on the SDK's own thread, a moment later, never inside the call.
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
        final int id = uid != 0 ? uid : account == null ? 1 : (account.hashCode() & 0x7fffffff) | 1;
        later(new Runnable() {
            @Override
            public void run() {
                callBack.onLoginSuccess(id, 0);
            }
        });
    }

    public void logout() {
        callBack.onLogout(0);
    }

    public void channelJoin(final String channelID) {
        later(new Runnable() {
            @Override
            public void run() {
                callBack.onChannelJoinFailed(channelID, NO_SERVICE);
            }
        });
    }

    /** Runs the answer on a thread of the SDK's, as the service's reply would come. */
    private static void later(final Runnable answer) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    return;
                }
                answer.run();
            }
        }, "agora-signal");
        thread.setDaemon(true);
        thread.start();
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
