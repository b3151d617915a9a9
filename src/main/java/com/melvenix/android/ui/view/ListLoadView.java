/*
 * View contract for loading a list. It covers showing and hiding progress, messages and failures,
 * ContactFolder items, and a result callback with a keyword, an error and flags for more data and
 * for finishing.
 */
package com.melvenix.android.ui.view;

import com.melvenix.android.ui.model.ContactFolder;

import java.util.List;

public interface ListLoadView {
    void showProgress();

    void hideProgress();

    void showMessage(String error);

    void showItems(List<ContactFolder> items);

    void onResult(String keywrod, String error, boolean hasMore, boolean isFinish);

    void showFailure(String msg);
}
