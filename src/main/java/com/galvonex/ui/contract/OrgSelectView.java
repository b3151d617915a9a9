package com.galvonex.ui.contract;

import com.melvenix.android.base.BasePresenter;
import com.melvenix.android.domain.PhoneContact;
import com.galvonex.ui.view2.UserGroupView;

/**
 * Extends BasePresenter, so implementers also provide its members. Results go to the UserGroupView
 * callback.
 */
public interface OrgSelectView extends BasePresenter {

    void updateStatus(String p0, boolean p1);

    void setTipVisible(boolean p0);

    void setMaxCount(int p0);

    void onReset();

    void setTabCount(int p0);

    void setSelectedTab(int p0);

    void setCallback(UserGroupView callback);

    void showStatus(String p0, int reason);

    void showDetail(PhoneContact p0);
}
