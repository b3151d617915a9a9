/*
 * Routes a tapped push message to the screen it points to. Multi-talk pushes go to the voice or
 * video call handlers; other pushes open a public-account chat, the to-do notice screen or a group
 * chat. lastHandledId keeps the same push id from being routed twice in a row.
 */
package com.melvenix.android.util;

import android.text.TextUtils;

import com.hqy.yzj.R;
import com.melvenix.android.config.SessionConfig;
import com.melvenix.android.dao.PersonDataHelper;
import com.melvenix.android.domain.PushMessage;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.model.Person;
import com.galvonex.meeting.audio.launcher.IncomingCallNotifier;
import com.galvonex.meeting.video.call.VideoCallNotifier;
import com.galvonex.ui.todonoticenew.TodoNoticeActivity;

public class NotificationRouter {
    /**
     * Id of the last routed push, shared across calls. It is updated before any filtering, so a
     * message that is later dropped still counts as handled.
     */
    private static String lastHandledId = "";

    public static void routeNotification(HomeMainFragmentActivity activity, PushMessage pushMessage) {
        int typeValue = Integer.MAX_VALUE;
        // A repeat is suppressed only when both ids are non-empty and equal.
        if (pushMessage != null && (TextUtils.isEmpty(lastHandledId) || TextUtils.isEmpty(pushMessage.id) || !lastHandledId.equals(pushMessage.id))) {
            lastHandledId = pushMessage.id;
            if (pushMessage.isMultiTalkMode()) {
                if (pushMessage.isVoiceCallMode()) {
                    IncomingCallNotifier.handlePush(pushMessage);
                } else if (pushMessage.isVideoCallMode()) {
                    VideoCallNotifier.onIncomingCall(pushMessage);
                }
            } else {
                if (pushMessage.type != null) {
                    // A non-numeric type makes parseInt throw NumberFormatException; a null type
                    // leaves MAX_VALUE, which never equals -1.
                    typeValue = Integer.parseInt(pushMessage.type);
                }
                // Type -1 messages from another network, or from another eid (checked below), are
                // dropped.
                if (typeValue == -1 && pushMessage.networkId != null && !pushMessage.networkId.equals(SessionConfig.getNetwork())) {
                    return;
                }
                // Type -1 messages whose content starts with the yzj_team string are ignored.
                if (typeValue != -1 || pushMessage.content == null || !pushMessage.content.startsWith(activity.getString(R.string.yzj_team))) {
                    if (typeValue == -1 && pushMessage.eid != null && !pushMessage.eid.equals(CurrentUser.get().open_eid)) {
                        return;
                    }
                    // Mode 2 opens a chat with publicId, named after the cached person or left
                    // with an empty name.
                    if (pushMessage.mode == 2) {
                        String name;
                        Person person = PersonDataHelper.getInstance().getByPersonId(pushMessage.publicId);
                        if (person != null) {
                            name = person.name;
                        } else {
                            name = "";
                        }
                        IntentHelper.createGroupAndOpen(activity, name, pushMessage.publicId);
                    } else if (TextUtils.equals(pushMessage.type, "1")) {
                        IntentHelper.startActivity2(activity, TodoNoticeActivity.class);
                    } else {
                        IntentHelper.openGroupChatById(activity, pushMessage.groupId);
                    }
                }
            }
        }
    }
}
