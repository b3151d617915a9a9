/*
 * Starts voice meetings from chat screens and contact pickers. Every public entry point turns its
 * input into a list of user id strings, and all paths meet in createMeetingChecked, which asks for
 * confirmation above 50 invitees before calling createMeeting. createMeeting requests permissions,
 * shows a loading dialog, calls MeetingChannelApi.startMeeting and opens AgoraVoiceActivity with
 * the returned XVoiceGroup. When the server refuses because a meeting is already running,
 * showDuplicateDialog tears that meeting down through AgoraManager and the server, then retries
 * the same creation. The class keeps no fields, and all results travel through callbacks on the
 * caller's activity.
 */
package com.galvonex.meeting.audio.launcher;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.dailog.MeetingLargeDialog;
import com.melvenix.android.dailog.CommonDialog;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.ChatGroup;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.support.dialog.DialogUtils;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.dornemex.xuntong.lightapp.runtime.LightAppLauncher;
import com.galvonex.meeting.audio.bean.XVoiceGroup;
import com.galvonex.meeting.audio.control.AgoraManager;
import com.galvonex.meeting.audio.request.MeetingChannelApi;
import com.galvonex.meeting.audio.ui.voiceMeeting.AgoraVoiceActivity;
import com.galvonex.meeting.common.base.PermissionHelper;
import com.galvonex.meeting.video.call.InviteDialogs;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class VoiceMeetingLauncher {

    /**
     * Handles the chat screen's voice action. A one-to-one chat (no group, no group id, or
     * groupType 1) starts a meeting with the single other person directly. A real group instead
     * gets a menu whose choices start a meeting with everyone, pick members, or open a
     * reservation.
     */
    public static void startVoiceMeeting(@NonNull final Activity activity,
                                         final ChatGroup group, final Person singlePerson) {
        TrackUtils.reportSimple("voice_start_group");
        if (group == null || (TextUtils.isEmpty(group.groupId) || 1 == group.groupType)) {
            if (singlePerson != null) {
                String onlyId = null;
                // The id prefers wbUserId; otherwise the person id is used with every "_ext"
                // removed, so "u42_ext" becomes "u42".
                if (!TextUtils.isEmpty(singlePerson.wbUserId)) {
                    onlyId = singlePerson.wbUserId;
                } else {
                    onlyId = singlePerson.id.replace("_ext", "");
                }
                // An empty id, or a missing person in the outer else branch, means there is nobody
                // to call, so only a tip dialog is shown.
                if (TextUtils.isEmpty(onlyId)) {
                    DialogUtils.showDialog(activity,
                            CursorUtils.getString(R.string.tip),
                            CursorUtils.getString(R.string.chat_no_session_tips),
                            CursorUtils.getString(R.string.btn_dialog_ok), null);
                } else {
                    List<String> userIds = new ArrayList<String>();
                    userIds.add(onlyId);
                    String name = CursorUtils.formatString(R.string.voicemeeting_title_xx, CurrentUser.get().name);
                    // muteRing is false and fromType is 1; a groupType 1 chat still passes its
                    // group id, while a missing group passes null.
                    createMeetingChecked(activity, false, group != null ? group.groupId : null, name, userIds, 1);

                }
            } else {
                DialogUtils.showDialog(activity,
                        CursorUtils.getString(R.string.tip),
                        CursorUtils.getString(R.string.chat_no_session_tips),
                        CursorUtils.getString(R.string.btn_dialog_ok), null);
            }
            // Returning here keeps the one-to-one case away from the group menu, which
            // dereferences group.
            return;
        }

        // External groups get a different menu array; the item texts, not their positions, decide
        // the action below.
        final String[] items = MelvenixApplication.getContext().getResources()
                .getStringArray(group.isExtGroup() ? R.array.menu_extgroup_chat_voicemeeting
                        : R.array.menu_muti_chat_voicemeeting);
        new AlertDialog.Builder(activity).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Items are matched by their displayed text, so reordering the array changes
                // nothing. An array entry that matches neither string falls through to the
                // reservation branch.
                if (items[which].equals(CursorUtils.getString(R.string.chat_plus_voicemeeting_create))) {
                    // Whole-group start: participants are loaded from the cache, and fromType is
                    // 0.
                    startFromGroup(activity, group.groupId, group.groupName, 0);
                } else if (items[which].equals(CursorUtils.getString(R.string.chat_plus_voicemeeting_select))) {
                    TrackUtils.reportSimple("voice_choose_start_group_1");
                    IntentHelper.selectReplyContact(activity, group.groupId, 16);
                } else {
                    // Any item other than the two above opens the reservation page.
                    LightAppLauncher.openVoiceMeetingReservation(activity, group.groupId);
                }
            }
        }).create().show();

    }

    /**
     * Runs when the server reports that the user already has a meeting. The user may confirm to
     * drop that meeting, and only a successful server reply retries creation with the same
     * arguments. A failed end or quit leaves everything as it is and shows nothing.
     */
    private static void showDuplicateDialog(final Activity activity, final XVoiceGroup voiceGroup, final boolean muteRing,
                                            final String groupId, final String title, final List<String> userList,
                                            final int fromType) {
        final MeetingChannelApi.ChannelCallback<XVoiceGroup> callback = new MeetingChannelApi.ChannelCallback<XVoiceGroup>() {
            @Override
            public void onResult(boolean status, XVoiceGroup result, int error) {
                if (status) {
                    createMeetingChecked(activity, muteRing, groupId, title, userList, fromType);
                }
            }
        };

        DialogUtils.showDialog(
                activity, CursorUtils.getString(R.string.tip),
                CursorUtils.formatString(R.string.voicemeeting_duplicate_create_tip, voiceGroup.title),
                CursorUtils.getString(R.string.btn_dialog_no), null,
                CursorUtils.getString(R.string.btn_dialog_yes), new CommonDialog.DialogClickListener() {
                    @Override
                    public void onButtonClick(View v) {
                        // The creator ends the meeting for everyone, while other members only
                        // leave it; in both cases the local Agora session is stopped before the
                        // server call.
                        if (CurrentUser.get().isCurrentMe(AgoraManager.getInstance().getCreator())) {
                            AgoraManager.getInstance().forceQuit();
                            // 直接结束当前会议
                            MeetingChannelApi channelApi = new MeetingChannelApi();
                            channelApi.endMeeting(voiceGroup.channelId, callback);
                        } else {
                            AgoraManager.getInstance().leaveChannel();
                            // 退出当前会议
                            MeetingChannelApi channelApi = new MeetingChannelApi();
                            channelApi.quitMeeting(voiceGroup.channelId, callback);
                        }
                    }
                });
    }

    /**
     * Starts an ad-hoc meeting titled with the current user's name, with no group and muteRing
     * false.
     */
    public static void startWithMembers(@NonNull Activity activity,
                                        List<Person> userList, int fromType) {
        String name = CursorUtils.formatString(R.string.voicemeeting_title_xx, CurrentUser.get().name);

        startWithMemberList(activity, false, null, name, userList, fromType);
    }

    public static void startWithMemberList(@NonNull Activity activity, boolean muteRing, String groupId, String title,
                                           List<Person> userList, int fromType) {
        // A null or empty list returns without any feedback.
        if (userList == null || userList.size() <= 0) {
            return;
        }

        ArrayList<String> userIds = new ArrayList<String>();
        // Only wbUserId is collected, so each Person must carry it; a null value is added as it
        // is.
        for (Person person : userList) {
            userIds.add(person.wbUserId);
        }

        startWithIdList(activity, muteRing, groupId, title, userIds, fromType);

    }

    /**
     * isAlert is false for 50 or fewer invitees; otherwise createMeetingChecked derives it from
     * the large-meeting dialog.
     */
    private static void createMeeting(Activity activity, boolean muteRing, String groupId, String title,
                                      List<String> userList, int fromType, boolean isAlert) {
        // Copies into final locals so the anonymous callbacks below can capture them.
        final Activity mActivity = activity;
        final boolean mMuteRing = muteRing;
        final String mGroupId = groupId;
        final String mTitle = title;
        final List<String> mUserList = userList;
        final int mFromType = fromType;
        final boolean mIsAlert = isAlert;

        // A refused permission ends the flow silently.
        PermissionHelper.request(activity, new PermissionHelper.Callback() {
            @Override
            public void onResult(boolean granted) {
                if (granted) {
                    LoadingDialogHelper.getInstance().showWithResId(mActivity, R.string.voicemeeting_create_tip, true, false);
                    MeetingChannelApi channelApi = new MeetingChannelApi();
                    channelApi.startMeeting(mMuteRing, mGroupId, mTitle, mUserList, mFromType, mIsAlert,
                            new MeetingChannelApi.ChannelCallback<XVoiceGroup>() {
                                @Override
                                public void onResult(boolean status, XVoiceGroup result, int error) {
                                    // The loading dialog is dismissed first, so every outcome
                                    // below, success or failure, leaves no spinner behind.
                                    LoadingDialogHelper.getInstance().dismissDialog();
                                    // Success needs both the flag and a result, because
                                    // AgoraVoiceActivity starts from that result. A 101 error with
                                    // a channelId leads to the duplicate prompt, because ending or
                                    // quitting needs that id; any other failure shows a generic
                                    // error.
                                    if (status && result != null) {
                                        AgoraVoiceActivity.start(mActivity, result);
                                    } else if (101 == error && result != null && !TextUtils.isEmpty(result.channelId)) {
                                        // 已经在开会

                                        showDuplicateDialog(mActivity, result, mMuteRing, mGroupId, mTitle, mUserList, mFromType);
                                    } else {
                                        DialogUtils.showDialog(mActivity,
                                                CursorUtils.getString(R.string.tip),
                                                CursorUtils.getString(R.string.voicemeeting_create_failed),
                                                CursorUtils.getString(R.string.btn_dialog_ok), null);
                                    }
                                }
                            });
                }
            }
        });
    }

    public static void startWithIds(@NonNull Activity activity,
                                    List<String> userList, int fromType) {
        String name = CursorUtils.formatString(R.string.voicemeeting_title_xx, CurrentUser.get().name);

        startWithIdList(activity, false, null, name, userList, fromType);
    }

    /**
     * The tracking event is chosen by fromType (2 versus anything else) and is reported before the
     * empty-list check, so even an empty selection is counted.
     */
    public static void startWithIdList(@NonNull Activity activity, boolean muteRing, String groupId, String title,
                                       List<String> userList, int fromType) {
        if (2 == fromType) {
            TrackUtils.reportSimple("voice_start_add_2");
        } else {
            TrackUtils.reportSimple("voice_choose_start_group_2");
        }

        if (userList == null || userList.size() <= 0) {
            return;
        }

        createMeetingChecked(activity, muteRing, groupId, title, userList, fromType);
    }

    /**
     * Loads the group's participants off the main thread and starts the meeting with every active
     * member's wbUserId, with muteRing true.
     */
    private static void startFromGroup(final Activity activity, final String groupId,
                                       final String title, final int fromType) {
        TrackUtils.reportSimple("voice_start_group_all");
        Observable.create(new ObservableOnSubscribe<ArrayList<String>>() {
            @Override
            public void subscribe(ObservableEmitter<ArrayList<String>> emitter) throws Exception {
                try {
                    // If the group is absent from the cache, or loading throws, nothing is
                    // emitted, and no meeting or message follows.
                    ChatGroup chatGroup = Cache.loadGroup(groupId);
                    if (chatGroup != null) {
                        ArrayList<String> userList = new ArrayList<String>();
                        for (Person person : chatGroup.paticipant) {
                            if (person.isAcitived()) {
                                userList.add(person.wbUserId);
                            }
                        }
                        emitter.onNext(userList);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // onComplete in finally ends the stream on every path.
                    emitter.onComplete();
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ArrayList<String>>() {
                    @Override
                    public void accept(ArrayList<String> strings) throws Exception {
                        // Runs on the main thread, where the dialogs and the activity start must
                        // happen.
                        createMeetingChecked(activity, true, groupId, title, strings, fromType);
                    }
                });
    }

    /**
     * With 51 ids a confirmation dialog is shown first; with 50 or fewer the meeting is created at
     * once with isAlert false.
     */
    private static void createMeetingChecked(final Activity activity, final boolean muteRing, final String groupId, final String title,
                                             final List<String> userList, final int fromType) {
        // large meetings ask the user first
        if (userList.size() > 50) {
            InviteDialogs.showInviteDialog(activity, new MeetingLargeDialog.ConfirmListener() {
                @Override
                public void onConfirm(boolean isAlert) {
                    // The dialog's flag is negated before it becomes isAlert, so a confirmation
                    // reporting true sends false.
                    createMeeting(activity, muteRing, groupId, title, userList, fromType, !isAlert);
                }
            });
        } else {
            createMeeting(activity, muteRing, groupId, title, userList, fromType, false);
        }
    }
}
