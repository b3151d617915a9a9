/*
 * Loads the meeting-duration and working-day settings for the settings screen. When there is no
 * network it reads cached values from FocusPushUtils. Otherwise it fetches both values from the
 * server through FocusPushManager and caches each one that arrives. Results go back to the
 * screen's presenter: the working-day pair through onStateSaved and the duration through
 * onStateError. It also offers text helpers that the presenter uses to turn stored strings into
 * labels.
 */
package com.galvonex.ui.activity.focuspush;

import android.text.TextUtils;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.util.SystemUtils;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.ui.activity.focuspush.data.BaseFocusPushInfo;

public class FocusPushLoader {
    private FocusPushContract.PushView presenter;

    public FocusPushLoader(FocusPushContract.PushView presenter) {
        this.presenter = presenter;
    }

    /**
     * Runs synchronously, so the screen's text views must already exist when loadSettings is
     * called offline.
     */
    private void loadLocalSettings(){
        String statusPair = FocusPushUtils.getStatusPair();
        String meetingTime = FocusPushUtils.getMeetingDurationValue();
        presenter.onStateSaved(statusPair);
        presenter.onStateError(meetingTime);
    }

    public void loadSettings() {
        boolean isNetConnect = SystemUtils.isNetworkConnected(MelvenixApplication.getContext());
        if (!isNetConnect) {
            loadLocalSettings();
            return;
        }
        fetchRemoteSettings();
    }


    /**
     * Starts two separate asynchronous requests, so the duration and working-day results can
     * arrive in either order. A failed request or an empty value is dropped without telling the
     * screen, which keeps its current text, and the cache is left as it was.
     */
    public void fetchRemoteSettings() {
        FocusPushManager.getInstance().fetchByType("meeting_duration", new FocusPushManager.FocusPushCallback() {
            @Override
            public void onResult(boolean success, BaseFocusPushInfo info, NetworkException e) {
                if (!success || info == null) {
                    return;
                }
                String value = info.getValue();
                if (TextUtils.isEmpty(value)) {
                    return;
                }
                // Each value is shown first and then cached, so the next offline load shows the
                // same thing.
                presenter.onStateError(value);
                FocusPushUtils.saveTimestamp(value);
            }
        });

        FocusPushManager.getInstance().fetchByType("working_day", new FocusPushManager.FocusPushCallback() {
            @Override
            public void onResult(boolean success, BaseFocusPushInfo info, NetworkException e) {
                if (!success || info == null) {
                    return;
                }
                String value = info.getValue();
                if (TextUtils.isEmpty(value)) {
                    return;
                }
                presenter.onStateSaved(value);
                FocusPushUtils.saveCountdown(value);
            }
        });
    }


    /**
     * These four helpers only delegate to FocusPushUtils and hold no state of their own.
     */
    public String getWorkDayText(String state) {
        return FocusPushUtils.firstSegment(state);
    }

    public String getWorkTimeText(String state) {
        return FocusPushUtils.secondSegment(state);
    }

    public String getDurationText(String pair) {
        return FocusPushUtils.getDurationTip(pair);
    }

    public String formatWorkDays(String workDays) {
        return FocusPushUtils.joinWeekdays(workDays);
    }

}
