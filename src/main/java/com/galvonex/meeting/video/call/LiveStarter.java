/*
 * Static entry points that start a live or video room from a list of user ids, a list of members,
 * a chat, or a whole group; every path leads into startLiveInternal. startLiveInternal refuses to
 * start while AgoraManager reports a joined channel. It falls back to startLiveAlone when the
 * title or the id list is null, and asks for confirmation above 50 invitees before calling
 * createVideoGroup. createVideoGroup and startLiveAlone both wait on the WifiTipHelper callback,
 * show a loading dialog, call RoomApi and dismiss the dialog. They then open TencentLiveActivity
 * on success, or an error dialog otherwise.
 */
package com.galvonex.meeting.video.call;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.dailog.MeetingLargeDialog;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.ChatGroup;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.support.dialog.DialogUtils;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.galvonex.meeting.audio.control.AgoraManager;
import com.galvonex.meeting.common.base.WifiTipHelper;
import com.galvonex.meeting.video.bean.XVideoGroup;
import com.galvonex.meeting.video.control.RoomApi;
import com.galvonex.meeting.video.ui.videoLive.TencentLiveActivity;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 发起直播的入口
 */

public class LiveStarter {
    /**
     * 按选定的用户列表发起直播
     */
    public static void startLiveWithUsers(@NonNull final Activity activity,
                                          @NonNull final String title,
                                          @NonNull final ArrayList<String> wbUserIds) {
        // The event is reported before the empty check, so an empty list is still counted but
        // starts nothing.
        TrackUtils.reportSimple("live_start_app");
        if (wbUserIds.isEmpty()) {
            return;
        }
        // Passes no group id and the live room type (2).
        startLiveInternal(activity, title, wbUserIds, null, XVideoGroup.ROOM_TYPE_LIVE);
    }

    private static void startLiveInternal(@NonNull final Activity activity,
                                          @Nullable final String title,
                                          @Nullable final ArrayList<String> wbUserIds,
                                          @Nullable final String groupId,
                                          final int roomType) {
        // While AgoraManager reports a joined channel, only a toast is shown and nothing starts.
        if (AgoraManager.getInstance().isChannelJoined()) {
            ToastUtils.showShortToastById(MelvenixApplication.getContext(), R.string.live_close_voice_first);
            return;
        }
        // A null title or id list switches to starting an empty prepared room;
        // startLiveForAllMembers reaches this branch when the group name is null.
        if (title == null || wbUserIds == null) {
            startLiveAlone(activity);
            return;
        }
        // Example: 51 ids open the large-meeting dialog, while 50 go straight on.
        if (wbUserIds.size() > 50) {
            InviteDialogs.showInviteDialog(activity, new MeetingLargeDialog.ConfirmListener() {

                @Override
                public void onConfirm(boolean videoClose) {
                    // The dialog's videoClose flag is inverted into openSpeaker; without the
                    // dialog, openSpeaker is false.
                    createVideoGroup(activity, title, wbUserIds, groupId, !videoClose, roomType);
                }
            });
        } else {
            createVideoGroup(activity, title, wbUserIds, groupId, false, roomType);
        }

    }

    private static void createVideoGroup(@NonNull final Activity activity,
                                         @NonNull final String title,
                                         @NonNull final ArrayList<String> wbUserIds,
                                         @Nullable final String groupId,
                                         final boolean openSpeaker,
                                         final int roomType) {
        //检测网络
        WifiTipHelper.checkWifi(activity, new WifiTipHelper.WifiConfirmCallback() {
            @Override
            public void onConfirm(boolean isWifi) {
                // Continues only when the callback reports true; otherwise no loading dialog or
                // request happens.
                if (!isWifi) {
                    return;
                }
                LoadingDialogHelper.getInstance().showMessage(activity, CursorUtils.getStringById(R.string.live_create_tip), true, false);
                RoomApi roomApi = new RoomApi();

                roomApi.establishRoomWithParams(title, wbUserIds, groupId, openSpeaker, roomType, new RoomApi.Callback<XVideoGroup>() {
                    @Override
                    public void onResult(boolean isSuccess, XVideoGroup trtcRoom, int errorCode, String errorMsg) {
                        // The loading dialog is dismissed first, so it closes on both success and
                        // failure.
                        LoadingDialogHelper.getInstance().dismissDialog();
                        if (trtcRoom != null & isSuccess) {
                            // Stores the invite list on the room before handing it to
                            // TencentLiveActivity.
                            trtcRoom.inviteeIds = wbUserIds;
                            TencentLiveActivity.start(activity, trtcRoom);
                        } else {
                            // Falls back to the generic failure string when no error message came
                            // back.
                            if (TextUtils.isEmpty(errorMsg)) {
                                errorMsg = CursorUtils.getStringById(R.string.live_create_failed);
                            }
                            // 创建失败则展示异常信息
                            DialogUtils.showDialog(activity,
                                CursorUtils.getStringById(R.string.tip), errorMsg,
                                CursorUtils.getStringById(R.string.btn_dialog_ok), null);
                        }
                    }
                });
            }
        });

    }

    /**
     * 按选定的成员发起直播
     */
    public static void startLiveWithMembers(@NonNull final Activity activity,
                                            @NonNull final String title,
                                            @NonNull final List<Person> members) {
        TrackUtils.reportSimple("live_choose_start_group_2");
        if (members.isEmpty()) {
            return;
        }
        // Collects wbUserId from each person in list order, keeping duplicates.
        ArrayList<String> wbUserIds = new ArrayList<>();

        for (Person item : members) {
            wbUserIds.add(item.wbUserId);
        }
        startLiveInternal(activity, title, wbUserIds, null, XVideoGroup.TYPE_MUTI_GROUP);
    }

