package com.dornemex.eas.eclite.ui;

import android.view.View;

import com.melvenix.android.base.BasePresenter;
import com.melvenix.android.base.BaseView;

/**
 * View for an app's open state and action button.
 */
public interface AppDetailView extends BaseView<BasePresenter> {

    void showUnreadCount(long unread);

    /**
     * isXY takes the trial flag; lastDay is the remaining days.
     */
    void showOpenState(boolean isOpen, boolean isXY, int lastDay, String beginTime, String endTime);

    void setActionClickListener(View.OnClickListener listener);

    void showEmpty();

    /**
     * Presenter events for the view; the argument is the BasePresenter that sent it. Views that
     * do not listen keep this default.
     */
    default void onPresenterEvent(Object event) {
    }
}
