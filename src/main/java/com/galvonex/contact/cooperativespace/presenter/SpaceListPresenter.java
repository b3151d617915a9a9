/*
 * Fetches every cooperative space in one request, keeps the result in memory, and filters that
 * cached list by name on demand without going back to the server. setView must run before a load
 * succeeds or filterSpaces is called, because both paths call the view without a null check.
 * filterSpaces only sees data after a successful load.
 */
package com.galvonex.contact.cooperativespace.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.melvenix.android.util.ToastUtils;
import com.galvonex.contact.cooperativespace.request.SpaceListRequest;
import com.galvonex.contact.domain.SpaceInfo;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;

import java.util.ArrayList;
import java.util.List;

public class SpaceListPresenter implements SpaceListContract.Presenter {
    private Context mContext;
    private SpaceListContract.View2 view;
    /**
     * Holds the last successful load; it is null until then and is left unchanged when a load
     * fails.
     */
    private List<SpaceInfo> spaces;

    public SpaceListPresenter(Context context) {
        mContext = context;
    }

    @Override
    public void setView(SpaceListContract.View2 view) {
        this.view = view;
    }

    @Override
    public void loadSpaces() {
        final SpaceListRequest request = new SpaceListRequest(new NetworkResponse2.RequestCallback<List<SpaceInfo>>() {
            @Override
            protected void onError(NetworkException e) {
                ToastUtils.showLongToast(mContext, e.getErrorMessage());
            }

            @Override
            protected void onSuccess(List<SpaceInfo> data) {
                spaces = data;
                view.showSpaces(spaces, false);
            }
        });
        // An empty key and a single page of up to 10000 rows ask for the whole list at once, which
        // is what lets filterSpaces work locally.
        request.setKey("");
        request.setPage(1);
        request.setSize(10000);
        RequestManager.getInstance().executeAsync(request);
    }

    @Override
    public void filterSpaces(String filterName) {
        if (spaces == null || spaces.isEmpty()) {
            view.showSpaces(null, false);
            return;
        }
        if (TextUtils.isEmpty(filterName)) {
            view.showSpaces(spaces, false);
            return;
        }
        List<SpaceInfo> spaceInfos = new ArrayList<>();
        for (int i = 0; i < spaces.size(); i++) {
            SpaceInfo s = spaces.get(i);
            // Matching is a case-sensitive substring test, and spaces with an empty name never
            // match: keyword "Lab" keeps "Design Lab" but not "lab room".
            if (!TextUtils.isEmpty(s.getSpaceName()) && s.getSpaceName().contains(filterName)) {
                spaceInfos.add(s);
            }
        }
        view.showSpaces(spaceInfos, true);
    }
}
