// Stand-in for the Agora signaling and voice SDK (io.agora, the old AgoraAPI with RtcEngineEx 1.x):
// the native voice engine and the signaling service are not rebuilt here; the engine's event handler.
package io.agora.rtc;

public abstract class IRtcEngineEventHandler {
    public static class AudioVolumeInfo {
        public int uid;
        public int volume;
    }

    public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
    }

    public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
    }

    public void onUserMuteAudio(int uid, boolean muted) {
    }
}
