/*
 * Base tab fragment for the search screen: it turns typed text into debounced searches, hands them
 * to a SearchContract.SearchController and draws the results it is called back with in a ListView
 * backed by a SearchResultList, with an empty view and a feedback footer. Text flows
 * afterTextChanged, then a 500 ms debounce, then onKeywordChanged on the main thread, then
 * searchKeyword and presenter.search. Results return through onSearchResult or onResultsAvailable.
 * The refreshCount and maxRefreshCount pair decides which callback of a round may show the empty
 * view, and resetSearch and clearView reset that state.
 */
package com.galvonex.search.base;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.hqy.yzj.R;
import com.melvenix.android.domain.SearchResult;
import com.melvenix.android.ui.KDBaseFragment;
import com.melvenix.android.ui.view2.LoadMoreView;
import com.melvenix.android.util.SystemUtils;
import com.melvenix.android.util.TrackUtils;
import com.galvonex.common.util.ContextUtils;
import com.galvonex.common.util.NetworkUtils;
import com.galvonex.common.util.ViewFinder;
import com.galvonex.search.SearchResultAdapter;
import com.galvonex.search.SearchResultClickListener;
import com.galvonex.search.SearchParam;
import com.galvonex.search.SearchTask;
import com.galvonex.search.all.cache.SearchAllCache;
import com.galvonex.search.file.FileSearchParam;
import com.galvonex.search.file.manager.SearchFileFilterManager;
import com.galvonex.search.home.SearchMainActivity;
import com.galvonex.search.home.event.EditTextEvent;
import com.galvonex.search.home.event.FeedbackEvent;
import com.galvonex.search.home.event.SearchVisibilityEvent;
import com.galvonex.search.result2.SearchResultUtils;
import com.galvonex.utils.Logger;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.Emitter;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class SearchBaseFragment extends KDBaseFragment implements SearchInputListener,
        SearchContract.SearchView {

    protected View rootView;
    protected View mEmptyView;
    protected ListView mListView;
    protected ViewStub emptyStub;
    protected View emptyContainer;
    /**
     * Tab position; onSearchResult and updateLoadMoreFlag treat 0, 1 and 3 specially, and 3 still
     * accepts results while the keyword is empty.
     */
    protected int mPosition;
    protected TextView emptyFeedbackText;
    protected TextView noResultsText;
    protected TextView searchingText;
    protected View feedbackFooter;
    protected SearchResultList adapter;
    /**
     * Trimmed text of the last debounced edit, set by onKeywordChanged.
     */
    protected String keyword;
    /**
     * Mirrors setUserVisibleHint; debounced edits start a search only while this is true.
     */
    protected boolean userVisible;
    protected SearchParam searchParams;
    protected boolean autoSearch = true;
    protected boolean reloadOnResume = false;
    protected SearchTask searchModel;
    protected SearchContract.SearchController presenter;
    /** Where the search was opened from, and its extra data; the tab fragments copy them into searchParams. */
    protected String sourceTag;
    protected int fromType;
    protected String extraData;

    /**
     * refreshCount 记录本轮搜索结果的回调次数，等于 maxRefreshCount 时为本轮最后一次回调
     */
    protected volatile int maxRefreshCount = 1;
    protected AtomicInteger refreshCount = new AtomicInteger(1);
    /**
     * Size of the last list shown by onResultsAvailable.
     */
    protected int resultCount = 0;
    /**
     * Set for each non-empty callback by updateLoadMoreFlag; when true the batch is appended
     * without a notify, duplicate people are removed, and then one notify follows.
     */
    private AtomicBoolean loadMore = new AtomicBoolean(false);

    /**
     * Runs first in onCreateView, before initListView builds the adapter, whose constructor reads
     * searchParams.getLimit().
     */
    protected abstract void initData();

    @Override
    public void onResult(SearchContract.SearchController o) {
        setPresenter(o);
    }

    /**
     * 处理搜索结果
     */
    @Override
    public synchronized void onSearchResult(int searchType, List<SearchResult> result, String key, boolean hasMore) {
        // Results can arrive after the host activity has gone or is finishing; they are dropped
        // then.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // While the keyword is empty only tab 3 keeps results; other tabs ignore late callbacks
        // from a cleared search.
        boolean hasNoNextSearch = (TextUtils.isEmpty(keyword) && mPosition != 3);
        if (hasNoNextSearch) {
            return;
        }
        // An empty batch on tabs other than 0 and 3 means this search type has nothing further, so
        // its listed items stop offering a next page.
        boolean isSearchResultNone = mPosition != 0 && mPosition != 3 && (result == null || result.size() <= 0);
        if (isSearchResultNone) {
            resetUpToLimit(searchType);
        }

        Logger.debug("asos", "searchType = " + searchType + " refreshCallCount count :" + refreshCount.get());
        // Counts this callback and wraps to 1 once it passes maxRefreshCount; for example, with a
        // maximum of 1 every callback lands on 1 and counts as the last one.
        refreshCount.incrementAndGet();
        if (refreshCount.intValue() > maxRefreshCount) {
            refreshCount.set(1);
        }
        // The counter has already moved, so callbacks that arrive before the adapter exists still
        // count toward the round.
        if (adapter == null) {
            return;
        }
        if (result != null && result.size() > 0) {
            /**
             * 确定当前的加载是否属于翻页点击加载更多
             */
            updateLoadMoreFlag(searchType);
            //属于分页加载
            if (loadMore.get()) {
                // Page appends skip the per-call notify so that duplicate people can be removed
                // from the merged list before a single refresh.
                adapter.appendItems(result, false);
                SearchResultUtils.removeDuplicatePerson(adapter.getDataList());
                adapter.notifyDataSetChanged();
            } else {
                // Other batches are appended and redrawn at once.
                adapter.appendItems(result, true);
            }
        }

        //当更新最后时刻
        if (refreshCount.get() == maxRefreshCount && adapter.getCount() <= 0) {
            // Reached only on the round's last callback while the adapter is empty, so an early
            // empty search type cannot show the empty view while others are pending; the tip text
            // is rewritten only when a key came back.
            if (!TextUtils.isEmpty(key)) {
                String str = SystemUtils.getFormattedString(R.string.search_main_no_results_tips_format, key);
                noResultsText.setText(str);
            }
            mEmptyView.setVisibility(View.VISIBLE);
            setListVisibility(View.GONE);
            searchingText.setVisibility(View.GONE);
        } else if (adapter.getCount() > 0) {
            // Any listed result shows the list straight away, whichever callback of the round
            // brought it.
            noResultsText.setText("");
            searchingText.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.GONE);
            setListVisibility(View.VISIBLE);
        }

    }

    public void setPresenter(SearchContract.SearchController presenter) {
        this.presenter = presenter;
    }

    @Override
    public boolean isSearchDeferred() {
        // With false, a tab that becomes visible searches at once in setUserVisibleHint; with true
        // it only stores the keyword.
        return false;
    }

    protected void clearKeyword() {
        if (searchParams != null) {
            searchParams.setKeyWord("");
        }
    }

    protected String getSearchKeyword() {
        // Casts the host to SearchMainActivity, so any other host activity throws
        // ClassCastException; returns null once the fragment is detached.
        return getActivity() != null ? ((SearchMainActivity) getActivity()).getKeyword() : null;
    }

    protected void updateListVisibility() {
        if (adapter != null && adapter.getCount() > 0) {
            setListVisibility(View.VISIBLE);
        } else {
            setListVisibility(View.GONE);
        }
    }

    /**
     * 查询
     */
    private void searchCurrentKeyword() {
        // Hides the current list and the empty views before the new search; onKeywordSet runs
        // first as a hook.
        hideResultViews();
        onKeywordSet(keyword);
        searchKeyword(keyword);
    }

    /**
     * Empty hook, called with the keyword just before each typed search.
     */
    protected void onKeywordSet(String keyword) {
        //do nothing
    }

    private void onKeywordChanged(Editable s) {
        // Emptied input wipes results and the keyword and marks the presenter idle;
        // whitespace-only text is not length 0, so it skips this block, yet trims to empty and
        // starts no search either.
        if (s.length() == 0) {
            clearView();
            if (searchParams != null) {
                searchParams.setKeyWord("");
            }
            if (presenter != null) {
                presenter.setSearching(false);
            }
        }
        keyword = s.toString().trim();

        // Hidden tabs only record the keyword; becoming visible runs setUserVisibleHint, which
        // reads the activity's keyword.
        if (userVisible) {
            Logger.debug("SearchBase", "position = " + mPosition + " currentKeyword = " + keyword);
            Logger.debug("SearchBase", "actionTextChangedSearch currentTimeMillis = " + System.currentTimeMillis());
            if (!TextUtils.isEmpty(keyword)) {
                searchCurrentKeyword();
            }
        }
    }

    private void updateLoadMoreFlag(int searchType) {
        loadMore.set(false);
        // Only search types 0 and 1 on tabs 0 and 1 are paged, and only while the adapter holds
        // fewer than 20 items: with 12 listed the batch is a page append, with 20 it is a normal
        // append.
        if ((searchType == 0 || searchType == 1) && (mPosition == 0 || mPosition == 1)) {
            if (adapter.getCount() < 20) {
                loadMore.set(true);
            }
        }
    }

    /**
     * 将该搜索类型结果的 ifNextUpToLimit 置为 false
     */
    private void resetUpToLimit(int searchType) {
        // Clears the flag on every listed item of that type so its next-page entry disappears,
        // then redraws the list.
        if (adapter != null && adapter.getDataList() != null && adapter.getCount() > 0) {
            for (SearchResult result : adapter.getDataList()) {
                if (result.searchType == searchType) {
                    result.ifNextUpToLimit = false;
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The first edit builds the debounce stream; later edits are pushed through its saved
        // emitter.
        if (keywordEmitter == null) {
            startDebouncedSearch(s);
        } else {
            keywordEmitter.onNext(s);
        }
    }

    private Emitter<Editable> keywordEmitter;
    private Disposable disposable;

    private void startDebouncedSearch(Editable s) {
        // debounce passes an edit on only after 500 ms with no newer one, so typing "abc" quickly
        // gives one search for the final text; the result is observed on the main thread because
        // onKeywordChanged touches views.
        disposable = Observable.create(new ObservableOnSubscribe<Editable>() {
                    @Override
                    public void subscribe(ObservableEmitter<Editable> emitter) throws Exception {
                        // Keeps the emitter so afterTextChanged can feed later edits into this
                        // same stream; the first Editable is sent from here.
                        keywordEmitter = emitter;
                        if (s != null) {
                            keywordEmitter.onNext(s);
                        }
                    }
                })
                .debounce(500, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Editable>() {
                    @Override
                    public void accept(Editable value) throws Exception {
                        onKeywordChanged(value);
                    }
                });
    }

    protected void addFeedbackFooter() {
        // Inflated with no parent and added as a list footer, it stays hidden until
        // setListVisibility shows the list; a tap reports the event and posts a FeedbackEvent.
        feedbackFooter = LayoutInflater.from(getActivity()).inflate(R.layout.search_main_feedback_layout, null);
        feedbackFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackUtils.reportSimple("search_inaccurate");
                EventBus.getDefault().post(new FeedbackEvent());
            }
        });
        mListView.addFooterView(feedbackFooter);
        feedbackFooter.setVisibility(View.GONE);
    }

    /**
     * 重置搜索状态
     */
    @Override
    public void resetSearch() {
        // Empties the shared per-type cache for a new round and sets refreshCount to 0, so the
        // round's callbacks count up from 1.
        SearchAllCache.getInstance().release();
        loadMore.set(false);
        refreshCount.set(0);
        if (adapter != null) {
            adapter.reset();
        }
        // Needs mListView, so onCreateView must have run before this.
        mListView.setSelection(0);
        // These view changes are posted to the views' UI queue rather than applied inline.
        searchingText.post(new Runnable() {
            @Override
            public void run() {
                searchingText.setVisibility(View.VISIBLE);
            }
        });
        mEmptyView.post(new Runnable() {
            @Override
            public void run() {
                noResultsText.setText("");
                mEmptyView.setVisibility(View.GONE);
            }
        });
    }

    protected void initEmptyViews(View parent) {
        mEmptyView = ViewFinder.findView(parent, R.id.search_common_noresult);
        // The feedback text view is used at once below, so the layout must contain this id.
        emptyFeedbackText = (TextView) ViewFinder.findView(parent, R.id.search_main_empty_feedback_tv);
        noResultsText = (TextView) ViewFinder.findView(parent, R.id.search_main_no_results_tv);
        searchingText = (TextView) parent.findViewById(R.id.search_searching_tv);

        emptyFeedbackText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new FeedbackEvent());
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    protected void initListView(View parent) {
        mListView = (ListView) parent.findViewById(R.id.search_listview);
        // Starts hidden; the delayed footer update in setListVisibility reaches feedbackFooter
        // after addFeedbackFooter has run in the same onCreateView pass.
        setListVisibility(View.GONE);

        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the list hides the soft keyboard; returning false lets scrolling and
                // item clicks go on.
                if (getActivity() != null && ContextUtils.isSoftInputShown(getActivity())) {
                    ContextUtils.hideSoftInput(getActivity());
                }
                return false;
            }
        });
        // 设置适配器及item点击监听
        adapter = new SearchResultAdapter(getActivity(), searchParams);
        // Adapter and click listener get the current searchParams object; selectFilter later
        // passes the updated params to the adapter.
        mListView.setAdapter(adapter);

        SearchResultClickListener searchResultClickListener = new SearchResultClickListener(getActivity(), adapter, searchParams);
        mListView.setOnItemClickListener(searchResultClickListener);
    }


    protected int getLayoutId() {
        return R.layout.fag_search_tab_common;
    }

    /**
     * 设置输入框内容发生变化时是否开启搜索功能，默认开启。
     *
     * @param flag
     */
    public void setAutoSearch(boolean flag) {
        autoSearch = flag;
    }

    /**
     * 设置该fragment对象被创建后是否立即加载数据，默认为不立即加载。
     *
     * @param flag
     */
    public void setReloadOnResume(boolean flag) {
        reloadOnResume = flag;
    }

    /**
     * 设置过滤条件
     *
     * @param pos 当前选择的过滤条件，如果属于文件类型，从文件过滤器管理类中获取过滤条件
     */
    @Override
    public void selectFilter(int pos) {
        // With no network, show a toast and leave the filters and the presenter unchanged.
        if (!NetworkUtils.isConnected()) {// 无网不执行搜索
            Toast.makeText(mActivity, R.string.search_toast_tips_net_available, Toast.LENGTH_SHORT).show();
            return;
        }

        // Each search kind has its own filter positions: messages 0 to 2, schedules 3 and 4, tasks
        // 7 and 8, files 5 and 6; a position outside its kind's range leaves the flags as they
        // were, but the params are still resent below.
        if (searchParams.isSearchMessages()) {
            if (pos == 0) {
                searchParams.setFirstMessageFilter(true);
                searchParams.setSecondMessageFilter(false);
                searchParams.setThirdMessageFilter(false);
            } else if (pos == 1) {
                searchParams.setFirstMessageFilter(false);
                searchParams.setSecondMessageFilter(true);
                searchParams.setThirdMessageFilter(false);
            } else if (pos == 2) {
                searchParams.setFirstMessageFilter(false);
                searchParams.setSecondMessageFilter(false);
                searchParams.setThirdMessageFilter(true);
            }
        } else if (searchParams.isScheduleSearch()) {
            if (pos == 3) {
                searchParams.setFirstScheduleFilter(true);
                searchParams.setSecondScheduleFilter(false);
            } else if (pos == 4) {
                searchParams.setFirstScheduleFilter(false);
                searchParams.setSecondScheduleFilter(true);
            }
        } else if (searchParams.isTaskSearch()) {
            if (pos == 7) {
                searchParams.setFirstTaskFilter(true);
                searchParams.setSecondTaskFilter(false);
            } else if (pos == 8) {
                searchParams.setFirstTaskFilter(false);
                searchParams.setSecondTaskFilter(true);
            }
        } else if (searchParams.isSearchFiles()) {
            if (pos == 5) {
                searchParams.setFirstFileFilter(true);
                searchParams.setSecondFileFilter(false);
            } else if (pos == 6) {
                searchParams.setFirstFileFilter(false);
                searchParams.setSecondFileFilter(true);
            }
        }

        // Pushes the params to the presenter and the adapter, then uses the shared file-filter
        // manager's params for file searches, or otherwise a new FileSearchParam carrying only the
        // keyword.
        presenter.setSearchModel(searchParams);
        adapter.setSearchParams(searchParams);

        FileSearchParam fileParams = searchParams.isSearchFiles() ? SearchFileFilterManager.getInstance().getParams() : new FileSearchParam(searchParams.getKeyWord());
        presenter.applyFileModel(fileParams);
    }

    protected void setListVisibility(int visibility) {
        // The list changes at once; the footer follows 200 ms later through the list's message
        // queue.
        mListView.setVisibility(visibility);
        //延时设置footer的可见性
        mListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                feedbackFooter.setVisibility(visibility);
            }
        }, 200);

        // The optional empty container and stub always take the opposite state to the list.
        if (emptyContainer != null) {
            if (visibility == View.VISIBLE) {
                emptyContainer.setVisibility(View.GONE);
                if (emptyStub != null) {
                    emptyStub.setVisibility(View.GONE);
                }
            } else {
                emptyContainer.setVisibility(View.VISIBLE);
                if (emptyStub != null) {
                    emptyStub.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * 隐藏相关view，分别是列表及空视图
     */
    private void hideResultViews() {
        // Result of this order: the list and footer end hidden, and the empty container, which
        // setListVisibility(GONE) has just shown, is hidden again.
        updateListVisibility();
        setListVisibility(View.GONE);
        if (emptyContainer != null) {
            emptyContainer.setVisibility(View.GONE);
            if (emptyStub != null) {
                emptyStub.setVisibility(View.GONE);
            }
        }
    }

    protected void postTabEvent(int pPosition) {
        SearchVisibilityEvent eventPos = new SearchVisibilityEvent(pPosition);
        EventBus.getDefault().post(eventPos);
    }

    protected void postKeywordEvent(String user, String keyword) {
        EditTextEvent editTextEvent = new EditTextEvent(user, keyword);
        EventBus.getDefault().post(editTextEvent);
    }

    protected void clearView() {
        // Views are touched only once rootView exists, so this can run before the view is created;
        // the counters reset either way.
        if (adapter != null) {
            adapter.reset();
        }
        if (rootView != null) {
            setListVisibility(View.GONE);
            noResultsText.setText("");
            mEmptyView.setVisibility(View.GONE);
            if (searchingText != null) {
                searchingText.setVisibility(View.GONE);
            }
        }
        refreshCount.set(0);
        loadMore.set(false);
    }

    @Override
    public void onDialogDismiss(LoadMoreView.LoadState dismiss) {

    }

    @Override
    public void onResultsAvailable(List<SearchResult> list, String keyword) {
        // A null or empty list leaves the views as they are; otherwise the append and view switch
        // run on the list's UI queue and scroll back to the top.
        if (list != null && list.size() > 0) {
            mListView.post(new Runnable() {
                @Override
                public void run() {
                    searchingText.setVisibility(View.GONE);
                    adapter.appendItems(list, true);
                    noResultsText.setText("");
                    mEmptyView.setVisibility(View.GONE);
                    setListVisibility(View.VISIBLE);
                    resultCount = list.size();
                    mListView.setSelection(0);
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across onCreateView calls, so this setup runs once per
        // fragment instance; addFeedbackFooter must follow initListView because it adds to
        // mListView.
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), null);
            initData();
            initEmptyViews(rootView);
            initListView(rootView);
            addFeedbackFooter();
        }
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Resets the counters as clearView does, disposes of the debounce stream and drops its
        // emitter, so the next afterTextChanged builds a new stream.
        refreshCount.set(0);
        loadMore.set(false);
        if (presenter != null) {
            presenter.setSearching(true);
        }
        if (disposable != null) {
            disposable.dispose();
        }
        keywordEmitter = null;
    }

    /**
     * Needs searchParams and presenter to be set; the keyword reaches the controller as the
     * argument to search().
     */
    @Override
    public void searchKeyword(@NonNull String keyword) {
        searchParams.setKeyWord(keyword);
        clearKeyword();
        presenter.search(keyword);
    }

    /**
     * 页面可见时，若关键词发生变化则进行搜索
     *
     * @param isVisibleToUser
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
        // On becoming visible, compares the activity's keyword with the one in searchParams; an
        // empty or unchanged keyword starts nothing.
        if (isVisibleToUser) {
            String newKeyword = getSearchKeyword();
            if (!TextUtils.isEmpty(newKeyword)) {
                String oldKeyword = searchParams.getKeyWord();
                if (!TextUtils.isEmpty(oldKeyword) && oldKeyword.equals(newKeyword)) {
                    return;
                }
                // Deferred tabs only store the keyword, both in searchParams and in the shared
                // file-filter params.
                if (isSearchDeferred()) {
                    searchParams.setKeyWord(newKeyword);
                    SearchFileFilterManager.getInstance().getParams().keyWord = newKeyword;
                } else {
                    searchKeyword(getSearchKeyword());
                }
            }
        }
    }
}
