/*
 * Starts or joins voice meetings from an Activity. enterMeeting() fetches the channel and either
 * joins it or opens the end screen. joinChannel() asks for confirmation first when another channel
 * is already joined. requestJoin() checks Wi-Fi, shows a loading dialog and calls joinMeeting. Its
 * callback opens the voice screen on success, routes error 101 with a channel id to
 * confirmSwitchChannel(), and otherwise reports that the call has finished. After the user
 * confirms, confirmSwitchChannel() ends or quits the old channel and calls requestJoin() again
 * once that succeeds.
 */
package com.galvonex.meeting.audio.launcher;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.hqy.yzj.R;
import com.melvenix.android.dailog.DialogUtils;
import com.melvenix.android.util.LoadingDialogHelper;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.galvonex.meeting.audio.bean.XVoiceGroup;
import com.galvonex.meeting.audio.control.AgoraManager;
import com.galvonex.meeting.audio.request.MeetingChannelApi;
import com.galvonex.meeting.audio.ui.inComingCall.InComingCallActivity;
import com.galvonex.meeting.audio.ui.voiceMeeting.AgoraEndActivity;
import com.galvonex.meeting.audio.ui.voiceMeeting.AgoraVoiceActivity;
import com.galvonex.meeting.common.base.WifiTipHelper;
import com.galvonex.meeting.common.notification.MeetingNotifier;
import com.galvonex.meeting.common.ui.RoomListActivity;

public class VoiceCallLauncher {

    public static void enterMeeting(@NonNull final Activity activity, final String channelId) {
        new MeetingChannelApi().fetchChannelInfo(channelId, new MeetingChannelApi.ChannelCallback<XVoiceGroup>() {
            @Override
            public void onResult(boolean isSuccess, XVoiceGroup data, int errorCode) {
                // A failed fetch is silently ignored; any status other than 1 opens the end screen
                // with the fetched data.
                if (isSuccess && data != null) {
                    if (1 == data.status) {
                        VoiceCallLauncher.joinChannel(activity, channelId);
                    } else {
                        AgoraEndActivity.start(activity, data);
                    }
                }
            }
        });
    }

    public static void joinChannel(@NonNull final Activity activity, final String channelId) {
        // Asking to join the channel that is already joined goes straight to requestJoin() without
        // a prompt.
        if (AgoraManager.getInstance().isChannelJoined()
                && !AgoraManager.getInstance().getChannelId().equals(channelId)){
            String oldChannelId = AgoraManager.getInstance().getChannelId();
            confirmSwitchChannel(activity, oldChannelId, channelId);
        } else {
            requestJoin(activity, channelId);
        }
    }

    private static void requestJoin(final Activity activity, final String channelId){
        WifiTipHelper.checkWifi(activity, new WifiTipHelper.WifiConfirmCallback() {
            @Override
            public void onConfirm(boolean keepGoing) {
                // If the Wi-Fi prompt is declined, nothing further happens.
                if(keepGoing){
                    LoadingDialogHelper.getInstance().showWithResId(activity,
                            R.string.voicemeeting_joining_tip,true, false);
                    new MeetingChannelApi().joinMeeting(channelId,new MeetingChannelApi.ChannelCallback<XVoiceGroup>(){
                        @Override
                        public void onResult(boolean isSuccess, XVoiceGroup data, int errorCode) {
                            // The loading dialog is closed before any of the three outcomes is
                            // handled.
                            LoadingDialogHelper.getInstance().dismissDialog();
                            if(isSuccess && data != null && 1 == data.status) {
                                AgoraVoiceActivity.start(activity, data);
                                // The incoming or list screen is closed only after the voice
                                // screen has been started.
                                finishCallScreen(activity);
                            } else if(101 == errorCode && data != null && !TextUtils.isEmpty(data.channelId)){
                                confirmSwitchChannel(activity, data.channelId, channelId);
                            } else {
                                // Any other failure clears the channel's notification and shows a
                                // dialog naming a call or a meeting, depending on isSingleType().
                                MeetingNotifier.clearNotification(channelId);
                                String voiceStr;
                                if(data != null && data.isSingleType()){
                                    voiceStr = CursorUtils.getStringById(R.string.voicetype_call);
                                } else {
                                    voiceStr = CursorUtils.getStringById(R.string.voicetype_meeting);
                                }
                                com.dornemex.eas.eclite.support.dialog.DialogUtils.showDialog(activity,CursorUtils.getStringById(R.string.tip),
                                        CursorUtils.getFormattedString(
                                                R.string.voicemeeting_xx_has_finish, voiceStr),
                                        CursorUtils.getStringById(R.string.btn_dialog_ok),
                                        new DialogUtils.DialogClickListener(){
                                            @Override
                                            public void onButtonClick(View v) {
                                                finishCallScreen(activity);
                                            }
                                        });
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Only the incoming-call and room-list screens are closed; any other caller stays open.
     */
    private static void finishCallScreen(@NonNull Activity activity) {
        if (activity instanceof InComingCallActivity || activity instanceof RoomListActivity) {
            activity.finish();
        }
    }

    private static void confirmSwitchChannel(Activity activity,
                                             final String oldChannelId,
                                             final String newChannelId) {
        // Shared by the end and quit requests; only on success does it start requestJoin() for the
        // new channel, so a failure leaves the user in the old one.
        MeetingChannelApi.ChannelCallback<XVoiceGroup> callback = new MeetingChannelApi.ChannelCallback<XVoiceGroup>() {
            @Override
            public void onResult(boolean isSuccess, XVoiceGroup data, int errorCode) {
                if (isSuccess) {
                    requestJoin(activity, newChannelId);
                }
            }
        };
        String title = CursorUtils.getStringById(R.string.voicetype_meeting);
        // The prompt names the joined meeting's title when a channel is joined, otherwise the
        // generic meeting label.
        if (AgoraManager.getInstance().isChannelJoined()) {
            title = AgoraManager.getInstance().getTitle();
        }
        String message = CursorUtils.getFormattedString(
                R.string.voicemeeting_duplicate_join_tip, title);
        com.dornemex.eas.eclite.support.dialog.DialogUtils.showDialog(activity, CursorUtils.getStringById(R.string.tip),
                message,
                CursorUtils.getStringById(R.string.btn_dialog_no), null,
                CursorUtils.getStringById(R.string.btn_dialog_yes), new DialogUtils.DialogClickListener() {
                    @Override
                    public void onButtonClick(View v) {
                        // If the current user created the joined channel, a quit message is sent
                        // and the old meeting is ended; otherwise the user leaves the channel
                        // locally and quits it on the server.
                        if (CurrentUser.get().isCurrentMe(AgoraManager.getInstance().getCreator())) {
                            AgoraManager.getInstance().sendQuitMessage();
                            new MeetingChannelApi().endMeeting(oldChannelId, callback);
                        } else {
                            AgoraManager.getInstance().leaveChannel();
                            new MeetingChannelApi().quitMeeting(oldChannelId, callback);
                        }
                    }
                });
    }

}
