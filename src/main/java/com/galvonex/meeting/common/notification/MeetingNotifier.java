/*
 * Builds the meeting notice bar. On an io thread it synchronously fetches video rooms and then
 * voice rooms, pairs each with its creator's cached Person in a RoomItem, and posts a
 * RoomListSection on the bus from the main thread. The section carries a bit mask of the meeting
 * types present, summary text, and a click handler. The handler joins a single room directly or
 * opens RoomListActivity for several. lastRoomId remembers the room joined from the bar, so
 * clearNotification empties the bar only for that room.
 */
package com.galvonex.meeting.common.notification;

import android.app.Activity;
import android.text.TextUtils;

import com.hqy.yzj.R;
import com.melvenix.android.util.TrackUtils;
import com.melvenix.android.util.UrlHelper;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.ui.filemodel.BaseItem;
import com.melvenix.android.ui.filemodel.RoomItem;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.galvonex.meeting.audio.bean.XVoiceGroup;
import com.galvonex.meeting.audio.control.AgoraManager;
import com.galvonex.meeting.audio.launcher.VoiceCallLauncher;
import com.galvonex.meeting.common.roomlist.RoomListSection;
import com.galvonex.meeting.common.ui.RoomListActivity;
import com.galvonex.meeting.video.bean.XVideoGroup;
import com.galvonex.meeting.video.launcher.VideoRoomLauncher;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.request.VoiceChannelListRequest;
import com.galvonex.request.VideoRoomListRequest;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class MeetingNotifier {

    /**
     * Set only when a single room is joined from the bar; it is cleared by every clearNotification
     * call.
     */
    private static String lastRoomId;

    public static void notifyActiveMeetings() {
        Observable.create(new ObservableOnSubscribe<ArrayList<BaseItem>>() {
            @Override
            public void subscribe(ObservableEmitter<ArrayList<BaseItem>> emitter) throws Exception {
                try {
                    ArrayList<BaseItem> activities = new ArrayList<>();
                    //视频会议
                    ArrayList<XVideoGroup> videoRooms = fetchVideoRooms();
                    if (null != videoRooms && !videoRooms.isEmpty()) {
                        for (XVideoGroup videoRoom : videoRooms) {
                            // Each room is stamped with the fetch time before it is wrapped.
                            videoRoom.currentTime = System.currentTimeMillis();
                            Person person = ContactHelper.getCachedUser(videoRoom.creatorUid);
                            activities.add(new RoomItem(videoRoom, person));
                        }
                    }
                    //语音会议
                    ArrayList<XVoiceGroup> voiceRooms = fetchVoiceRooms();
                    if (null != voiceRooms && !voiceRooms.isEmpty()) {
                        for (XVoiceGroup voiceRoom : voiceRooms) {
                            voiceRoom.currentTime = System.currentTimeMillis();
                            Person person = ContactHelper.getCachedUser(voiceRoom.callCreator);
                            // The voice room whose channel is already joined moves to the front,
                            // ahead of all video rooms. Example: video [V1] and voice [A,B] with B
                            // joined give [B,V1,A].
                            if (AgoraManager.getInstance().isChannelJoined() &&
                                    AgoraManager.getInstance().getChannelId().equals(voiceRoom.channelId)) {
                                activities.add(0, new RoomItem(voiceRoom, person));
                            } else {
                                activities.add(new RoomItem(voiceRoom, person));
                            }
                        }
                    }
                    // If either fetch or a lookup throws, nothing is emitted, so showNotification
                    // is skipped and the bar keeps its previous content.
                    emitter.onNext(activities);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    emitter.onComplete();
                }
            }
        })
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ArrayList<BaseItem>>() {
            public void handleResult(ArrayList<BaseItem> result) throws Exception {
                showNotification(result);
            }

            @Override
            public void accept(ArrayList<BaseItem> result) throws Exception {
                handleResult(result);
            }
        });
    }

    /**
     * executeSync blocks until the request finishes, so this runs only off the main thread, as
     * notifyActiveMeetings does. It returns null when no response comes back.
     */
    public static ArrayList<XVideoGroup> fetchVideoRooms() {
        String roomsUrl = UrlHelper.getDefaultUrl("openapi/client/v1/livestream/api/user/rooms/related");
        VideoRoomListRequest videoChannelListRequest = new VideoRoomListRequest(roomsUrl, null);
        //同步串行获取数据
        NetworkResponse2 response = RequestManager.getInstance().executeSync(videoChannelListRequest);
        if (null != response) {
            return (ArrayList<XVideoGroup>) response.getResult();
        }
        return null;
    }

    public static ArrayList<XVoiceGroup> fetchVoiceRooms() {
        String channelListUrl = UrlHelper.getDefaultUrl("openapi/client/v1/meeting/api/mobile/v2/channelList.json");
        VoiceChannelListRequest voiceChannelListRequest = new VoiceChannelListRequest(channelListUrl, null);
        //同步串行获取数据
        NetworkResponse2 response = RequestManager.getInstance().executeSync(voiceChannelListRequest);
        if (null != response) {
            return (ArrayList<XVoiceGroup>) response.getResult();
        }
        return null;
    }

    /**
     * The type mask, text and click handler are all computed from the same list, so an empty list
     * gives a section with mask 1 and null text.
     */
    public static void showNotification(final ArrayList<BaseItem> itemList) {
        BusProvider.getBus().postToMainThread(new RoomListSection(
                itemList,
                countMeetingTypes(itemList),
                buildNotifyText(itemList),
                new RoomListSection.ItemClickListener() {
                    @Override
                    public void onClick(Activity context, ArrayList<BaseItem> itemList) {
                        // Exactly one item joins it directly: type 0 goes to a voice channel, and
                        // any other type goes to a video room and reports a tracking event. Any
                        // other count, including zero, opens the room list.
                        if (itemList.size() == 1) {
                            RoomItem room = (RoomItem) itemList.get(0);
                            if (room.getType() == 0) {
                                VoiceCallLauncher.joinChannel(context, room.getRoomId());
                            } else {
                                VideoRoomLauncher.joinRoom(context, room.getRoomId());
                                TrackUtils.reportSimple("MessageTopBar_JoinViceoConferenceInvite");
                            }
                            // Recorded so a later clearNotification for this room empties the bar.
                            lastRoomId = room.getRoomId();
                        } else {
                            RoomListActivity.launch(context, itemList);
                        }
                    }
                })
        );
    }

    /**
     * Posts an empty section only when roomId matches the room last joined from the bar; a null
     * roomId with nothing joined also matches. lastRoomId is then reset either way, so a repeated
     * call for the same room does nothing.
     */
    public static void clearNotification(String roomId) {
        if (TextUtils.equals(roomId, lastRoomId)) {
            BusProvider.getBus().postToMainThread(RoomListSection.createEmpty());
        }
        lastRoomId = null;
    }

    /**
     * Builds a mask with bit 1 for voice (type 0) and bit 2 for any other type. Example: one voice
     * and one video room give 3. A null or empty list returns 1.
     */
    private static int countMeetingTypes(ArrayList<BaseItem> itemList) {
        final int typeVoice = 1;
        final int typeVideo = 1 << 1;
        int types = typeVoice;
        if (null != itemList && itemList.size() > 0) {
            types = 0;
            for (BaseItem item : itemList) {
                RoomItem room = (RoomItem) item;
                if (room.getType() == 0) {
                    types |= typeVoice;
                } else {
                    types |= typeVideo;
                }
            }
        }
        return types;
    }

    /**
     * Returns null for a null or empty list. For one room, the text depends on its type, whether
     * the current user is the master, and, for voice, whether a channel is joined. For several
     * rooms, only the joined state picks the going or invite wording.
     */
    private static String buildNotifyText(ArrayList<BaseItem> itemList) {
        String defaultText = null;
        if (null != itemList && itemList.size() > 0) {
            if (1 == itemList.size()) {
                RoomItem room = (RoomItem) itemList.get(0);
                if (room.getType() == 0) {
                    //语音会议
                    if (CurrentUser.get().isCurrentMe(room.getMasterUid())) {
                        //自己发起
                        defaultText = CursorUtils.getStringById(R.string.voice_yours_is_going);
                    } else if (AgoraManager.getInstance().isChannelJoined()) {
                        // The joined check covers any channel, not necessarily this room's.
                        defaultText = CursorUtils.getFormattedString(
                                R.string.voice_xx_is_going,
                                room.getMasterName()
                        );
                    } else {
                        defaultText = CursorUtils.getFormattedString(
                                R.string.voice_xx_is_invite,
                                room.getMasterName()
                        );
                    }
                } else {
                    if (CurrentUser.get().isCurrentMe(room.getMasterUid())) {
                        defaultText = CursorUtils.getStringById(R.string.live_yours_is_going);
                    } else {
                        defaultText = CursorUtils.getFormattedString(
                                R.string.live_xx_is_invite,
                                room.getMasterName()
                        );
                    }
                }
            } else {
                // Shows the count of rooms; the wording depends on whether any voice channel is
                // joined.
                if (AgoraManager.getInstance().isChannelJoined()) {
                    defaultText = CursorUtils.getFormattedString(
                            R.string.you_have_xx_meeting_going,
                            itemList.size()
                    );
                } else {
                    defaultText = CursorUtils.getFormattedString(
                            R.string.you_have_xx_meeting_invite,
                            itemList.size()
                    );
                }
            }
        }
        return defaultText;
    }
}
