/*
 * Callbacks that SearchHistoryPresenter uses to reach the host screen and its history list.
 */
package com.galvonex.search.all.history;

import android.app.Activity;

public interface SearchHistoryView {

  void hideHistory();

  Activity getActivity();

  void setHistoryVisible(boolean visible);

  SearchHistoryAdapter getHistoryAdapter();
}
