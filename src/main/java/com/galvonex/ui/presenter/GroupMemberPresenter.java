/*
 * Presents a group's app-message list through a view that must also be an Activity, because toasts
 * and app launches cast it to one. start() calls showMemberRole, which in one job can fetch the
 * group's app-type list and then fetches page one of messages, applying both in handleResult.
 * showGroupCreated fetches pages asynchronously, either as a refresh or as a later page. Both
 * paths end in showResult or showError, which drive the adapter and the load-more footer state.
 * setGroupId must be called before either load, since every request is built from the shared
 * groupId field.
 */
package com.galvonex.ui.presenter;

import android.app.Activity;
import android.text.TextUtils;

import com.melvenix.android.domain.AppInfo;
import com.melvenix.android.domain.ShareMessage;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.view2.LoadMoreView;
import com.melvenix.android.util.ToastUtils;
import com.dornemex.xuntong.lightapp.runtime.LightAppLauncher;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.request.AppMessageListRequest;
import com.galvonex.request.AppMessageListRequest.AppMessageListResult;
import com.galvonex.request.AppTypeListRequest;
import com.galvonex.ui.contract.GroupSettingContract.GroupMemberContract;
import com.galvonex.ui.contract.GroupSettingContract.GroupMemberView;

import java.util.List;

public class GroupMemberPresenter implements GroupMemberContract {
    private GroupMemberView view;
    private String          groupId;

    /**
     * Hands the presenter to the view through onResult, so the view holds it before any load
     * starts.
     */
    public GroupMemberPresenter(GroupMemberView view) {
        this.view = view;
        this.view.onResult(this);
    }

    /**
     * On a failed refresh the list area is reset and the search cleared; on a failed page load
     * only the footer goes back to Idle. Concatenating with "" turns a null message into the text
     * "null".
     */
    private void showError(boolean refresh, NetworkException e) {
        if (refresh) {
            view.refreshGroups();
            view.clearSearch();
        } else {
            view.showDialog(LoadMoreView.LoadState.Idle);
        }
        ToastUtils.showShortToast((Activity) view, e.getErrorMessage() + "");
    }

    /**
     * A null result resets the group list and the footer. With no adapter, nothing is applied, not
     * even the footer state.
     */
    private void showResult(boolean refresh, AppMessageListResult result, boolean appInfoOk) {
        if (result == null) {
            view.refreshGroups();
            view.showDialog(LoadMoreView.LoadState.Idle);
            return;
        }
        if (view.getAdapter() == null) {
            return;
        }
        // A refresh replaces all items and selects the first one. It shows the empty-search view
        // or the search view depending on whether any message came back. A later page is appended
        // instead.
        if (refresh) {
            if (result.messages.size() <= 0) {
                view.clearSearch();
            } else {
                view.onSearchStart();
            }
            view.getAdapter().setItems(result.messages);
            // When appInfoOk is false, the group list is refreshed here as well.
            if (!appInfoOk)
                view.refreshGroups();
            view.selectPosition(0);
        } else {
            view.getAdapter().appendItems(result.messages);
        }
        // hasMore sets the footer: true keeps it Idle for another page, and false marks TheEnd.
        if (result.hasMore) {
            view.showDialog(LoadMoreView.LoadState.Idle);
        } else {
            view.showDialog(LoadMoreView.LoadState.TheEnd);
        }
    }

    /**
     * An empty url does nothing. Without an appId the url opens as a plain page; otherwise the
     * light app with that id is opened with the url.
     */
    public static void openAppUrl(Activity activity, String url, String title, String appId) {
        if (!TextUtils.isEmpty(url)) {
             if (TextUtils.isEmpty(appId)) {
                LightAppLauncher.openUrl(activity, url, title);
            } else {
                LightAppLauncher.openLightAppById(activity, appId, title, url);
            }
        }
    }

    @Override
    public void showGroupDetail(ShareMessage msg) {
        openAppUrl((Activity) view, msg.getWebpageUrl(), msg.getTitle(), msg.getAppId());
    }

