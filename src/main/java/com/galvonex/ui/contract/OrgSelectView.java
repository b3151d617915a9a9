/*
 * Extends BasePresenter and takes a UserGroupView through setCallback. Its methods update status
 * by key, toggle a tip, set a maximum count, a tab count and the selected tab, reset, and show one
 * PhoneContact's detail.
 */
package com.galvonex.ui.contract;

import com.melvenix.android.base.BasePresenter;
import com.melvenix.android.domain.PhoneContact;
import com.galvonex.ui.view2.UserGroupView;

public interface OrgSelectView extends BasePresenter {

    void updateStatus(String key, boolean p1);

    void setTipVisible(boolean p0);

    void setMaxCount(int position);

    void onReset();

    void setTabCount(int position);

    void setSelectedTab(int position);

    void setCallback(UserGroupView callback);

    void showStatus(String relateId, int reason);

    void showDetail(PhoneContact contact);
}
