/*
 * Defines the presenter and view sides of the focus-mode detail screen, where the int type passed
 * around selects the page: 0 detail, 1 workdays, 2 meeting duration.
 */
package com.galvonex.ui.activity.focuspush.detail;

import android.content.Intent;

import com.galvonex.ui.activity.focuspush.data.BaseConfigInfo;

import java.util.List;

public interface FocusPushDetailContract {

    interface Presenter {
        void cancelFocusPush();

        /**
         * The shown implementation also drives the view's page setup during this call.
         */
        int getDisturbType(Intent data);

        void refreshTips();

        void saveMeetingDuration(BaseConfigInfo info);

        void saveWorkdays(String workDays, String workDaysStr);

        void onTypeChanged(int type);

        void loadConfigList(int type);
    }

    interface View2 {
        void setResult2(int resultCode, Intent data2);

        void closeView();

        void showCloseTip(boolean isInMeeting);

        void showPage(int type);

        void setTitleByType(int type);

        void showConfigList(List<BaseConfigInfo> list, int type);
    }
}
