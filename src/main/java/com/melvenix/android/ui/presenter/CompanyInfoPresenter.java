/*
 * Relays team operations and the creator-name lookup from a profile screen and reports each
 * outcome on a TipView. onCreate makes a TeamOperatePresenter and registers this class on it, and
 * onDestroy unregisters it. quitTeam, dissolveTeam and setCommonTeam go to that model, which
 * answers through the matching success or fail callback. loadCreatorName sends its own network
 * request and shows the reply. setTipView and onCreate must run before any of these calls, since
 * the model and the view are used without null checks.
 */
package com.melvenix.android.ui.presenter;

import com.hqy.yzj.R;
import com.melvenix.android.ui.appcenter.TeamOperatePresenter;
import com.melvenix.android.ui.view.TipView;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.SystemUtils;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.request.CreatorNameRequest;

public class CompanyInfoPresenter implements TeamOperatePresenter.TeamOperateView, ProfileView {
    /**
     * Created and registered in onCreate and unregistered in onDestroy, so it is null before
     * onCreate.
     */
    private TeamOperatePresenter model;
    /**
     * Set only through setTipView; every result callback and the creator-name reply write to it.
     */
    private TipView view;
    @Override
    public void onCreate() {
        model = new TeamOperatePresenter();
        model.register(this);
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
        model.unregister(this);
    }

    @Override
    public void onDissolveTeamSuccess() {
        // Each success callback shows its own string resource and then dismisses the view, while
        // the matching fail callback only shows a string and leaves the view open.
        view.showError(SystemUtils.getString2(R.string.me_my_company_2));
        view.dismiss();
    }

    @Override
    public void onDissolveTeamFail() {
        view.showError(SystemUtils.getString2(R.string.me_my_company_1));
    }

    @Override
    public void onQuitTeamSuccess() {
        view.showError(SystemUtils.getString2(R.string.me_my_company_4));
        view.dismiss();
    }

    @Override
    public void onQuitTeamFail() {
        view.showError(SystemUtils.getString2(R.string.me_my_company_3));
    }

    @Override
    public void onHandOverTeamSuccess() {
    }

    @Override
    public void onHandOverTeamFail() {
    }

    @Override
    public void onSetCommonTeamSuccess() {
        view.showError(SystemUtils.getString2(R.string.me_my_company_6));
        view.dismiss();
    }

    @Override
    public void onSetCommonTeamFail() {
        view.showError(SystemUtils.getString2(R.string.me_my_company_5));
    }

    public void onRefresh() {

    }

    @Override
    public void onDestroyView() {

    }

    public void onMarkRead() {

    }

    public void onMarkUnread() {

    }

    @Override
    public void loadCreatorName(String createUserId) {
        // Empty ids send no request, so the view gets no showInfo call at all.
        if (!StringUtils2.isEmpty(createUserId)) {
            CreatorNameRequest request = new CreatorNameRequest(new NetworkResponse2.RequestCallback<String>() {
                @Override
                protected void onError(NetworkException e) {
                    // On a network error the view is given an empty string, so any earlier creator
                    // name it showed is replaced by nothing.
                    view.showInfo("");
                }

                @Override
                protected void onSuccess(String s) {
                    view.showInfo(s);
                }

            });
            request.setUserid(createUserId);
            // Runs asynchronously, so showInfo arrives later through onSuccess or onError.
            com.galvonex.networksdk.transport.RequestManager.getInstance().executeAsync(request);
        }
    }

    @Override
    public void quitTeam(String teamId) {
        model.quitTeam(teamId);
    }

    @Override
    public void dissolveTeam(String teamId) {
        model.dissolveTeam(teamId);
    }

    @Override
    public void setCommonTeam(String teamId) {
        model.setCommonTeam(teamId);
    }

    @Override
    public void setTipView(TipView view) {
        this.view = view;
    }

}
