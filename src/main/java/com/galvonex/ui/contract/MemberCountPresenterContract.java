/*
 * Takes a MemberCountView through setCallback and declares a no-argument loadInitialData.
 */
package com.galvonex.ui.contract;

import com.galvonex.ui.view2.MemberCountView;

public interface MemberCountPresenterContract {

    void setCallback(MemberCountView callback);

    void loadInitialData();
}
