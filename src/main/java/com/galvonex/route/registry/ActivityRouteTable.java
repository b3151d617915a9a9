/*
 * Holds the fixed list of url-to-Activity routes that ActivityRouter loads into its map. The list
 * is built on the first getRoutes call, and the same ArrayList is returned after that, so any
 * change made to it is seen by later readers. Two of its urls are the contact selectors that
 * CreateLiveAction requests through RouteBuilder.
 */
package com.galvonex.route.registry;

import com.melvenix.android.ui.activity.DredgeAppSelectRoleActivity;
import com.melvenix.android.ui.activity.NewMsgActivity;
import com.dornemex.eas.eclite.ui.AppDetailActivity;
import com.dornemex.eas.eclite.ui.FilePreviewActivity;
import com.galvonex.checkin.activity.MobileCheckInActivity;
import com.galvonex.contact.MobileContactSelectorActivity;
import com.galvonex.contact.personselected.PersonContactsSelectActivity;
import com.galvonex.contact.xtuserinfo.XTUserInfoFragmentNewActivity;
import com.galvonex.im.chat.ui.ChatActivity;
import com.galvonex.meeting.audio.ui.inComingCall.InComingCallActivity;
import com.galvonex.meeting.audio.ui.voiceMeeting.AgoraVoiceActivity;
import com.galvonex.meeting.video.ui.inComingLive.InComingLiveActivity;
import com.galvonex.search.home.SearchMainActivity;
import com.galvonex.search.ingroup.SearchInGroupActivity;
import com.galvonex.ui.activity.ChooseExistGroupActivity;
import com.galvonex.ui.activity.app.WorkTableActivity;

import java.util.ArrayList;

/**
 * Static routing table for activities.
 * <p>
 * You may add new routes here.
 * <p>
 */
public final class ActivityRouteTable {

    /**
     * Stays null until the first getRoutes call.
     */
    private static ArrayList<ActivityRouteEntry> routes;

    public static ArrayList<ActivityRouteEntry> getRoutes() {
        // The list is built only while the field is null. Every later call returns the same
        // instance with its sixteen entries.
        if (routes == null) {
            routes = new ArrayList<>();
            routes.add(new ActivityRouteEntry("cloudhub://signin", MobileCheckInActivity.class));
            routes.add(new ActivityRouteEntry("cloudhub://chat/activity", ChatActivity.class));
            routes.add(new ActivityRouteEntry("cloudhub://workTable", WorkTableActivity.class));
            routes.add(new ActivityRouteEntry("cloudhub://vvoip/voice/join", AgoraVoiceActivity.class));
            routes.add(new ActivityRouteEntry("cloudhub://vvoip/video/incoming", InComingLiveActivity.class));
            routes.add(new ActivityRouteEntry("cloudhub://vvoip/voice/incoming", InComingCallActivity.class));
            routes.add(new ActivityRouteEntry("cloudhub://person/select/data/back", PersonContactsSelectActivity.class));
            routes.add(new ActivityRouteEntry("cloudhub://dredgeApp/selectRole", DredgeAppSelectRoleActivity.class));
            routes.add(new ActivityRouteEntry("cloudhub://createGroup/chooseExist", ChooseExistGroupActivity.class));
            routes.add(new ActivityRouteEntry("cloudhub://mobile/select/data/back", MobileContactSelectorActivity.class));
            routes.add(new ActivityRouteEntry("cloudhub://search/main", SearchMainActivity.class));
            routes.add(new ActivityRouteEntry("cloudhub://search/ingroup", SearchInGroupActivity.class));
            routes.add(new ActivityRouteEntry("cloudhub://person/detail", XTUserInfoFragmentNewActivity.class));
            routes.add(new ActivityRouteEntry("cloudhub://app/detail", AppDetailActivity.class));
            routes.add(new ActivityRouteEntry("cloudhub://new/message", NewMsgActivity.class));
            routes.add(new ActivityRouteEntry("cloudhub://file/preview", FilePreviewActivity.class));
        }
        return routes;
    }

}