    @Override
    public void showGroupCreated(String sort, String type, int pageCount, boolean refresh, boolean appInfoOk) {
        // Continues only with a non-null type and a non-empty groupId; otherwise it returns before
        // touching the view.
        if (!(type != null && !TextUtils.isEmpty(groupId))) {
            return;
        }

        AppMessageListRequest request = new AppMessageListRequest(new NetworkResponse2.RequestCallback<AppMessageListRequest.AppMessageListResult>() {
            @Override
            protected boolean isCanceled() {
                return view.hasMore();
            }

            @Override
            protected void onError(NetworkException e) {
                showError(refresh, e);
            }

            @Override
            protected void onSuccess(AppMessageListResult entity) {
                handleMessages(entity);
            }

            // A null entity is dropped, leaving the view in the state set before the request went
            // out.
            protected void handleMessages(AppMessageListResult entity) {
                if (entity != null) {
                    showResult(refresh, entity, appInfoOk);
                }
            }
        });
        // The view enters its loading state before the request is queued. A refresh also sets the
        // footer to TheEnd until showResult sets it again.
        if (refresh) {
            view.loadMoreGroups();
            view.showDialog(LoadMoreView.LoadState.TheEnd);
        } else {
            view.loadGroupList();
        }
        // Pages hold 20 items; pageCount fills the slot that showMemberRole sets to 1 for the
        // first page.
        request.setParams(groupId, sort, type, 20, pageCount);
        RequestManager.getInstance().executeAsync(request);
    }

    @Override
    public void showMemberRole(final String sort, final String type, final boolean loadAppInfo) {
        // The view enters its loading state before the job starts.
        view.loadMoreGroups();
        com.melvenix.android.network.RequestManager.request(null, new com.melvenix.android.network.RequestManager.RequestCallback<String>() {
            // These hold the two responses from run until handleResult. response1 stays null when
            // loadAppInfo is false.
            NetworkResponse2<List<AppInfo>> response1 = null;
            NetworkResponse2<AppMessageListRequest.AppMessageListResult> response2 = null;

            @Override
            public void run(String data) throws AbsException {
                // Both requests run synchronously and in order, so response1 is complete before
                // the message page is requested.
                if (loadAppInfo) {
                    AppTypeListRequest request1 = new AppTypeListRequest(null);
                    request1.setParams(groupId);
                    response1 = RequestManager.getInstance().executeSync(request1);
                }

                AppMessageListRequest request2 = new AppMessageListRequest(null);
                request2.setParams(groupId, sort, type, 20, 1);
                response2 = RequestManager.getInstance().executeSync(request2);

                // Either failure ends the job in fail() and skips handleResult.
                if ((response1 != null && !response1.isSuccess()) || !response2.isSuccess()) {
                    // If response2 succeeded, the failure must be response1's. For example, app
                    // types failing while messages succeed picks response1's error.
                    NetworkException error = response2.isSuccess() ? response1.getError() : response2.getError();
                    ToastUtils.showShortToast((Activity) view, error.getErrorMessage() + "");
                    // The toast is shown here because fail() only refreshes the group list.
                    throw new AbsException(error);
                }
            }

            @Override
            public void success(String data) {
                handleResult(data);
            }

            public void handleResult(String data) {
                // App types go to the filtered groups. If that request failed, null goes there
                // instead and a toast is shown.
                if (loadAppInfo && response1 != null) {
                    if (response1.isSuccess()) {
                        view.setFilteredGroups(response1.getResult());
                    } else {
                        view.setFilteredGroups(null);
                        ToastUtils.showShortToast((Activity) view, response1.getError().getErrorMessage() + "");
                    }
                }
                // The first page is applied as a refresh, with loadAppInfo passed as appInfoOk.
                if (response2 != null) {
                    if (response2.isSuccess()) {
                        showResult(true, response2.getResult(), loadAppInfo);
                    } else {
                        showError(true, response2.getError());
                    }
                }
                // The group list is refreshed last, after both responses are applied.
                view.refreshGroups();
            }

            @Override
            public void fail(String data, AbsException e) {
                view.refreshGroups();
            }
        });
    }

    @Override
    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    @Override
    public void start() {
        // The initial load uses an empty sort and type and includes the app-type list.
        showMemberRole("", "", true);
    }
}
