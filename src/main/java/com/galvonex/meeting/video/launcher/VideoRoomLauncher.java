package com.galvonex.meeting.video.launcher;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.hqy.yzj.R;
import com.melvenix.android.util.LoadingDialogHelper;
import com.dornemex.eas.eclite.support.dialog.DialogUtils;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.galvonex.meeting.common.base.WifiTipHelper;
import com.galvonex.meeting.common.notification.MeetingNotifier;
import com.galvonex.meeting.video.bean.XVideoGroup;
import com.galvonex.meeting.video.control.RoomApi;
import com.galvonex.meeting.video.ui.videoLive.TencentLiveActivity;

/**
 * Joins an existing live room (from the active meetings bar and list), as LiveStarter does for a
 * new one.
 */
public class VideoRoomLauncher {

    public static void joinRoom(@NonNull final Activity activity, final String yzjRoomId) {
        WifiTipHelper.checkWifi(activity, new WifiTipHelper.WifiConfirmCallback() {
            @Override
            public void onConfirm(boolean keepGoing) {
                if (!keepGoing) {
                    return;
                }
                LoadingDialogHelper.getInstance().showMessage(activity, CursorUtils.getStringById(R.string.live_create_tip), true, false);
                new RoomApi().joinRoom(yzjRoomId, new RoomApi.Callback<XVideoGroup>() {
                    @Override
                    public void onResult(boolean isSuccess, XVideoGroup room, int errorCode, String errorMsg) {
                        LoadingDialogHelper.getInstance().dismissDialog();
                        if (isSuccess && room != null) {
                            TencentLiveActivity.start(activity, room);
                        } else {
                            // The room is gone: its entry leaves the bar.
                            MeetingNotifier.clearNotification(yzjRoomId);
                            if (TextUtils.isEmpty(errorMsg)) {
                                errorMsg = CursorUtils.getStringById(R.string.live_create_failed);
                            }
                            DialogUtils.showDialog(activity,
                                    CursorUtils.getStringById(R.string.tip), errorMsg,
                                    CursorUtils.getStringById(R.string.btn_dialog_ok), null);
                        }
                    }
                });
            }
        });
    }
}
