/*
 * Presenter for the settings screen. It turns row clicks into navigation calls on the activity and
 * saves a chosen working time to the server. It also turns stored setting strings into display
 * text with the help of FocusPushLoader. The loader calls back through onStateSaved with the
 * working-day and time pair and through onStateError with the meeting duration.
 */
package com.galvonex.ui.activity.focuspush;

import android.app.Dialog;
import android.text.TextUtils;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.util.ToastUtils;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.ui.activity.focuspush.data.BaseFocusPushInfo;

public class FocusPushSettingPresenterImpl implements FocusPushContract.PushView {

    private FocusPushContract.PushPresenter view;
    private FocusPushLoader loader;

    public FocusPushSettingPresenterImpl(FocusPushContract.PushPresenter view) {
        this.view = view;
        this.loader = new FocusPushLoader(this);
    }

    /**
     * A null dialog, or one that is already hidden, is left alone, so this can be called from
     * onDestroy even if the picker never opened.
     */
    @Override
    public void onShowDialog(Dialog timeDialog) {
        if (timeDialog != null && timeDialog.isShowing()) {
            timeDialog.dismiss();
        }
    }

    @Override
    public void onDataLoaded() {
        this.view.onDataReady();
    }

    @Override
    public void onSaveSuccess() {
        this.loader.loadSettings();
    }

    @Override
    public void onCancel() {
        this.view.onPresenterStart();
    }

    @Override
    public void onDismiss() {
        this.view.onRefresh();
    }

    /**
     * Saves formatTime under "working_day". A successful reply of that type caches the returned
     * value and shows showTime. A successful reply of any other type shows a fixed toast. A
     * failure shows the server's error message only when an exception is present; otherwise
     * nothing is shown.
     */
    @Override
    public void onTimeSelected(final String showTime, String formatTime) {
        FocusPushManager.FocusPushCallback callback = new FocusPushManager.FocusPushCallback() {
            @Override
            public void onResult(boolean success, BaseFocusPushInfo info, NetworkException e) {
                if (success && info != null) {
                    String type = info.getType();
                    if (TextUtils.equals(type, "working_day")) {
                        FocusPushUtils.saveCountdown(info.getValue());
                        view.showTip(showTime);
                    } else {
                        ToastUtils.showShortToastById(MelvenixApplication.getContext(), R.string.ext_270);
                    }
                    return;
                }
                if (e != null) {
                    ToastUtils.showShortToast(MelvenixApplication.getContext(), e.getErrorMessage());
                }
            }
        };
        FocusPushManager.getInstance().saveValue("working_day", formatTime, callback);
    }

    /**
     * Takes one stored string and shows two parts of it: the second segment as the work time, and
     * the first segment, turned into weekday text, as the working days.
     */
    @Override
    public void onStateSaved(String state) {
        String showWorkTime = this.loader.getWorkTimeText(state);
        String showWorkDay = this.loader.getWorkDayText(state);
        String showWeekday = this.loader.formatWorkDays(showWorkDay);
        this.view.loadState(showWeekday);
        this.view.showTip(showWorkTime);
    }

    /**
     * Turns the stored duration value into tip text with FocusPushUtils.getDurationTip and shows
     * it in the meeting-duration view.
     */
    @Override
    public void onStateError(String state) {
        String showMeetingDuration = this.loader.getDurationText(state);
        this.view.saveFlag(showMeetingDuration);
    }
}
