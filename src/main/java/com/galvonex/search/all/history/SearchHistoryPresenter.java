/*
 * Loads, saves and clears search-history keywords for a SearchHistoryView through
 * SearchHistoryDao. Each operation goes through RequestManager.request: run does the DAO work, and
 * success or fail then updates the view only while the view is set and its activity is not
 * finishing. Loaded entries are kept in historyItems, handed to the view's adapter and followed by
 * a notifyDataSetChanged. attachView must be called first, because it creates the DAO and the list
 * and starts the first load.
 */
package com.galvonex.search.all.history;

import android.text.TextUtils;

import com.melvenix.android.dao.SearchHistoryDao;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.domain.SearchKeyword;
import com.melvenix.android.network.RequestManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.TrackUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryPresenter {

  private SearchHistoryDao historyDao;

  private List<SearchKeyword> historyItems;

  private SearchHistoryView view;

  /**
   * Needed after every setData, because the adapter does not notify itself.
   */
  private void refreshAdapter() {
    view.getHistoryAdapter().notifyDataSetChanged();
  }

  public void attachView(SearchHistoryView historyView) {
    this.view = historyView;
    init();
  }

  /**
   * A failed delete is ignored, leaving the list and panel as they were. On success the list is
   * emptied, pushed to the adapter and the panel is hidden.
   */
  public void clearHistory() {
   TrackUtils.reportSimple("search_new_history_delete");
    RequestManager.request(null, new RequestManager.RequestCallback<String>() {

      @Override
      public void run(String arg) throws AbsException {
        deleteAllHistory(arg);
      }

      @Override
      public void success(String arg) {
        handleSuccess(arg);
      }

      @Override
      public void fail(String arg, AbsException e) {
        handleFailure(arg, e);
      }

      private void handleSuccess(String arg) {
        if (view != null
            && !ActivityUtils.isActivityFinishing(view.getActivity())) {
          historyItems.clear();
          view.getHistoryAdapter().setData(historyItems);
          refreshAdapter();
          view.setHistoryVisible(false);
        }
      }

      private void handleFailure(String arg, AbsException e) {
      }

      private void deleteAllHistory(String arg) throws AbsException {
        historyDao.deleteAll();
      }
    });
  }

  public void init() {
    historyDao = new SearchHistoryDao();
    historyItems = new ArrayList<>();
    loadHistory(true);
  }

  /**
   * visible decides only whether a non-empty result shows the panel or keeps it hidden; an empty
   * or failed load hides it. Saving a keyword reloads with false, so the new list is filled in
   * without showing the panel.
   */
  public void loadHistory(boolean visible) {
    RequestManager.request(null, new RequestManager.RequestCallback<String>() {

      @Override
      public void run(String arg) throws AbsException {
        loadHistoryItems(arg);
      }

      @Override
      public void success(String arg) {
        handleSuccess(arg);
      }

      @Override
      public void fail(String arg, AbsException e) {
        handleFailure(arg, e);
      }

      private void handleSuccess(String arg) {
        if (view != null
            && !ActivityUtils.isActivityFinishing(view.getActivity())) {
          if (historyItems != null && !historyItems.isEmpty()) {
            if (visible) {
              view.setHistoryVisible(visible);
            } else {
              view.hideHistory();
            }
            view.getHistoryAdapter().setData(historyItems);
            refreshAdapter();
          } else {
            view.setHistoryVisible(false);
          }
        }
      }

      private void handleFailure(String arg, AbsException e) {
        if (view != null
            && !ActivityUtils.isActivityFinishing(view.getActivity())) {
          view.setHistoryVisible(false);
        }
      }

      private void loadHistoryItems(String arg) throws AbsException {
        // Personal space shows a shorter history list
        int maxCount;
        if (UserPrefs.isPersonalSpace()) {
          maxCount = 8;
        } else {
          maxCount = 20;
        }
        // Replaces historyItems with the list the DAO returns rather than filling the existing
        // one.
        historyItems = historyDao.getRecent(maxCount);
      }

    });
  }

  /**
   * Empty keywords are skipped. The keyword is the request argument, and run stores its arg
   * through the DAO; on success, history reloads without showing the panel.
   */
  public void saveKeyword(String keyword) {
    if (!TextUtils.isEmpty(keyword)) {
      RequestManager.request(keyword, new RequestManager.RequestCallback<String>() {

        @Override
        public void run(String arg) throws AbsException {
          saveKeywordInBackground(arg);
        }

        @Override
        public void success(String arg) {
          reloadHistory(arg);
        }

        @Override
        public void fail(String arg, AbsException e) {
          handleFailure(arg, e);
        }

        private void reloadHistory(String keyword) {
          loadHistory(false);
        }

        private void handleFailure(String keyword, AbsException e) {
        }

        private void saveKeywordInBackground(String arg)
            throws AbsException {
          historyDao.addKeyword(arg);
        }
      });
    }
  }
}
