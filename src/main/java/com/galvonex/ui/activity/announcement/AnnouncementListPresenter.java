/*
 * Fetches one page of announcements for a group through the request manager. It either replaces or
 * extends a list that is kept across calls, then pushes the whole list to the view on the main
 * thread. The constructor hands itself to the view through onResult, so the view gets its
 * presenter as soon as the presenter is built.
 */
package com.galvonex.ui.activity.announcement;

import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.request.AnnouncementListRequest;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class AnnouncementListPresenter implements AnnouncementContract.Presenter {
    private AnnouncementContract.View2 view;
    /**
     * Holds every page loaded so far. A refresh empties it before adding the new page, and a
     * load-more appends to it.
     */
    private List<AnnouncementEntity> announcements;

    public AnnouncementListPresenter(AnnouncementContract.View2 view) {
        this.view = view;
        announcements = new ArrayList<>();
        this.view.onResult(this);
    }

    @Override
    public void loadAnnouncements(final boolean isRefresh, String groupId, String offsetId) {
        if (isRefresh) {
            view.showRefreshProgress();
        } else {
            view.showLoadMoreProgress();
        }
        AnnouncementListRequest listRequest = new AnnouncementListRequest(null);
        listRequest.setParam(groupId, offsetId);
        // The response is observed on the main thread because the callback updates the view.
        RequestManager.getInstance().executeObservable(listRequest)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer() {
            public void onResponse(NetworkResponse2<AnnouncementListRequest.AnnouncementListResult> response) throws Exception {
                // Drops the response once the view has finished, so no widget is touched after the
                // screen closes.
                if (view.isViewFinished()) {
                    return;
                }
                // The end of progress is reported as true whenever a callback arrives, even for a
                // failed response. Failure is shown separately through showError.
                if (isRefresh) {
                    view.showRefreshEnd(true);
                } else {
                    view.showLoadMoreEnd(true);
                }
                if (response == null) {
                    return;
                }
                if (response.isSuccess()) {
                    if (isRefresh) {
                        announcements.clear();
                    }
                    announcements.addAll(response.getResult().notices);
                } else {
                    String errorMsg = response.getError().getErrorMessage();
                    view.showError(errorMsg);
                }
                // The list is shown on both success and failure. After a failed refresh it still
                // holds the earlier items.
                view.showAnnouncements(announcements);
            }

            @Override
            public void accept(Object o) throws Exception {
                // The raw object is cast to NetworkResponse2 and forwarded to onResponse.
                onResponse((NetworkResponse2) o);
            }
        });
    }

    @Override
    public void start() {

    }
}
