/*
 * Shows further chat-record results for one group. onCreate reads a SearchParam from the
 * "search_param" extra, builds the list with its adapter and a load-more footer, starts a
 * SearchTask for the portal category, then requests the first page. The controller arrives through
 * onResult, and loadMore needs it to call applyFileModel. Rows arrive in onSearchResult, and
 * footer states come through loadMore, resetSearch and onDialogDismiss. The footer state also
 * gates paging: the scroll listener asks for more only while the footer is neither Loading nor
 * TheEnd.
 */
package com.galvonex.search.groupchat;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hqy.yzj.R;
import com.melvenix.android.domain.SearchResult;
import com.melvenix.android.util.SelectedPersonStore;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.view2.LoadMoreView;
import com.galvonex.common.util.NetworkUtils;
import com.galvonex.search.SearchParam;
import com.galvonex.search.SearchResultAdapter;
import com.galvonex.search.SearchResultClickListener;
import com.galvonex.search.SearchTask;
import com.galvonex.search.base.SearchContract;
import com.galvonex.search.file.FileSearchParam;

import java.util.List;

public class SearchGroupChatRecordMoreActivity extends SwipeBackActivity
        implements SearchContract.SearchView {

    /**
     * Set only by onResult through setPresenter; loadMore dereferences it, so it must be delivered
     * before the first page is requested.
     */
    private SearchContract.SearchController presenter;
    private SearchParam searchParam;
    private SearchResultAdapter adapter;
    private ListView mListView;
    private View mEmptyView;
    private LoadMoreView loadMoreFooter;
    private SearchTask searchPresenter;

    /**
     * Only the back_layout id finishes the activity. Other views given this listener fall through
     * the switch.
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back_layout:
                    finish();
                    break;
            }
        }
    };

    private void initPresenter() {
        // start() builds only the categories that are set; chat records are the portal category.
        searchParam.setSearchPortals(true);
        searchPresenter = new SearchTask(this, searchParam);
        searchPresenter.start();
    }

    /**
     * finish() does not stop onCreate, so onCreate checks searchParam for null again before
     * touching any views.
     */
    private void readIntentParams() {
        searchParam = getIntent().getParcelableExtra("search_param");
        if (null == searchParam) {
            Toast.makeText(this, R.string.search_tips_ext1, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void initAdapter() {

        adapter = new SearchResultAdapter(this, searchParam);
        // Clears the shared selection store before the list is attached, so selections do not
        // carry over into this screen.
        SelectedPersonStore.getInstance().clear();
        mListView.setAdapter(adapter);
    }

    /**
     * An empty groupId gives a keyword-only FileSearchParam. Otherwise the four-argument form is
     * used with two empty strings and true. The footer is then set to Loading, which blocks the
     * scroll listener until a new state arrives.
     */
    private void loadMore() {
        FileSearchParam param = TextUtils.isEmpty(searchParam.getGroupId()) ?
                new FileSearchParam(searchParam.getKeyWord()) :
                new FileSearchParam(searchParam.getKeyWord(), "", "", true);
        presenter.applyFileModel(param);

        loadMoreFooter.setState(LoadMoreView.LoadState.Loading);
    }

    private void initFooter() {
        loadMoreFooter = new LoadMoreView(this);
        // Added as a non-selectable footer. It starts in TheEnd, so scrolling cannot trigger
        // paging before the first result changes its state.
        mListView.addFooterView(loadMoreFooter.getView(), null, false);
        loadMoreFooter.setState(LoadMoreView.LoadState.TheEnd);
    }

    private void initView() {
        mEmptyView = findViewById(R.id.search_common_noresult);

        mListView = (ListView) findViewById(R.id.search_listview);
        RelativeLayout back_layout = (RelativeLayout) findViewById(R.id.back_layout);
        back_layout.setOnClickListener(backClickListener);

        TextView groupTitle = (TextView) findViewById(R.id.group_title);
        groupTitle.setText(searchParam.getGroupName());

        // Both start hidden; onSearchResult decides which one to show once rows arrive.
        mEmptyView.setVisibility(View.GONE);
        mListView.setVisibility(View.GONE);
        initAdapter();
        initFooter();
    }

    protected void setListeners() {
        View blankContainer = findViewById(R.id.search_common_content);
        blankContainer.setOnClickListener(backClickListener);

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                if (NetworkUtils.isConnected() && searchParam != null) {
                    if (loadMoreFooter.getState() == LoadMoreView.LoadState.Loading || loadMoreFooter.getState() == LoadMoreView.LoadState.TheEnd) {
                        return;
                    }

                    // load the next page once the list is scrolled to its end
                    if (firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount != 0 && totalItemCount != mListView.getHeaderViewsCount() + mListView.getFooterViewsCount() && mListView.getCount() >= 10) {
                        loadMore();
                    }
                }

            }
        });
        SearchResultClickListener clickListener = new SearchResultClickListener(this,
                adapter, searchParam);
        mListView.setOnItemClickListener(clickListener);
    }

    @Override
    public void onResult(SearchContract.SearchController presenter) {
        setPresenter(presenter);
    }

    @Override
    public synchronized void onSearchResult(int totalCount, List<SearchResult> items, String key, boolean isShowAll) {
        if (SearchGroupChatRecordMoreActivity.this.isFinishing() || adapter == null) {
            return;
        }

        if (null == items) {
            return;
        }
        adapter.appendItems(items, true);
        // After appending, the empty view shows only when the adapter holds no rows, and the list
        // shows otherwise.
        if (adapter.getCount() <= 0) {
            mEmptyView.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        } else {
            mEmptyView.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResultsAvailable(List<SearchResult> items, String key) {

    }

    public void setPresenter(SearchContract.SearchController presenter) {
        this.presenter = presenter;
    }

    protected void updateListVisibility() {
        // When the parameters ask to show results, the visibility is left as it is.
        if (searchParam.isShowResult())
            return;
        if (adapter != null && adapter.getCount() > 0) {
            mListView.setVisibility(View.VISIBLE);
        } else {
            mListView.setVisibility(View.GONE);
        }
    }

    /**
     * Clears the rows and scrolls to the top. Setting Loading holds off scroll paging until
     * onDialogDismiss reports the new state.
     */
    @Override
    public void resetSearch() {
        adapter.reset();
        mListView.setSelection(0);
        loadMoreFooter.setState(LoadMoreView.LoadState.Loading);
    }

    @Override
    public void onDialogDismiss(LoadMoreView.LoadState state) {
        if (SearchGroupChatRecordMoreActivity.this.isFinishing() || loadMoreFooter == null) {
            return;
        }
        loadMoreFooter.setState(state);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fag_search_groupmsgs_more);
        readIntentParams();
        if (searchParam == null) {
            return;
        }
        initView();
        setListeners();
        initPresenter();
        updateListVisibility();
        loadMore();
    }
}
