/*
 * Builds the AudioMessage objects the manager sends on the channel, and makes the heartbeat
 * request and the signaling login token. Builders set only the content type, sender and share
 * fields. sendHeartbeat runs asynchronously through RequestManager, and its callback can end the
 * meeting with AgoraManager.forceQuit.
 */
package com.galvonex.meeting.audio.control;

import com.melvenix.android.util.Md5Util;
import com.melvenix.android.util.StringUtils3;
import com.melvenix.android.util.UrlHelper;
import com.galvonex.meeting.audio.bean.XVoiceGroup;
import com.galvonex.meeting.audio.signal.AudioMessage;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.request.ChannelSessionRequest;

public class MeetingRequests {

    protected static AudioMessage buildFileShare(String account, String accessCode, String password) {
        AudioMessage message = new AudioMessage();
        message.setContent("fileShare");
        message.setCreateBy(account);
        message.setAccessCode(accessCode);
        // The password goes in the serverHost field; handleChannelMessage later reads it back with
        // getServerHost.
        message.setServerHost(password);
        return message;
    }

    protected static AudioMessage buildFileShareFinished(String account, StringUtils3.ShareplayInfo info) {
        AudioMessage message = new AudioMessage();
        message.setContent("fileShareFinished");
        if (info != null) {
            message.setAccessCode(info.code);
            message.setServerHost(info.password);
        }
        message.setCreateBy(account);
        return message;
    }
    //发送心跳
    protected static void sendHeartbeat(String channelId) {
        ChannelSessionRequest request = new ChannelSessionRequest(
                UrlHelper.getDefaultUrl("openapi/client/v1/meeting/api/mobile/v2/hearbeat.json"),
                new NetworkResponse2.RequestCallback() {
                    @Override
                    protected void onSuccess(Object o) {
                        XVoiceGroup group = (XVoiceGroup) o;
                        // A returned group with status 0 makes the client leave the channel and
                        // post a quit through forceQuit.
                        handleGroup(group);
                    }

                    protected void handleGroup(XVoiceGroup group) {
                        if (group != null && group.status == 0) {
                            AgoraManager.getInstance().forceQuit();
                        }
                    }

                    @Override
                    protected void onError(NetworkException e) {
                        e.printStackTrace();
                    }
                });
        request.addParam("channelId", channelId);
        // The uid is omitted while it is 0, that is, before a signaling login has succeeded.
        if (AgoraManager.getInstance().getUid() != 0) {
            request.addParam("uid", AgoraManager.getInstance().getUid());
        }
        RequestManager.getInstance().executeAsync(request);
    }
    //创建token
    protected static String createToken(String account) {
        // Expiry is the current time in seconds plus 604800 (seven days); for example, a time of
        // 1000000 s gives 1604800.
        long ts = System.currentTimeMillis() / 1000 + 24 * 3600 * 7;
        String token = "YOUR_AGORA_APP_ID";
        String sig = Md5Util.md5(account + token + "YOUR_AGORA_APP_CERTIFICATE" + ts);
        // The format is "1:", then the app id, the expiry and an MD5 signature computed over
        // account, app id, the second constant and expiry.
        return "1:" + token + ":" + ts + ":" + sig;
    }
    //构建退出消息
    protected static AudioMessage buildQuit(String account) {
        AudioMessage message = new AudioMessage();
        message.setContent("quit");
        // Pass the meeting creator; receivers act on a quit only when isQuitBy matches their
        // current creator.
        message.setCreateBy(account);
        return message;
    }

}
