/*
 * Fetches one partner count and maps it to one of two display states on MemberCountView, with
 * loading started before the request and dismissed in both callbacks.
 */
package com.galvonex.ui.presenter;

import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.request.PartnerNumRequest;
import com.galvonex.ui.contract.MemberCountPresenterContract;
import com.galvonex.ui.view2.MemberCountView;

public class MemberCountPresenter implements MemberCountPresenterContract {

    private MemberCountView view;

    /**
     * Passed to showProgress for a zero or negative count and for any request error; nonEmptyState
     * is used only for a positive count.
     */
    private int emptyState = 1;
    private int nonEmptyState = 2;

    @Override
    public void setCallback(MemberCountView view) {
        this.view = view;
    }

    @Override
    public void loadInitialData() {
        // dismissLoading is called on both success and failure, so each start is paired with a stop.
        view.startLoading();


        PartnerNumRequest request = new PartnerNumRequest(new NetworkResponse2.RequestCallback<Integer>() {

            @Override
            protected void onError(NetworkException ex) {
                view.showProgress(emptyState);
                view.dismissLoading();
            }

            @Override
            protected void onSuccess(Integer data) {
                // Example: a count of 0 or -1 sends emptyState, while a count of 5 sends
                // nonEmptyState.
                if (data <= 0) {
                    view.showProgress(emptyState);
                } else {
                    view.showProgress(nonEmptyState);
                }

                view.dismissLoading();
            }
        });

        RequestManager.getInstance().executeAsync(request);
    }
}
