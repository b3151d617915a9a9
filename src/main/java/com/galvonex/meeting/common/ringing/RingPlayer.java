/*
 * Supports an incoming-meeting ring screen. It reports participant counts for voice or video
 * invitations through CountCallback, forwards user lookups to ContactHelper, and starts and stops
 * the ringtone and vibration. The ringing flag and vibrator field keep startRinging from
 * restarting an active ring and let stopRing cancel it. Calls are expected to pair startRinging
 * with stopRing.
 */
package com.galvonex.meeting.common.ringing;

import android.content.Context;
import android.os.Vibrator;

import com.melvenix.android.config.MelvenixApplication;
import com.galvonex.meeting.audio.bean.XVoiceGroup;
import com.galvonex.meeting.audio.request.MeetingInviteApi;
import com.galvonex.meeting.common.notification.ContactHelper;
import com.galvonex.meeting.video.bean.XVideoGroup;
import com.galvonex.meeting.video.control.RoomApi;
import com.galvonex.utils.SoundPlayer;

import java.util.ArrayList;

public class RingPlayer {

    /**
     * Guards startRinging against repeat starts; only stopRing clears it.
     */
    private boolean ringing = false;
    private Vibrator vibrator;

    /**
     * Without a group, reports 1 at once. With a group, it reports one more than the invitee list
     * returned by the channel request, so three invitees give 4. A failed request never calls the
     * callback.
     */
    public void ringForVoice(XVoiceGroup group, final CountCallback callback) {
        if (group != null) {
            new MeetingInviteApi().fetchInvitees(
                    group.channelId,
                    new MeetingInviteApi.InviteCallback<ArrayList<String>>() {
                        @Override
                        public void onResult(boolean success, ArrayList<String> result, String error) {
                            if (success && null != callback) {
                                callback.onCount(result.size() + 1);
                            }
                        }
                    }
            );
        } else {
            if (callback != null) {
                callback.onCount(1);
            }
        }
    }


    /**
     * Same counting as ringForVoice, using the video room's invitation list.
     */
    public void ringForVideo(XVideoGroup group, final CountCallback callback) {
        if (null != group) {
            new RoomApi().getInvitations(group.yzjRoomId, new RoomApi.Callback<ArrayList<String>>() {
                @Override
                public void onResult(boolean success, ArrayList<String> result, int code, String msg) {
                    if (success && callback != null) {
                        callback.onCount(result.size() + 1);
                    }
                }
            });
        } else {
            if (callback != null) {
                callback.onCount(1);
            }
        }
    }

    public void loadUserCached(String accountId, ContactHelper.ContactCallback callback) {
        ContactHelper.loadUserCached(accountId, callback);
    }

    public void loadUserRemote(String accountId, ContactHelper.ContactCallback callback) {
        ContactHelper.loadUserRemote(accountId, callback);
    }

    /**
     * The flag is set before the try, so a failure while starting still blocks later attempts
     * until stopRing runs.
     */
    public void startRinging() {
        if (!ringing) {
            ringing = true;
            try {
                SoundPlayer.getInstance().setCallRinging(true);
                vibrator = (Vibrator) MelvenixApplication.getContext().getSystemService(Context.VIBRATOR_SERVICE);
                // Alternating 200 ms off and on steps, repeating from the second element until the
                // vibration is cancelled.
                vibrator.vibrate(new long[]{200, 200, 200, 200, 200, 200}, 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Safe to call when nothing is ringing; the vibrator reference is dropped in finally even if
     * stopping throws.
     */
    public void stopRing() {
        try {
            ringing = false;
            SoundPlayer.getInstance().setCallRinging(false);
            if (vibrator != null) {
                vibrator.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            vibrator = null;
        }
    }

    public interface CountCallback {
        void onCount(int count);
    }
}
