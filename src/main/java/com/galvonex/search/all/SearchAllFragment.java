/*
 * Fragment for the all-results search tab. It combines a search-history panel and, in personal
 * space only, recommendation shortcuts with the search list from its base class. onCreateView
 * builds the view once and caches it: initData creates the SearchParam and starts a SearchTask,
 * the base class sets up empty views, the list and a feedback footer, and then history and
 * recommendations are wired. Picking a history keyword hides the panel and posts a search, and the
 * clear event resets results and history and releases SearchAllCache. Typed keywords go into
 * history once they reach a minimum length.
 */
package com.galvonex.search.all;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.xuntong.lightapp.runtime.LightAppLauncher2;
import com.galvonex.common.util.ViewFinder;
import com.galvonex.search.SearchParam;
import com.galvonex.search.SearchTask;
import com.galvonex.search.all.cache.SearchAllCache;
import com.galvonex.search.all.history.SearchHistoryAdapter;
import com.galvonex.search.all.history.SearchHistoryPresenter;
import com.galvonex.search.all.history.SearchHistoryView;
import com.galvonex.search.base.SearchBaseFragment;
import com.galvonex.search.home.event.SearchClearEvent;
import com.galvonex.ui.common.CommonListItem;
import com.galvonex.ui.todonoticenew.category.flowlayout.FlowDragLayoutManager;
import com.galvonex.utils.NewGuideUrls;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchAllFragment extends SearchBaseFragment
    implements SearchHistoryView {

  private RecyclerView historyRecycler;
  private CommonListItem recommendTitle;
  private CommonListItem recommendMyTeam;
  private CommonListItem recommendCustomService;
  private CommonListItem recommendFreeCall;
  private CommonListItem recommendNewbie;
  private TextView clearHistoryView;
  private SearchHistoryPresenter historyPresenter;
  private SearchHistoryAdapter historyAdapter;

  /**
   * Shortcuts are wired only in personal space, where the recommend block becomes emptyStub and is
   * made visible; elsewhere the recommend fields stay null.
   */
  private void initRecommend(View rootView) {
    if (UserPrefs.isPersonalSpace()) {
      emptyStub = rootView.findViewById(R.id.search_recommend);
      emptyStub.setVisibility(View.VISIBLE);
      recommendTitle = rootView.findViewById(R.id.search_recommend_title);
      recommendMyTeam = rootView.findViewById(R.id.search_recommend_my_team);
      recommendCustomService = rootView.findViewById(R.id.search_recommend_custom_service);
      recommendFreeCall = rootView.findViewById(R.id.search_recommend_free_call);
      recommendNewbie = rootView.findViewById(R.id.search_recommend_newbie);
      recommendTitle.getSmallTitleHolder().setTitle(R.string.search_recommend_title_text);
      recommendMyTeam.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          IntentHelper.openMyCompany(getActivity(), true, false);
        }
      });
      recommendFreeCall.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          LightAppLauncher2
              .openLightAppSimple(getActivity(), "10257", "", "");
        }
      });

      recommendCustomService.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The chat group id is built from the current user's id between fixed prefix and suffix
          // parts, and it is read at click time rather than when the view is built.
          String groupId = "XT-" + CurrentUser.get().id + "-XT-10000";
          IntentHelper.openChatMessage(getActivity(), groupId, "", "");
        }
      });
      recommendNewbie.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The current user's isAdmin value is appended to the guide URL, so the URL opened
          // carries the user's admin flag.
          String url = NewGuideUrls.useGuideUrl + CurrentUser.get().isAdmin;
          ActivityUtils
              .openNewsWebView(mActivity, url, getString(R.string.ext_238));
        }
      });
    }
  }

  private void initHistory(View rootView) {
    // attachView also runs the presenter's init, which creates the DAO and starts the first
    // history load.
    historyPresenter = new SearchHistoryPresenter();
    historyPresenter.attachView(this);
    // This runs after initEmptyViews in onCreateView, so emptyContainer ends up as the history
    // layout that setHistoryVisible and hideHistory toggle.
    emptyContainer = ViewFinder.findView(rootView, R.id.search_history_layout);
    clearHistoryView = ViewFinder.findView(rootView, R.id.clear_history);
    clearHistoryView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        historyPresenter.clearHistory();
      }
    });
    historyRecycler = ViewFinder.findView(rootView, R.id.search_history_recycler);
    historyAdapter = new SearchHistoryAdapter();
    historyAdapter.setOnHistoryClickListener(
        new SearchHistoryAdapter.OnHistoryClickListener() {
          @Override
          public void onItemClick(View view) {
            // Reports code 1 for auto-search and 2 for reload-on-resume, and nothing when neither
            // is set; autoSearch takes precedence if both are true.
            if (autoSearch) {
              TrackUtils.reportSearchNewHistory("1");
            } else if (reloadOnResume) {
              TrackUtils.reportSearchNewHistory("2");
            }
            // The keyword comes from the tag the adapter set on the item view. An empty tag still
            // hides the panel but posts no search.
            String tag = (String) view.getTag(R.id.search_history_item);
            setHistoryVisible(false);
            updateListVisibility();
            if (!TextUtils.isEmpty(tag)) {
              final String keyWord = tag.trim();
              postKeywordEvent(null, keyWord);
            }
          }
        });
    historyRecycler.setAdapter(historyAdapter);
    FlowDragLayoutManager manager = new FlowDragLayoutManager();
    historyRecycler.setLayoutManager(manager);
  }

  public static SearchAllFragment newInstance(int position) {
    SearchAllFragment fragment = new SearchAllFragment();
    fragment.mPosition = position;
    return fragment;
  }

  @Override
  protected void initData() {
    maxRefreshCount = 8;
    searchParams = new SearchParam();
    searchParams.setOnlineEnabled(true);
    searchParams.setPageSize(3);
    searchParams.setPageSize(10);
    searchParams.setLoadMore(true);
    searchParams.setCacheEnabled(false);
    searchParams.setRecommendEnabled(true);
    searchParams.setSearchFiles(true);
    // Both flags are read at the moment initData runs.
    searchParams.setAutoSearch(autoSearch);
    searchParams.setReloadOnResume(reloadOnResume);
    // initData must run before initHistory, because setHistoryVisible forces the panel hidden
    // while searchParams is null.
    searchModel = new SearchTask(this, searchParams);
    searchModel.start();
  }

  @Override
  protected int getLayoutId() {
    return R.layout.fag_search_tab_all;
  }

  @Override
  public void setHistoryVisible(boolean visible) {
    // A null searchParams means initData has not run yet, so the requested visibility is ignored
    // and the panel is hidden.
    if (this.searchParams != null) {
      if (emptyContainer != null) {
        emptyContainer.setVisibility(
            visible ? View.VISIBLE : View.GONE);
      }
    } else {
      hideHistory();
    }
  }

  @Override
  public void hideHistory() {
    if (emptyContainer != null) {
      emptyContainer.setVisibility(View.GONE);
    }
  }

  @Override
  public SearchHistoryAdapter getHistoryAdapter() {
    return historyAdapter;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // This callback may run more than once for the same instance, and EventBus rejects registering
    // the same subscriber twice.
    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this);
    }
  }

  /**
   * Runs on the main thread because it touches views. clearView also reloads history visibly, then
   * the search task reloads and cached results are dropped.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onClearFlagEvent(SearchClearEvent event) {
    clearView();
    searchModel.reload();
    SearchAllCache.getInstance().release();
  }

  @Override
  public View onCreateView(LayoutInflater inflater,
      ViewGroup container, Bundle savedInstanceState) {
    // The inflated view is kept and reused, so the init steps run once per fragment instance and
    // in this order.
    if (rootView == null) {
      rootView = inflater.inflate(getLayoutId(), null);
      initData();
      initEmptyViews(rootView);
      initListView(rootView);
      addFeedbackFooter();
      initHistory(rootView);
      initRecommend(rootView);
    }
    return rootView;
  }

  @Override
  protected void clearView() {
    // After the base clear, history is reloaded with visible set to true, so the panel reappears
    // if it has entries.
    super.clearView();
    if (historyPresenter != null) {
      historyPresenter.loadHistory(true);
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // Pairs with the registration in onActivityCreated, and releases the cache as the clear event
    // does.
    EventBus.getDefault().unregister(this);
    SearchAllCache.getInstance().release();
  }

  @Override
  protected void onKeywordSet(String keyword) {
    // 保存关键字
    if (!TextUtils.isEmpty(keyword)) {
      // Digit-only keywords need at least 3 characters and others need 2: "12" is not saved, while
      // "123" and "ab" are.
      int lengthLimit = (TextUtils.isDigitsOnly(keyword)) ? 3 : 2;
      if (keyword.length() >= lengthLimit && historyPresenter != null) {
        historyPresenter.saveKeyword(keyword);
      }
    }
  }
}
