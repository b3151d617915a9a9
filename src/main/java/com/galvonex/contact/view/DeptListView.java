/*
 * Callbacks a department list screen implements to show departments, errors, paging and an empty
 * state.
 */
package com.galvonex.contact.view;

import com.melvenix.android.domain.PhoneContact;

import java.util.List;

public interface DeptListView {
    void setLoadMoreEnabled(boolean isNeedLoadMore);

    void showErrorText(String errMsg);

    void showDepts(List<PhoneContact> deptLists, boolean isNeedLoadMore);

    void setEmptyVisible(boolean visible);
}
