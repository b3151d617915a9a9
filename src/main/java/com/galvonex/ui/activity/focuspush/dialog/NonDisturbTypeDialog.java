package com.galvonex.ui.activity.focuspush.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.hqy.yzj.R;
import com.melvenix.android.util.ToastUtils;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.ui.activity.focuspush.FocusPushManager;
import com.galvonex.ui.activity.focuspush.FocusPushUtils;
import com.galvonex.ui.activity.focuspush.data.BaseFocusPushInfo;
import com.galvonex.ui.activity.focuspush.event.FocusPushStateEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Picks the focus mode to turn on: meeting (for the set meeting duration) or off work (until the
 * next work time). The settings row opens the settings screen through the listener.
 */
public class NonDisturbTypeDialog extends Dialog implements View.OnClickListener {

    public interface OnSettingClickListener {
        void onSettingClick();
    }

    private OnSettingClickListener listener;

    public NonDisturbTypeDialog(Context context, OnSettingClickListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_non_disturb_type);
        findViewById(R.id.tv_dnd_meeting).setOnClickListener(this);
        findViewById(R.id.tv_dnd_off_work).setOnClickListener(this);
        findViewById(R.id.tv_dnd_setting).setOnClickListener(this);
        updateStatus();
    }

    /** Marks the mode that is on now (selected state of its row); called again when the state changes. */
    public void updateStatus() {
        View meeting = findViewById(R.id.tv_dnd_meeting);
        View offWork = findViewById(R.id.tv_dnd_off_work);
        if (meeting == null || offWork == null) {
            return;
        }
        meeting.setSelected(FocusPushUtils.isMeetingState());
        offWork.setSelected(FocusPushUtils.isOffWorkState());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_dnd_meeting) {
            switchState(FocusPushUtils.STATE_MEETING);
        } else if (id == R.id.tv_dnd_off_work) {
            switchState(FocusPushUtils.STATE_OFF_WORK);
        } else if (id == R.id.tv_dnd_setting) {
            dismiss();
            if (listener != null) {
                listener.onSettingClick();
            }
        }
    }

    private void switchState(final String state) {
        final Context context = getContext();
        FocusPushManager.getInstance().queryState(state, new FocusPushManager.FocusPushCallback() {
            @Override
            public void onResult(boolean success, BaseFocusPushInfo info, NetworkException e) {
                if (success && info != null && FocusPushUtils.isActiveState(info.getState())) {
                    FocusPushUtils.saveState(info.getState());
                    FocusPushUtils.saveRemindTip(info.getTime());
                    FocusPushUtils.broadcastDndChange(true);
                    EventBus.getDefault().post(new FocusPushStateEvent(true));
                    dismiss();
                } else if (e != null) {
                    ToastUtils.showShortToast(context, e.getErrorMessage());
                } else {
                    ToastUtils.showShortToastById(context, R.string.ext_270);
                }
            }
        });
    }
}
