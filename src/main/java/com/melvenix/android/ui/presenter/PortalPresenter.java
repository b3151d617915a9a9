/*
 * Loads the stored portal app list for a PortalView through RequestManager and, when the result is
 * empty or no user id is known, asks the server for the list. The request callback reads rows from
 * PortalModelDao in run, and success copies them into portalList and hands that list to the view.
 * isLoading keeps a second load from being queued while one is running. setAdapter must be called
 * before a load succeeds, and onDestroy cancels the request whose id the last load stored.
 */
package com.melvenix.android.ui.presenter;

import android.text.TextUtils;

import com.melvenix.android.base.BasePresenter;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.dao.PortalModelDao;
import com.melvenix.android.network.RequestManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.view.PortalView;
import com.melvenix.android.util.NetworkUtils;
import com.melvenix.android.util.PortalActions;
import com.dornemex.store.prefs.ChatManager;
import com.dornemex.eas.eclite.model.PortalModel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class PortalPresenter implements BasePresenter {
    private PortalView adapter;
    /**
     * Set in run and cleared in success or fail, so a loadPortals call made while it is true does
     * nothing.
     */
    private AtomicBoolean isLoading = new AtomicBoolean(false);
    /**
     * Reused list handed to the view; each success clears and refills it rather than replacing it.
     */
    private List<PortalModel> portalList = new ArrayList<>();
    private PortalModelDao portalDao = new PortalModelDao("");
    /**
     * Id of the most recent request, used only by onDestroy to cancel it.
     */
    private int requestId;

    public void loadPortals() {
        loadPortals(true);
    }

    /**
     * With fetchIfEmpty false the stored apps are only shown: the load that the app list's own
     * answer starts asks for it no more, so a user without apps is not asked for again and again.
     */
    public void loadPortals(final boolean fetchIfEmpty) {
        if (!isLoading.get()) {
            requestId = RequestManager.request(null, new RequestManager.RequestCallback<Object>() {
                List<PortalModel> items;

                @Override
                public void run(Object params) throws AbsException {
                    isLoading.set(true);
                    this.items = portalDao.findAll();
                    // 指定时间之后，非个人空间下去掉应用900003
                    if (null != this.items && PortalActions.isActiveAfter("2016-10-22 00:00:00")
                            && !UserPrefs.isPersonalSpace()) {
                        for (PortalModel appInfo : this.items) {
                            if ("900003".equals(appInfo.getAppId())) {
                                // The loop stops right after the removal, so iteration never
                                // continues over a list that was just changed.
                                this.items.remove(appInfo);
                                break;
                            }
                        }
                    }
                }

                @Override
                public void success(Object result) {
                    portalList.clear();
                    if (this.items != null) {
                        portalList.addAll(this.items);
                    }
                    adapter.showPortals(portalList);
                    isLoading.set(false);
                    // An empty user id also triggers the fetch, and the id is passed along as read
                    // even when it is empty; without a network no fetch is made and the stored
                    // list stays shown.
                    if (fetchIfEmpty && (portalList == null || portalList.isEmpty() || TextUtils.isEmpty(ChatManager.getInstance().getUserId()))) {
                        String id = ChatManager.getInstance().getUserId();
                        if (NetworkUtils.isNetworkAvailable(MelvenixApplication.getContext())) {
                            PortalActions.fetchAppListAsync(id);
                        }
                    }
                }

                @Override
                public void fail(Object failParams, AbsException e) {
                    isLoading.set(false);
                }
            });
        }
    }

    public void setAdapter(PortalView adapter) {
        this.adapter = adapter;
    }

    @Override
    public void start() {
    }

    public void onDestroy() {
        RequestManager.getInstance().getExecutor().cancelTask(this.requestId, true);
    }
}
