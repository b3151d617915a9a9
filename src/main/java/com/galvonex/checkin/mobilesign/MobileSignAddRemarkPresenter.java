/*
 * Connects the add-remark view to CrmVipLoader: loadCrmVip starts the request, and the loader
 * calls onCrmVipResult, which forwards the answer to the view as the visit section's visibility.
 */
package com.galvonex.checkin.mobilesign;

public class MobileSignAddRemarkPresenter implements MobileSignContract.Presenter {

    private CrmVipLoader loader = null;
    private MobileSignContract.View2 view = null;

    public MobileSignAddRemarkPresenter(MobileSignContract.View2 view) {
        this.view = view;
        this.loader = new CrmVipLoader(this);
    }

    @Override
    public void loadCrmVip() {
        loader.requestCrmVip();
    }

    public void onCrmVipResult(boolean result) {
        if (view != null) {
            view.setVisitVisible(result);
        }
    }

}
