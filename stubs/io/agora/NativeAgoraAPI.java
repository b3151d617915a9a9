// Stand-in for the Agora signaling and voice SDK (io.agora, the old AgoraAPI with RtcEngineEx 1.x):
// the native voice engine and the signaling service are not rebuilt here; the signaling callbacks.
package io.agora;

public class NativeAgoraAPI {
    public static class CallBack {
        public void onLoginSuccess(int uid, int fd) {
        }

        public void onLoginFailed(int ecode) {
        }

        public void onLogout(int ecode) {
        }

        public void onReconnecting(int nretry) {
        }

        public void onReconnected(int fd) {
        }

        public void onMessageSendSuccess(String messageID) {
        }

        public void onMessageSendError(String messageID, int ecode) {
        }

        public void onMessageChannelReceive(String channelID, String account, int uid, String msg) {
        }

        public void onLog(String txt) {
        }

        public void onChannelJoined(String channelID) {
        }

        public void onChannelJoinFailed(String channelID, int ecode) {
        }

        public void onChannelLeaved(String channelID, int ecode) {
        }

        public void onChannelAttrUpdated(String channelID, String name, String value, String type) {
        }

        public void onChannelUserList(String[] accounts, int[] uids) {
        }

        public void onChannelUserJoined(String account, int uid) {
        }

        public void onChannelUserLeaved(String account, int uid) {
        }
    }
}
