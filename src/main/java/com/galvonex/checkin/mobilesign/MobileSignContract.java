/*
 * Pairs the presenter's VIP request with the view callback that receives its answer.
 */
package com.galvonex.checkin.mobilesign;

public interface MobileSignContract {
    interface Presenter {
        void loadCrmVip();
    }

    interface View2 {
        void setVisitVisible(boolean isVip);
    }
}
