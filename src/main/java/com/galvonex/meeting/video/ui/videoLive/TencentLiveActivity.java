/*
 * Hosts the live session screen and forwards lifecycle events, permission results and phone call
 * states to a LiveVideoPresenter. onCreate reads the XVideoGroup passed by start. For videoSrcType
 * 2 it requests landscape and waits until onConfigurationChanged to call init; otherwise it calls
 * init at once. init creates the presenter and starts a chain of permission requests, 1001 then
 * 1002, 1003 and 1008, where each grant asks for the next and the last one starts the room. A
 * denial at any step shows a dialog whose button finishes the activity.
 */
package com.galvonex.meeting.video.ui.videoLive;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.WindowManager;

import com.hqy.yzj.R;
import com.melvenix.android.util.SystemUtils;
import com.galvonex.permission.PermissionCallback;
import com.galvonex.permission.PermissionUtils;
import com.galvonex.permission.PermissionDialogs;
import com.galvonex.meeting.common.base.ConsumptionFlowActivity;
import com.galvonex.meeting.video.bean.XVideoGroup;

import java.util.List;

/**
 * 腾讯视频直播页面
 */

public class TencentLiveActivity extends ConsumptionFlowActivity implements PermissionCallback {
    private LiveVideoPresenter liveController;
    private PhoneCallListener phoneCallListener;

    /**
     * Set when onCreate requested landscape; init then waits for the configuration change.
     */
    private boolean pendingLandscapeInit = false;

    public static void start(Activity activity, XVideoGroup videoGroup) {
        Intent intent = new Intent(activity, TencentLiveActivity.class);
        // The key must match the one onCreate reads.
        intent.putExtra("xvideogroup", videoGroup);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    private void registerCallListener() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // The null check keeps a single listener registered even if this is called twice.
        if (phoneCallListener == null) {
            phoneCallListener = new PhoneCallListener();
            tm.listen(phoneCallListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    private void unregisterCallListener() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (phoneCallListener != null) {
            // LISTEN_NONE stops callbacks, but the field keeps its instance afterwards.
            tm.listen(phoneCallListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    private void init() {
        // Keeps the screen on and routes the volume keys to the music stream for the whole
        // session.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.xt_tencent_live_layout);
        liveController = new LiveVideoPresenter(this);
        // The presenter exists before the permission chain starts, so the grant callbacks can
        // reach it.
        liveController.onReset();
        requestPermissions(1001, this, Manifest.permission.RECORD_AUDIO);

        registerCallListener();
    }

    @Override
    public void onReconnect() {
        liveController.onReconnect();
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // 依次申请麦克风、相机、存储、电话状态权限，全部通过后开始直播
        switch (requestCode) {
            case 1001: {
                requestPermissions(1002, this, Manifest.permission.CAMERA);
                break;
            }
            case 1002: {
                requestPermissions(1003, this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                break;
            }
            case 1003: {
                requestPermissions(1008, this, Manifest.permission.READ_PHONE_STATE);
                break;
            }
            case 1008: {
                if (liveController != null) {
                    liveController.startRoom();
                }
                break;
            }
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {
        // Stays 0 only on the default branch, which returns before any dialog is shown.
        int messageStrId = 0;
        switch (requestCode) {
            case 1001: {
                messageStrId = R.string.no_mic_permission;
                break;
            }
            case 1002: {
                messageStrId = R.string.no_camera_permission;
                break;
            }
            case 1003: {
                messageStrId = R.string.no_sdcard_permission;
                break;
            }
            case 1008: {
                messageStrId = R.string.no_phone_stage_permission;
                break;
            }
            default: {
                return;
            }
        }
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        };
        PermissionDialogs.showDeniedDialog(this, listener, SystemUtils.getString2(messageStrId));
    }

    private class PhoneCallListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // Call states are ignored before init, for example while waiting for landscape.
            if (liveController == null) {
                return;
            }
            switch (state) {
                // Idle calls the same presenter method as onResume and ringing the same one as
                // onPause; off-hook falls to default and does nothing.
                case TelephonyManager.CALL_STATE_IDLE: {
                    Log.d("NO_VIDEO", "onCallStateChanged: onResumeView");
                    liveController.onViewHidden();
                    break;
                }
                case TelephonyManager.CALL_STATE_RINGING: {
                    Log.d("NO_VIDEO", "onCallStateChanged: onPauseView");
                    liveController.onViewReady();
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results reach the presenter; any other result goes to the superclass
        // alone.
        if (resultCode != RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        } else {
            liveController.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so leaving the page is left to the presenter; before init, a back
        // press does nothing.
        if (liveController != null) {
            liveController.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The null check makes init run once, on the first configuration change after landscape
        // was requested.
        if (pendingLandscapeInit && liveController == null) {
            init();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        XVideoGroup videoGroup = (XVideoGroup) intent.getSerializableExtra("xvideogroup");

        // 该类型需横屏显示，等横屏切换完成后再初始化
        if (2 == videoGroup.videoSrcType
                && getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            pendingLandscapeInit = true;
        }
        setAllowRotation(true);
        super.onCreate(savedInstanceState);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (!pendingLandscapeInit) {
            init();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Gives the volume keys back to the system stream, which init had replaced.
        setVolumeControlStream(AudioManager.STREAM_SYSTEM);
        unregisterCallListener();
        if (liveController != null) {
            // Presenter teardown happens only if init ran.
            liveController.onDestroyView();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (liveController != null) {
            Log.d("NO_VIDEO", "onPause: ");
            liveController.onViewReady();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (liveController != null) {
            Log.d("NO_VIDEO", "onResume: ");
            liveController.onViewHidden();
        }
    }
}
