package com.galvonex.meeting.video.call;

import android.os.Bundle;
import android.text.TextUtils;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.domain.PushMessage;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.galvonex.framework.router.RouteBuilder;
import com.galvonex.meeting.audio.control.AgoraManager;
import com.galvonex.meeting.video.bean.XVideoGroup;
import com.galvonex.meeting.video.control.RoomApi;
import com.galvonex.meeting.video.live.RoomController;

/**
 * Video counterpart of IncomingCallNotifier: a video-call push (yzjRoomId) loads the room and,
 * while it is running and was started by someone else, opens the incoming screen
 * (cloudhub://vvoip/video/incoming). Nothing rings while already in a room or a voice channel.
 */
public class VideoCallNotifier {

    public static void onIncomingCall(PushMessage pushMessage) {
        if (pushMessage == null || TextUtils.isEmpty(pushMessage.yzjRoomId) || pushMessage.muteRing) {
            return;
        }
        if (RoomController.getInstance().isJoined() || AgoraManager.getInstance().isChannelJoined()) {
            return;
        }
        new RoomApi().getRoom(pushMessage.yzjRoomId, new RoomApi.Callback<XVideoGroup>() {
            @Override
            public void onResult(boolean success, XVideoGroup room, int errorCode, String errorMsg) {
                if (success && room != null && XVideoGroup.STATUS_START == room.videoStatus
                        && !CurrentUser.get().isCurrentMe(room.creatorUid)) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("xvideogroup", room);
                    RouteBuilder.request(MelvenixApplication.getContext(), "cloudhub://vvoip/video/incoming")
                            .setBundle(bundle).go();
                }
            }
        });
    }
}
