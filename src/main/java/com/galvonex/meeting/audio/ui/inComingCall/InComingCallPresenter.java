/*
 * Drives the incoming-call screen. It reads the XVoiceGroup from the "xcallgroup" intent extra,
 * binds the views, and fills them from RingPlayer callbacks for the caller's info and a count. It
 * also handles the accept and decline clicks. A Handler posts the ring start 500 ms after
 * startRing and finishes the activity after 20 seconds; stopRing removes both posts and stops the
 * player. onReset must run first, because the callbacks write into the view fields it sets.
 */
package com.galvonex.meeting.audio.ui.inComingCall;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.ui.groupfile.BaseFileFragment;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.galvonex.meeting.audio.bean.XVoiceGroup;
import com.galvonex.meeting.audio.launcher.VoiceCallLauncher;
import com.galvonex.meeting.common.notification.ContactHelper;
import com.galvonex.meeting.common.ringing.RingPlayer;

public class InComingCallPresenter extends BaseFileFragment implements
        View.OnClickListener {
    private InComingCallActivity activity;

    private XVoiceGroup voiceGroup;
    // delayed ring start and timeout
    private Handler mHandler;
    /**
     * Posted rather than run directly, so ringing begins half a second after startRing.
     */
    private Runnable startRingRunnable = new Runnable() {
        @Override
        public void run() {
            ringController.startRinging();
        }
    };
    /**
     * Closes the screen when the call stays unanswered for the 20 second delay posted in
     * startRing.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            activity.finish();
        }
    };

    // ring player
    private RingPlayer ringController;

    // ui
    private TextView creatorTextView;
    private TextView fromTextView;
    private TextView numberTextView;
    private ImageView avatarView;

    // listener
    private ContactHelper.ContactCallback creatorInfoListener = new ContactHelper.ContactCallback() {
        @Override
        public void onUserLoaded(String uid, Person person) {
            // The photo URL gets a size spec of 180 appended before loading into the avatar.
            ImageLoader.loadDefaultImage(
                    MelvenixApplication.getContext(),
                    ImageLoader.appendSpec(person.photoUrl, 180),
                    avatarView);
            // Single-type groups use the call tip and others the meeting tip; both are formatted
            // with the creator's name.
            creatorTextView.setText(CursorUtils.getFormattedString(voiceGroup.isSingleType() ? R.string.voicetype_call_incoming_tip_xx : R.string.voicetype_meeting_incoming_tip_xx, person.name));
            // A title containing the default meeting title string hides the "from" line; any other
            // title is shown in it.
            if (voiceGroup.title.contains(CursorUtils.getStringById(R.string.voicemeeting_title_defaut))) {
                fromTextView.setVisibility(View.GONE);
            } else {
                fromTextView.setText(CursorUtils.getFormattedString(R.string.call_from_xx, voiceGroup.title));
            }
        }
    };
    private RingPlayer.CountCallback callNumberListener = new RingPlayer.CountCallback() {
        @Override
        public void onCount(int count) {
            numberTextView.setText(CursorUtils.getFormattedString(R.string.call_number_xx, count));
        }
    };

    public InComingCallPresenter(InComingCallActivity activity) {
        this.activity = activity;
        mHandler = new Handler();
        ringController = new RingPlayer();
        voiceGroup = (XVoiceGroup) this.activity.getIntent()
                .getSerializableExtra("xcallgroup");
    }

    private void startRing() {
        AudioManager mAudioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Ringing and the timeout are scheduled only when the audio service exists and no music is
        // playing. Otherwise neither is posted, and the screen stays until the user acts or a
        // matching event arrives.
        if (mAudioManager != null && !mAudioManager.isMusicActive()) {
            mHandler.postDelayed(startRingRunnable, 500);
            mHandler.postDelayed(timeoutRunnable, 20 * 1000);
        }
    }

    private void bindViews() {
        avatarView = (ImageView) activity.findViewById(R.id.incomingcall_avaterIm);
        creatorTextView = (TextView) activity.findViewById(R.id.incomingcall_creatorTv);
        fromTextView = (TextView) activity.findViewById(R.id.incomingcall_fromTv);
        numberTextView = (TextView) activity.findViewById(R.id.incomingcall_numberTv);

        activity.findViewById(R.id.incomingcall_acc).setOnClickListener(this);
        activity.findViewById(R.id.incomingcall_dec).setOnClickListener(this);

        // Both loads report back through the listeners above, which need the view fields assigned
        // just before.
        ringController.loadUserCached(voiceGroup.callCreator, creatorInfoListener);
        ringController.ringForVoice(voiceGroup, callNumberListener);
    }

    private void stopRing() {
        // Removing both posts means a stop before 500 ms prevents ringing, and a stop before 20 s
        // prevents the auto-finish.
        mHandler.removeCallbacks(startRingRunnable);
        mHandler.removeCallbacks(timeoutRunnable);
        ringController.stopRing();
    }

    @Override
    public void onViewReady() {
        stopRing();
    }

    @Override
    public void onViewHidden() {
        startRing();
    }

    @Override
    public void onReset() {
        bindViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.incomingcall_dec:
                activity.finish();
                break;
            case R.id.incomingcall_acc:
                // Accepting stops only the player; the Handler posts are cleared only when
                // stopRing runs on pause or destroy.
                ringController.stopRing();
                VoiceCallLauncher.joinChannel(activity, voiceGroup.channelId);
                break;
        }
    }

    @Override
    public void onDestroyView() {
        stopRing();
    }

    public void finishIfSameChannel(String channelId) {
        // A null argument never matches here, so the screen stays open.
        if (voiceGroup.channelId.equals(channelId)) {
            activity.finish();
        }
    }
}
