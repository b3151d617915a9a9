/*
 * Turns call push notices into an incoming-call screen. handlePush() forwards a pushed channel id
 * with state 1 to handleCallNotice(). That method compares the id with the stored channel, kept as
 * the channel id plus one status digit. For the same channel it posts a TypedItem(1, channelId) to
 * the main-thread bus when the state is 0 or muted. For a different channel it records the new
 * channel and calls fetchIncomingGroup(), which shows the incoming screen only when the user is in
 * no room or voice channel and did not create the call.
 */
package com.galvonex.meeting.audio.launcher;

import android.os.Bundle;
import android.text.TextUtils;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.domain.PushMessage;
import com.melvenix.android.prefs.AppSettings;
import com.melvenix.android.util.BusProvider;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.galvonex.framework.router.RouteBuilder;
import com.galvonex.meeting.audio.bean.XVoiceGroup;
import com.galvonex.meeting.audio.control.AgoraManager;
import com.galvonex.meeting.audio.request.MeetingChannelApi;
import com.galvonex.meeting.common.notification.MeetingNotifier;
import com.galvonex.meeting.common.roomlist.TypedItem;
import com.galvonex.meeting.video.live.RoomController;

public class IncomingCallNotifier {

    public static void handlePush(PushMessage pushMessage) {
        // Pushes without a channel id are ignored; pushes always arrive with state 1.
        if (!TextUtils.isEmpty(pushMessage.yzjChannelId)) {
            handleCallNotice(pushMessage.yzjChannelId, 1, pushMessage.muteRing);
        }
    }

    private static void showIncomingCall(XVoiceGroup xVoiceGroup) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("xcallgroup", xVoiceGroup);
        RouteBuilder.request(MelvenixApplication.getContext(),"cloudhub://vvoip/voice/incoming")
                .setBundle(bundle).go();
    }

    public static void handleCallNotice(String channelId, int state, boolean mute) {
        // Active meetings are notified on every notice, before any of the checks below.
        MeetingNotifier.notifyActiveMeetings();
        // 保存的值为频道ID加一位状态数字
        String voiceChannelId = AppSettings.getVoiceChannelId();
        String channel = "";
        try {
            if (!TextUtils.isEmpty(voiceChannelId)) {
                // Strips the trailing status digit, e.g. "abc1" gives "abc"; the parse only fails
                // on a non-digit, and the stripped channel is kept even then. With nothing stored,
                // channel stays empty.
                channel = voiceChannelId.substring(0, voiceChannelId.length() - 1);
                Integer.parseInt(voiceChannelId.substring(voiceChannelId.length() - 1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.equals(channel, channelId)) {
            // A repeated non-mute notice with a nonzero state for the already-stored channel does
            // nothing.
            if (state == 0 || mute) {
                BusProvider.getBus().postToMainThread(new TypedItem(1, channelId));
            }
        } else {
            // A different channel is recorded only for a nonzero state without mute, e.g. "abc"
            // with state 1 is stored as "abc1".
            if (state != 0 && !mute) {
                AppSettings.setVoiceChannelId(channelId + state);
                fetchIncomingGroup(channelId);
            }
        }
    }

    private static void fetchIncomingGroup(String channelId) {
        // The fetch is skipped while a room is joined, a voice channel is joined, or a voice group
        // is held.
        if (!RoomController.getInstance().isJoined()
                && !AgoraManager.getInstance().isChannelJoined()
                && AgoraManager.getInstance().getVoiceGroup() == null) {
            new MeetingChannelApi().fetchChannelInfo(channelId, new MeetingChannelApi.ChannelCallback<XVoiceGroup>() {
                @Override
                public void onResult(boolean isSuccess, XVoiceGroup data, int errorCode) {
                    // Only groups with status 1 that the current user did not create open the
                    // incoming screen; failures are dropped.
                    if (isSuccess && data != null && 1 == data.status) {
                        if (!CurrentUser.get().isCurrentMe(data.callCreator)) {
                            showIncomingCall(data);
                        }
                    }

                }
            });
        }

    }

}
