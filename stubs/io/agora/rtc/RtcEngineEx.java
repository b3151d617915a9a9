// Stand-in for the Agora signaling and voice SDK (io.agora, the old AgoraAPI with RtcEngineEx 1.x):
// the native voice engine and the signaling service are not rebuilt here; the voice engine keeps its settings; there is no audio.
package io.agora.rtc;

import android.content.Context;

public class RtcEngineEx {
    private final IRtcEngineEventHandler handler;
    private boolean speakerphone;
    private boolean localAudioMuted;

    private RtcEngineEx(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    public static RtcEngineEx create(Context context, String appId, IRtcEngineEventHandler handler) {
        return new RtcEngineEx(handler);
    }

    public int enableAudioVolumeIndication(int interval, int smooth) {
        return 0;
    }

    public int setLogFile(String filePath) {
        return 0;
    }

    public int setEnableSpeakerphone(boolean enabled) {
        speakerphone = enabled;
        return 0;
    }

    public boolean isSpeakerphoneEnabled() {
        return speakerphone;
    }

    public int muteLocalAudioStream(boolean muted) {
        localAudioMuted = muted;
        return 0;
    }
}
