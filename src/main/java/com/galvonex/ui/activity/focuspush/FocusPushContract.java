package com.galvonex.ui.activity.focuspush;

import android.app.Dialog;

/**
 * Contract of the do-not-disturb settings screen. PushView is what the presenter offers to the
 * screen; PushPresenter is what the screen offers back.
 */
public interface FocusPushContract {

    interface PushView {
        void onShowDialog(Dialog timeDialog);

        void onDataLoaded();

        void onSaveSuccess();

        void onCancel();

        void onDismiss();

        void onTimeSelected(String showTime, String formatTime);

        void onStateSaved(String state);

        void onStateError(String state);
    }

    interface PushPresenter {
        void onDataReady();

        void onPresenterStart();

        void onRefresh();

        void loadState(String workDays);

        void showTip(String showTime);

        void saveFlag(String durationTime);
    }
}
