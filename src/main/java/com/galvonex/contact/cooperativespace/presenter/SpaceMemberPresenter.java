/*
 * Requests one page of a space's members, filtered by a key, and turns the asynchronous result
 * into view calls. The caller owns the paging: it passes page, size and the load-more and refresh
 * flags, and these are handed back to the view unchanged in the callbacks.
 */
package com.galvonex.contact.cooperativespace.presenter;

import android.content.Context;

import com.melvenix.android.util.ToastUtils;
import com.galvonex.contact.cooperativespace.request.SpaceMemberRequest;
import com.galvonex.contact.domain.CooperativePerson;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;

import java.util.List;

public class SpaceMemberPresenter implements SpaceMemberContract.Presenter {
    private Context mContext;
    private SpaceMemberContract.View2 view;

    public SpaceMemberPresenter(Context context) {
        this.mContext = context;
    }

    @Override
    public void setView(SpaceMemberContract.View2 view) {
        this.view = view;
    }

    @Override
    public void loadUsers(final String spaceId, String key, final int page, int size, final boolean isLoadMore, final boolean isRefresh) {
        // The loading indicator is shown only for pages after the first.
        if (page != 1) {
            view.showLoading();
        }
        SpaceMemberRequest request = new SpaceMemberRequest(new NetworkResponse2.RequestCallback<List<CooperativePerson>>() {
            @Override
            protected void onError(NetworkException e) {
                ToastUtils.showLongToast(mContext, e.getErrorMessage());
                view.updateLoadMore(isLoadMore, false);
            }

            @Override
            protected void onSuccess(List<CooperativePerson> data) {
                // hasEmpty is true only for page 1 or lower, so an empty page 2 gives false.
                boolean hasEmpty = page > 1 ? false : true;
                // An empty or null page leaves updateLoadMore uncalled, so the view's load-more
                // state stays as it was; only an error switches it off.
                if (data == null || data.isEmpty()) {
                    view.showUsers(data, isRefresh, hasEmpty);
                    view.showEmpty();

                } else {
                    view.updateLoadMore(isLoadMore, true);
                    view.showUsers(data, isRefresh, hasEmpty);
                }
            }
        });
        request.setSpaceId(spaceId);
        request.setKey(key);
        request.setPage(page);
        request.setSize(size);
        RequestManager.getInstance().executeAsync(request);
    }
}
