/*
 * Drives the open button and the trial or expiry display of an app detail screen. start() creates
 * an AppExpirePresenter, registers this object for its callbacks and asks for the app's detail.
 * onAppDetailLoaded then starts the fee check. onIsExpireByFeeSuccess either shows the open state
 * or reads the app's last day, and onGetLastDaySuccess caches that value in TeamSettings once per
 * day. showOpenButton separately fetches the app's service account through AppDetailPresenter and
 * hands the view a click listener. setAppId and setView must be called before start(), because the
 * callbacks read mAppId and view.
 */
package com.dornemex.eas.eclite.ui;

import android.app.Activity;
import android.view.View;

import com.melvenix.android.base.BasePresenter;
import com.melvenix.android.prefs.TeamSettings;
import com.melvenix.android.ui.appcenter.AppExpirePresenter;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.PortalActions;
import com.dornemex.eas.eclite.message.openserver.SerPubResponse;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.model.PortalModel;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.ui.util.StringUtils;
import com.dornemex.xuntong.lightapp.runtime.LightAppLauncher;

public class AppActionPresenter implements BasePresenter, AppExpirePresenter.ExpireView, AppExpirePresenter.AppDetailView, AppExpirePresenter.NoteExpiredView {


    /**
     * Last portal passed to onAppDetailLoaded, which may be null; getPortalModel returns it.
     */
    private PortalModel mPortalModel;

    private int requestId;
    private AppDetailView view;
    private String mAppId;
    /**
     * Created in start(), so onAppDetailLoaded and onIsExpireByFeeSuccess need start() to have run
     * first.
     */
    private AppExpirePresenter favManager;

    /**
     * The mAppId parameter shadows the field, so this works on the passed id and leaves the field
     * unchanged; a blank id does nothing. Type "1" is sent with a callback, so navigation comes
     * from the listener built here rather than from AppDetailPresenter itself.
     */
    public void showOpenButton(final Activity activity, final String mAppId) {
        if (StringUtils.isBlank(mAppId)) {
            return;
        }
        requestId = AppDetailPresenter.fetchAppDetail(activity, mAppId, "1", new AppDetailPresenter.AppDetailCallback() {
            @Override
            public void onDetailLoaded(Person person, SerPubResponse response) {
                // With configEnabled false no listener is built or set.
                if (response.configEnabled) {
                    View.OnClickListener listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // useService 2 opens eventData as a light-app URL. Other values follow
                            // the same person branching as the no-callback path of
                            // AppDetailPresenter.fetchAppDetail, and a null person leads to
                            // customer service.
                            if (response.useService == 2) {
                                LightAppLauncher.openUrl(activity, response.eventData, "");
                            } else {
                                if (person == null) {
                                    CurrentUser.get().openCustService(activity);
                                    return;
                                }
                                if (person.subscribe == 1) {
                                    PortalActions.unsubscribeApp(activity, person);
                                }

                                if (person.manager == 1) {
                                    IntentHelper.createGroupAndOpen(activity, person.name, person.id);
                                } else {
                                    IntentHelper.openUserInfoWithSource(activity, person, response.eventData);
                                }
                            }
                        }
                    };
                    if (view != null) {
                        view.setActionClickListener(listener);
                    }
                }
            }
        });
    }

    /**
     * The failure and admin callbacks are empty, so those outcomes change nothing here.
     */
    @Override
    public void onNoteAppExpired() {

    }

    @Override
    public void onNoteAppExpiredFail() {

    }

    @Override
    public void onIsExpireByFeeFail() {

    }

    @Override
    public void onToAdminSuccess() {

    }

    @Override
    public void onToAdminFail() {

    }

    @Override
    public void onGetLastDayFail() {

    }

    @Override
    public void onGetAppDetailFail() {

    }

    @Override
    public void onIsExpireByFeeSuccess(boolean isFreeApp, boolean isAdmin, boolean isFreeByTrial, int remainDay, String startDate, String endDate) {
        // Free apps show the open state at once. Otherwise the cached last day is refreshed when
        // TeamSettings.needsUpdateToday says so. A cached value of 0 or less, including the -1
        // stored for a zero result, shows nothing.
        if (isFreeApp) {
            view.showOpenState(isAdmin, isFreeByTrial, remainDay, startDate, endDate);
        } else {
            if (TeamSettings.needsUpdateToday(mAppId)) {
                favManager.getLastDayByEid(mAppId);
            } else {
                long lastDay = TeamSettings.getAppLastDay(mAppId);
                if (lastDay > 0) {
                    view.showUnreadCount(TeamSettings.getAppLastDay(mAppId));
                }

            }
        }
    }

    @Override
    public void onGetLastDaySuccess(int lastDay) {
        // The refresh date is recorded before the value is checked, so it is saved even when
        // lastDay is -1 and nothing is cached. A result of 0 is stored as -1, so later cached
        // reads skip display; lastDay 7 is cached and shown as 7.
        TeamSettings.saveUpdateDate(mAppId);
        if (lastDay == -1) {
            return;
        }
        if (lastDay == 0) {
            TeamSettings.putAppLastDay(mAppId, -1);
        } else {
            TeamSettings.putAppLastDay(mAppId, lastDay);
            view.showUnreadCount(lastDay);
        }
    }

    @Override
    public void onAppDetailLoaded(PortalModel portalModel) {
        // Only a portal with FIsFree equal to 1 starts the fee-expiry check; the portal is stored
        // either way, including null.
        if (portalModel != null && portalModel.FIsFree == 1) {
            favManager.checkExpireByFeeApp(mAppId);
        }
        mPortalModel = portalModel;
    }

    public void setAppId(String appId) {
        this.mAppId = appId;
    }

    @Override
    public void start() {
        // Each call makes a new AppExpirePresenter and starts detail loading at once with the
        // current mAppId.
        favManager = new AppExpirePresenter();
        favManager.register(this);
        favManager.getAppDetail(mAppId);
    }

    public void release() {

    }

    public void setView(AppDetailView view) {
        this.view = view;
    }

    public PortalModel getPortalModel() {
        return mPortalModel;
    }
}