    /**
     * 不带成员，先准备房间再发起直播
     */
    private static void startLiveAlone(Activity activity) {
        // Copied to a final local so the anonymous callbacks can refer to it.
        final Activity finalActivity = activity;
        //检测网络
        WifiTipHelper.checkWifi(activity, new WifiTipHelper.WifiConfirmCallback() {
            @Override
            public void onConfirm(boolean isWifi) {
                if (!isWifi) {
                    return;
                }
                LoadingDialogHelper.getInstance().showMessage(finalActivity, CursorUtils.getStringById(R.string.live_create_tip), true, false);

                RoomApi roomApi = new RoomApi();

                // Asks RoomApi for a prepared room, with no title and no members.
                roomApi.prepareRoom(new RoomApi.Callback<XVideoGroup>() {
                    @Override
                    public void onResult(boolean isSuccess, XVideoGroup trtcRoom, int errorCode, String errorMsg) {
                        LoadingDialogHelper.getInstance().dismissDialog();
                        if (trtcRoom != null & isSuccess) {
                            // The prepared room gets the current user as creator before the
                            // activity opens.
                            trtcRoom.creatorUid = CurrentUser.get().getUserId();
                            TencentLiveActivity.start(finalActivity, trtcRoom);
                        } else {
                            if (TextUtils.isEmpty(errorMsg)) {
                                errorMsg = CursorUtils.getStringById(R.string.live_create_failed);
                            }
                            // 创建失败则展示异常信息
                            DialogUtils.showDialog(finalActivity,
                                CursorUtils.getStringById(R.string.tip), errorMsg,
                                CursorUtils.getStringById(R.string.btn_dialog_ok), null);
                        }
                    }
                });
            }
        });

    }

    /**
     * 从会话发起：群组弹出菜单选择，单人会话直接发起
     */
    public static void startLiveFromChat(@NonNull final Activity activity, ChatGroup group, Person person) {
        TrackUtils.reportSimple("live_start_group");
        // No group, an empty group id, or a groupType of 1 are all handled as a one-to-one start
        // with person.
        if (group == null || TextUtils.isEmpty(group.groupId) || 1 == group.groupType) {
            // Without a person id there is no one to invite, so only a tip dialog appears.
            if (person == null || TextUtils.isEmpty(person.wbUserId)) {
                DialogUtils.showDialog(activity,
                    CursorUtils.getStringById(R.string.tip),
                    CursorUtils.getStringById(R.string.chat_no_session_tips),
                    CursorUtils.getStringById(R.string.btn_dialog_ok), null);
            } else {
                ArrayList<String> wbUserIds = new ArrayList<>();
                wbUserIds.add(person.wbUserId);
                // The title is formatted with the current user's name, and the group id is passed
                // whenever a group object exists.
                startLiveInternal(activity, CursorUtils.getFormattedString(R.string.live_title_xx, CurrentUser.get().name), wbUserIds,
                    null != group ? group.groupId : null, XVideoGroup.ROOM_TYPE_VIDEO);
            }
        } else {
            // Menu entries are matched by their text against string resources, so the array and
            // those strings must stay in step.
            final String[] menuItems = MelvenixApplication.getContext().getResources().getStringArray(R.array.menu_muti_chat_livemeeting);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setItems(menuItems, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    if (menuItems[whichButton].equals(CursorUtils.getStringById(R.string.chat_plus_voicemeeting_create))) {
                        // Starts for every active member of the group, passing TYPE_MUTI_GROUP as
                        // the room type.
                        startLiveForAllMembers(activity, group.groupId, group.groupName, XVideoGroup.TYPE_MUTI_GROUP);
                        TrackUtils.reportSimple("Creator_Chat_Plus_CreateVideoConference_All");
                    } else if (menuItems[whichButton].equals(CursorUtils.getStringById(R.string.chat_plus_voicemeeting_select))) {
                        TrackUtils.reportSimple("live_choose_start_group_1");
                        // Opens contact selection for the group with request code 17.
                        IntentHelper.selectReplyContact(activity, group.groupId, 17);
                        TrackUtils.reportSimple("Creator_Chat_Plus_CreateVideoConference_SelectPerson");
                    }
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * 在后台加载群组中已激活的成员，再对其发起直播
     */
    private static void startLiveForAllMembers(@NonNull final Activity activity, @NonNull final String groupId, final String groupName, final int roomType) {
        TrackUtils.reportSimple("live_start_group_all");
        // The group loads on the io scheduler, and the result is handled on the main thread, where
        // dialogs can be shown.
        Observable.create(new ObservableOnSubscribe<ArrayList<String>>() {
            @Override
            public void subscribe(ObservableEmitter<ArrayList<String>> emitter) throws Exception {
                try {
                    // A missing group emits nothing, so no live starts.
                    ChatGroup grp = Cache.loadGroup(groupId);
                    if (grp != null) {
                        ArrayList<String> wbUserIds = new ArrayList<>();
                        for (Person item : grp.paticipant) {
                            // Only members whose isAcitived returns true are invited.
                            if (item.isAcitived()) {
                                wbUserIds.add(item.wbUserId);
                            }
                        }
                        emitter.onNext(wbUserIds);
                    }
                } catch (Exception e) {
                    // Errors are printed and swallowed; the finally block still completes the
                    // stream, so no error reaches the subscriber.
                    e.printStackTrace();
                } finally {
                    emitter.onComplete();
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ArrayList<String>>() {
            @Override
            public void accept(ArrayList<String> aObject) throws Exception {
                // An empty list still reaches startLiveInternal, which checks only the 50 limit.
                startLiveInternal(activity, groupName, aObject, groupId, roomType);
            }
        });

    }


}
