/*
 * A base fragment for a cursor-backed list shown inside a pull-to-refresh layout, with a load-more
 * footer below the rows. Subclasses supply the inner layout and find their views in
 * initContentViews. They must set cursorAdapter by the end of initListConfig and set
 * cursorProvider before onActivityCreated starts loader 0. A pull-down or a scroll to the end only
 * switches the spinner or the footer to a loading state, and onRefreshComplete must be called
 * afterwards to reset them. Cursors from the loader reach the adapter through swapCursor, and each
 * lifecycle callback is forwarded to listCallback when one is set.
 */
package com.melvenix.android.ui.fragment;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.config.SessionConfig;
import com.melvenix.android.dao.BaseCacheDao;
import com.melvenix.android.pulltorefresh.PullToRefreshLayout;
import com.melvenix.android.ui.KDBaseFragment;
import com.melvenix.android.ui.presenter.ItemCallbackView;
import com.melvenix.android.ui.view2.LoadMoreView;

/**
 * The loader callbacks are raw types, so onLoadFinished casts its data to Cursor.
 */
public abstract class CommonListFragment extends KDBaseFragment implements LoaderManager.LoaderCallbacks,
    SwipeRefreshLayout.OnRefreshListener {
    private PullToRefreshLayout pullToRefreshLayout;
    private ViewStub viewStub;
    protected View contentView;
    protected TextView tipText;
    protected ListView mListView;
    protected CursorAdapter cursorAdapter;
    private LoadMoreView loadMoreFooter;

    /**
     * Builds the loader in onCreateLoader and is null by default, so a subclass has to assign it
     * before onActivityCreated runs.
     */
    protected BaseCacheDao cursorProvider = null;

    /**
     * The layout returned here is inflated into the view stub before initContentViews is called.
     */
    public abstract int getViewStubLayoutId();

    public abstract void initContentViews(View view);

    public abstract void readArguments(Bundle args);

    /**
     * Called after every cursor swap, with true when the cursor is null or has zero rows.
     */
    public abstract void showEmptyState(boolean empty);

    /**
     * Optional receiver of lifecycle and item events; every use checks it for null first.
     */
    protected ItemCallbackView listCallback = null;

    /**
     * Runs after mListView and the footer exist but before the footer is added and cursorAdapter
     * is attached to the list.
     */
    public abstract void initListConfig();

    @Override
    public void onRefresh() {
        loadData(true);
    }

    public void loadData(boolean isReload) {
        startLoading(isReload);
    }

    /**
     * A refresh stops the spinner at once and changes the footer only on success. A page load
     * changes the footer after 3000 ms, and a failed one goes back to Idle so a later scroll can
     * retry. For example, a successful page load with hasMore false shows TheEnd after 3 s, which
     * then blocks onScroll from requesting more.
     */
    public void onRefreshComplete(boolean isRefresh,
        boolean isLoadSuccess, boolean hasMore) {
        if (isRefresh) {
            pullToRefreshLayout.setRefreshComplete();
            if (isLoadSuccess) {
                loadMoreFooter.setState(hasMore ? LoadMoreView.LoadState.Idle
                    : LoadMoreView.LoadState.TheEnd);
            }
        } else if (isLoadSuccess) {
            loadMoreFooter
                .setStateDelayed(hasMore ? LoadMoreView.LoadState.Idle
                    : LoadMoreView.LoadState.TheEnd, 3000);
        } else {
            loadMoreFooter.setStateDelayed(LoadMoreView.LoadState.Idle, 3000);
        }
    }

    public void startLoading(boolean isReload) {
        if (isReload) {
            pullToRefreshLayout.setRefreshing(true);
        } else {
            loadMoreFooter.setState(LoadMoreView.LoadState.Loading);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return cursorProvider.getCursorLoader();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The id and args are ignored by onCreateLoader, which always asks cursorProvider for its
        // loader.
        getLoaderManager().initLoader(0, null, this);
        if (listCallback != null) {
            listCallback.onActivityCreated();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (listCallback != null) {
            listCallback.onAttach();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read before onCreateView, so they are available when the layout is built;
        // getArguments returns null when none were set.
        readArguments(getArguments());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        final View contentRoot = inflater.inflate(
            R.layout.fag_common_fragment, container, false);
        if (listCallback != null) {
            listCallback.onCreateView();
        }
        viewStub = (ViewStub) contentRoot.findViewById(R.id.common_viewstub);
        viewStub.setLayoutResource(getViewStubLayoutId());
        // The stub is inflated first so the subclass's views can be found under contentRoot in
        // initContentViews.
        viewStub.inflate();
        initContentViews(contentRoot);
        
        mListView = ((ListView) contentRoot.findViewById(R.id.common_listView));
        loadMoreFooter = new LoadMoreView(getActivity());
        initListConfig();
        // The footer is added as not selectable, and it counts toward totalItemCount in onScroll.
        mListView.addFooterView(loadMoreFooter.getView(), null, false);
        mListView.setAdapter(cursorAdapter);

        pullToRefreshLayout = (PullToRefreshLayout) contentRoot.findViewById(R.id.common_ptr_layout);
        pullToRefreshLayout.setOnRefreshListener(this);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listCallback != null) {
                    // The position includes header rows, so the header count is subtracted to get
                    // the adapter row; with one header, tapping position 3 passes adapter item 2.
                    listCallback.onItemClick(position, cursorAdapter.getItem(position - mListView.getHeaderViewsCount()));
                }
            }
        });
        
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return listCallback != null ? listCallback.onItemLongClick(position, cursorAdapter.getItem(position - mListView.getHeaderViewsCount())) : false;
            }
        });
        
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
            
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Load the next page once the end of a non-empty list is reached and nothing is loading
                if (SessionConfig.isNetworkAvailable() && (loadMoreFooter.getState() != LoadMoreView.LoadState.Loading  && loadMoreFooter.getState() != LoadMoreView.LoadState.TheEnd)
                        && !pullToRefreshLayout.isRefreshing()
                        && firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount != 0
                        && totalItemCount != mListView.getHeaderViewsCount() + mListView.getFooterViewsCount() 
                        && cursorAdapter.getCount() > 0) {
                    // With 1 header, 1 footer and 20 rows, totalItemCount is 22, so first 15 plus
                    // 7 visible reaches it. A total equal to the header and footer count alone
                    // means no data rows are present.
                    loadData(false);
                }
                
            }
        });
        return contentRoot;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (listCallback != null) {
            listCallback.onDestroy();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (listCallback != null) {
            listCallback.onDestroyView();
        }
    }

    public void swapCursor(Loader<Cursor> loader, Cursor cursor) {
        // changeCursor closes the previous cursor.
        cursorAdapter.changeCursor(cursor);
        showEmptyState(cursor == null || cursor.getCount() <= 0);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        swapCursor(loader, (Cursor) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Drops the adapter's cursor so it no longer refers to data the loader is releasing.
        cursorAdapter.changeCursor(null);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (listCallback != null) {
            listCallback.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (listCallback != null) {
            listCallback.onResume();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (listCallback != null) {
            listCallback.onStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (listCallback != null) {
            listCallback.onStop();
        }
    }

}
