package com.galvonex.meeting.video.ui.inComingLive;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.ui.MelveNixFragmentActivity;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.galvonex.meeting.common.notification.ContactHelper;
import com.galvonex.meeting.common.ringing.RingPlayer;
import com.galvonex.meeting.video.bean.XVideoGroup;
import com.galvonex.meeting.video.launcher.VideoRoomLauncher;

/**
 * Incoming video-meeting screen (route cloudhub://vvoip/video/incoming), the video counterpart of
 * InComingCallActivity: it shows the XVideoGroup of extra "xvideogroup" over the lock screen,
 * rings from 500 ms after each resume and closes itself after 20 s. Accept joins the room.
 */
public class InComingLiveActivity extends MelveNixFragmentActivity implements View.OnClickListener {
    private XVideoGroup videoGroup;
    private RingPlayer ringPlayer = new RingPlayer();
    private Handler handler = new Handler();
    private TextView creatorText;
    private TextView fromText;
    private TextView numberText;
    private ImageView avatarView;
    private boolean accepted;

    private Runnable startRingRunnable = new Runnable() {
        @Override
        public void run() {
            ringPlayer.startRinging();
        }
    };

    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_call_incoming);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        videoGroup = (XVideoGroup) getIntent().getSerializableExtra("xvideogroup");
        if (videoGroup == null) {
            finish();
            return;
        }
        avatarView = (ImageView) findViewById(R.id.incomingcall_avaterIm);
        creatorText = (TextView) findViewById(R.id.incomingcall_creatorTv);
        fromText = (TextView) findViewById(R.id.incomingcall_fromTv);
        numberText = (TextView) findViewById(R.id.incomingcall_numberTv);
        findViewById(R.id.incomingcall_acc).setOnClickListener(this);
        findViewById(R.id.incomingcall_dec).setOnClickListener(this);

        ringPlayer.loadUserCached(videoGroup.creatorUid, new ContactHelper.ContactCallback() {
            @Override
            public void onUserLoaded(String uid, Person person) {
                if (person == null) {
                    return;
                }
                ImageLoader.loadDefaultImage(MelvenixApplication.getContext(),
                        ImageLoader.appendSpec(person.photoUrl, 180), avatarView);
                creatorText.setText(CursorUtils.getFormattedString(R.string.live_incoming_tip_xx, person.name));
                if (videoGroup.title != null) {
                    fromText.setText(CursorUtils.getFormattedString(R.string.call_from_xx, videoGroup.title));
                } else {
                    fromText.setVisibility(View.GONE);
                }
            }
        });
        ringPlayer.ringForVideo(videoGroup, new RingPlayer.CountCallback() {
            @Override
            public void onCount(int count) {
                numberText.setText(CursorUtils.getFormattedString(R.string.call_number_xx, count));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An accepted call went on to the live room; coming back from it closes this screen.
        if (accepted) {
            finish();
            return;
        }
        handler.postDelayed(startRingRunnable, 500);
        handler.postDelayed(timeoutRunnable, 20 * 1000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopRing();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopRing();
    }

    private void stopRing() {
        handler.removeCallbacks(startRingRunnable);
        handler.removeCallbacks(timeoutRunnable);
        ringPlayer.stopRing();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.incomingcall_dec:
                finish();
                break;
            case R.id.incomingcall_acc:
                stopRing();
                accepted = true;
                VideoRoomLauncher.joinRoom(this, videoGroup.yzjRoomId);
                break;
        }
    }
}
