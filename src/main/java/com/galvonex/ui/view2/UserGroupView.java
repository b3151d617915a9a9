/*
 * Receives PhoneContact groups, ExtContact users and one contact's detail. It also takes flags
 * enabling refresh, confirm, load more, search and select all, and calls to show or hide the empty
 * state or show a load error.
 */
package com.galvonex.ui.view2;

import com.melvenix.android.domain.PhoneContact;
import com.galvonex.domain.ExtContact;

import java.util.List;

public interface UserGroupView {

    void setRefreshEnabled(boolean enable);

    void showGroups(List<PhoneContact> contacts);

    void setConfirmEnabled(boolean enable);

    void setLoadMoreEnabled(boolean enable);

    void setSearchEnabled(boolean enable);

    void setSelectAllEnabled(boolean enable);

    void showEmpty();

    void hideEmpty();

    void showLoadError();

    void showUsers(List<ExtContact> list);

    void showDetail(PhoneContact d);
}
