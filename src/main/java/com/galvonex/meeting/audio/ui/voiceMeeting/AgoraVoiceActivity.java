/*
 * Hosts the live voice meeting screen and forwards nearly all of its lifecycle, back-key,
 * activity-result and permission events to a VoiceMeetingFragment, which holds the meeting logic.
 * onCreate keeps the screen on, routes the volume keys to the music stream and registers a
 * receiver for system-dialog closing. It then requests the microphone permission; the channel is
 * joined only after the permission is granted, and a denial shows a dialog that closes the
 * activity. onDestroy restores the system volume stream and unregisters the same receiver, so
 * registration stays paired with the activity's lifetime.
 */
package com.galvonex.meeting.audio.ui.voiceMeeting;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.WindowManager;

import com.hqy.yzj.R;
import com.melvenix.android.util.SystemUtils;
import com.galvonex.permission.PermissionCallback;
import com.galvonex.permission.PermissionUtils;
import com.galvonex.permission.PermissionDialogs;
import com.galvonex.meeting.audio.bean.XVoiceGroup;
import com.galvonex.meeting.audio.launcher.FloatBallManager;
import com.galvonex.meeting.common.base.ConsumptionFlowActivity;

import java.util.List;

/**
 * 语音会议界面
 */
public class AgoraVoiceActivity extends ConsumptionFlowActivity implements PermissionCallback {

    /**
     * Matched against the reason extra of the close-system-dialogs broadcast to tell a Home press
     * apart from other causes that close dialogs.
     */
    private final String reasonExtraKey = "reason";
    private final String homeKeyValue = "homekey";

    /**
     * Created directly in onCreate rather than through a fragment manager, and driven only by the
     * explicit calls this activity makes from its own callbacks.
     */
    private VoiceMeetingFragment voiceController;
    private HomeKeyReceiver homeKeyReceiver;

    /**
     * The slide transition is applied right after starting, so it animates this launch.
     */
    public static void start(Activity activity, XVoiceGroup callGroup) {
        Intent starter = new Intent(activity, AgoraVoiceActivity.class);
        starter.putExtra("xcallgroup", callGroup);
        activity.startActivity(starter);
        activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

    }


    @Override
    public void onReconnect() {
        // A reconnect is handled by leaving through the same path as the exit button.
        voiceController.onExitClicked();
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // The request code is not checked; 1000 is the only request made here.
        voiceController.joinChannel();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        PermissionDialogs.showDeniedDialog(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }, SystemUtils.getString2(R.string.no_mic_permission));
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        titleBar.setTitleBgColorAndStyle(R.color.titlebar_common_background, true, true);
        getTitleBar().setRightBtnTextColor(R.color.voicemeeting_organizer);
        getTitleBar().setLeftBtnText(getString(R.string.voicemeeting_hide));
        getTitleBar().setLeftBtnTextColor(R.color.voicemeeting_organizer);
        getTitleBar().setTopTextColor(R.color.black);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results reach the controller, for example from the contact picker or
        // share screen; cancelled or failed results go to the superclass.
        if (resultCode == Activity.RESULT_OK) {
            voiceController.onActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        voiceController.onAttachedToWindow();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back closes the screen only if the controller decides to.
        voiceController.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xt_agora_voice_layout);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        initTitleBar(this);
        // Must exist before onMeetingInfoLoaded and before any later callback, since every
        // override here dereferences it.
        voiceController = new VoiceMeetingFragment(this);
        voiceController.onMeetingInfoLoaded();

        //监听Home键
        homeKeyReceiver = new HomeKeyReceiver();
        // Registered here and unregistered in onDestroy.
        registerReceiver(homeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        // The result arrives through the PermissionCallback methods above with request code 1000.
        requestPermissions(1000, this, Manifest.permission.RECORD_AUDIO);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Restores the default volume stream that onCreate redirected to music.
        setVolumeControlStream(AudioManager.STREAM_SYSTEM);
        voiceController.onDestroyView();
        unregisterReceiver(homeKeyReceiver);

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart runs before onStart and onResume, so the controller is paused here and then
        // made ready again in onResume.
        voiceController.onMeetingPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        voiceController.onMeetingReady();
        // The floating ball is hidden while the full meeting screen is in front.
        FloatBallManager.getInstance().hide();
    }

    class HomeKeyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Calling equalsIgnoreCase on the constant also copes with a missing reason extra,
            // which simply fails to match.
            if (intent != null && homeKeyValue.equalsIgnoreCase(intent.getStringExtra(reasonExtraKey))) {
                voiceController.exitActivityDelayed();
            }
        }


    }
}
