/*
 * Declares the paired presenter and view for the announcement list. The presenter loads one page
 * by group and offset. The view shows progress, results, errors and end states.
 */
package com.galvonex.ui.activity.announcement;

import com.melvenix.android.base.BasePresenter;
import com.melvenix.android.base.Callback;

import java.util.List;

public interface AnnouncementContract {

    interface Presenter extends BasePresenter {
        void loadAnnouncements(boolean refresh, String groupId, String offsetId);
    }

    interface View2 extends Callback<Presenter> {
        void showRefreshProgress();

        void showLoadMoreProgress();

        /**
         * The presenter checks this before it delivers results, so a screen that has closed is not
         * updated.
         */
        boolean isViewFinished();

        void showError(String error);

        void showAnnouncements(List<AnnouncementEntity> announcements);

        void showRefreshEnd(boolean success);

        void showLoadMoreEnd(boolean success);
    }
}
