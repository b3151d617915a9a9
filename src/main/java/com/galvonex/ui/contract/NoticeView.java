/*
 * Declares a busy flag, tag list display, toasts and errors, and takes a ContactListView through
 * setCallback.
 */
package com.galvonex.ui.contract;

import com.galvonex.ui.view2.ContactListView;

import java.util.List;

public interface NoticeView {

    void setBusy(boolean busy);

    void setCallback(ContactListView callback);

    void showTags(List<String> tags);

    void showToast(String msg);

    void showError(String reason);
}
