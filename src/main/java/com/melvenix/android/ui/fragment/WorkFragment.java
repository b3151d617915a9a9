package com.melvenix.android.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.emoji.Action;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.config.SessionConfig;
import com.melvenix.android.dao.TodoDao;
import com.melvenix.android.domain.PageParam;
import com.melvenix.android.domain.TodoList;
import com.melvenix.android.domain.TodoMessage;
import com.melvenix.android.model.SessionHolder;
import com.melvenix.android.pulltorefresh.PullToRefreshLayout;
import com.melvenix.android.request.SnsGetRequest;
import com.melvenix.android.ui.KDBaseFragment;
import com.melvenix.android.ui.adapter.TodoWorkAdapter;
import com.melvenix.android.ui.adapter.ListScrollHelper;
import com.melvenix.android.ui.view2.LoadMoreView;
import com.melvenix.android.util.AsyncTaskCompat;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.RequestParamsHelper;
import com.melvenix.android.util.ToastUtils;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class WorkFragment extends KDBaseFragment implements
        LoaderManager.LoaderCallbacks, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    /**
     * Local store for this category; also serves as the lock that keeps overlapping responses from
     * interleaving their delete and insert steps.
     */
    private TodoDao messageDao;
    /**
     * Update time in milliseconds, as a string, of the oldest item loaded so far; loadMore passes
     * it as the max id of the next page.
     */
    private String lastUpdateMarker = "";
    private TodoWorkAdapter listAdapter;
    private PullToRefreshLayout pullRefreshLayout;
    private ListView mListView;
    private LoadMoreView footerView;
    private Action category;
    private TextView createTaskView;
    private View emptyView = null;

    /**
     * A missing "WORK_CATEGORY" leaves category null, so loadTodoList then requests status "undo".
     */
    private void readCategoryArgument() {
        Bundle b = getArguments();
        String actionType = b.getString("WORK_CATEGORY");
        if (actionType != null)
            category = Action.ActionType.valueOf(actionType);
    }

    private void showFooterTheEnd() {
        footerView.setState(LoadMoreView.LoadState.TheEnd);
    }

    private void showFooterLoading() {
        footerView.setState(LoadMoreView.LoadState.Loading);
    }

    /**
     * Passing a null page param is what marks the request as a refresh, so the response replaces
     * the stored rows instead of appending to them.
     */
    private void refreshData() {
        pullRefreshLayout.setRefreshing(true);
        loadTodoList(null);
        // 设置未读数目为0
        SessionConfig.getSession().setTodo_unread(0L);
        BusProvider.post(new SessionHolder(SessionConfig.getSession()));
    }

    /**
     * After 3000 ms the footer returns to Idle, which lets the scroll listener ask for the next
     * page again.
     */
    private void scheduleFooterIdle() {
        footerView.setStateDelayed(LoadMoreView.LoadState.Idle, 3000);
    }

    private void loadTodoList(PageParam param) {
        // A null param means the first page: stored rows are replaced and the pull-to-refresh
        // spinner is closed when the response arrives.
        final boolean isRefresh = param == null ? true : false;

        emptyView.setVisibility(View.GONE);
        // DONE maps to "done" and IGNORE to "ignore"; any other category, null included, maps to
        // "undo".
        String status = category == Action.ActionType.DONE ? "done" : category == Action.ActionType.IGNORE ? "ignore" : "undo";
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("status", status);
        RequestParamsHelper.putPageParams(param, params);

        SnsGetRequest req = new SnsGetRequest("/todo/list.json", new NetworkResponse2.RequestCallback() {

            protected void handleResponse(final JSONObject json) {
                AsyncTaskCompat.executeCompat(new AsyncTask<Object, Object, Object>() {
                    @Override
                    protected Object doInBackground(Object... params) {
                        int itemSize = 0;
                        // Parsing and writes happen under the DAO lock, so a refresh's deleteAll
                        // cannot interleave with a page insert from another response.
                        synchronized (messageDao) {
                            TodoList todoList = null;
                            try {
                                todoList = new TodoList(json);
                                if (todoList != null && todoList.getItems() != null) {
                                    List<TodoMessage> items = todoList.getItems();

                                    // The size is kept for onPostExecute, which uses it to decide
                                    // whether more pages exist.
                                    if ((itemSize = items.size()) > 0) {
                                        // On refresh the whole table is cleared before inserting
                                        // the first page; a page from loadMore is only appended.
                                        if (isRefresh)
                                            messageDao.deleteAll();
                                        messageDao.bulkInsert(items);
                                        // The last item is taken as the oldest on the page; its
                                        // update time becomes the max id for the next request.
                                        lastUpdateMarker = ""
                                                + items.get(itemSize - 1)
                                                .getUpdateDate().getTime();

                                    } else {
                                        // An empty item list clears this category's rows only on
                                        // refresh. A missing item list clears them only
                                        // on refresh.
                                        if (isRefresh)
                                            messageDao.deleteByCategory();
                                    }
                                } else {
                                    if (isRefresh)
                                        messageDao.deleteByCategory();
                                }

                            } catch (Exception e) {
                                // Any exception is printed and the count assigned so far is
                                // returned, which is 0 if parsing failed.
                                e.printStackTrace();
                            }
                        }

                        return itemSize;
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        super.onPostExecute(result);
                        int itemSize = (Integer) result;

                        if (isRefresh)
                            pullRefreshLayout.setRefreshComplete();

                        // Pages are taken to hold 20 items: 12 items shows the end footer and
                        // stops further scroll loads, while 20 items re-enables loading after 3 s.
                        if (itemSize < 20)
                            showFooterTheEnd();
                        else
                            scheduleFooterIdle();
                    }
                });
            }

            @Override
            protected void onError(NetworkException exception) {
                // On refresh failure only the spinner is closed; on page failure the footer goes
                // to TheEnd, so scrolling no longer retries until the next refresh.
                ToastUtils.showToastRes(getActivity(), R.string.refresh_list_failed, 0);

                if (isRefresh)
                    pullRefreshLayout.setRefreshComplete();
                else
                    showFooterTheEnd();
            }

            @Override
            protected void onSuccess(Object response) {
                handleResponse((JSONObject) response);
            }
        });
        req.setParams(params);
        RequestManager.getInstance().executeAsync(req);
    }

    /**
     * The enum name stored here is read back by readCategoryArgument in onCreateView.
     */
    public static WorkFragment newInstance(Action.ActionType actionType) {
        WorkFragment fragment = new WorkFragment();
        Bundle b = new Bundle();
        b.putString("WORK_CATEGORY", actionType.name());
        fragment.setArguments(b);
        return fragment;
    }

    private void loadMore(String maxId) {
        // Setting Loading first makes the scroll listener ignore further bottom hits until this
        // page's response sets TheEnd or Idle.
        showFooterLoading();

        PageParam param = new PageParam();
        param.setMaxId(maxId);
        loadTodoList(param);
    }

    @Override
    public PullToRefreshLayout getPullToRefreshLayout() {
        return pullRefreshLayout;
    }

    /**
     * Called from onLoadFinished with the DAO's cursor; besides filling the adapter, it chooses
     * the empty view and resets the paging marker.
     */
    public void showCursorData(Loader<Cursor> loader, Cursor data) {

        if (data == null) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            listAdapter.changeCursor(data);
            if (data != null) {
                // The empty view also shows when UserPrefs.isLegacyFlagOff() is true, even if rows
                // exist.
                if (data.getCount() == 0 || UserPrefs.isLegacyFlagOff()) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    // The marker is recomputed from the last row shown, so paging continues after
                    // what is actually displayed.
                    if (data.moveToLast()) {
                        TodoMessage tm = TodoMessage.fromCursor(data);
                        if (tm != null && tm.getUpdateDate() != null) {
                            lastUpdateMarker = "" + tm.getUpdateDate().getTime();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onActivityAttached(Activity activity) {
        ListScrollHelper.scrollToTop(mListView);
        if (!pullRefreshLayout.isRefreshing()) {
            pullRefreshLayout.setRefreshing(true);
            refreshData();
        }
    }

    @Override
    public void onClick(View v) {
        startActivity(new Intent(getActivity(), CreateTaskFragment.class));
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return messageDao.getCursorLoader();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fag_work, container, false);

        // The category must be read before the DAO and adapter are built, because both take it.
        readCategoryArgument();

        mListView = (ListView) view.findViewById(R.id.listView);

        messageDao = new TodoDao(MelvenixApplication.getContext(),
                category);

        footerView = new LoadMoreView(getActivity());
        listAdapter = new TodoWorkAdapter(getActivity(), category);
        View headerView = inflater.inflate(R.layout.fag_timeline_item_null_header, null);
        // Header and footer are added before setAdapter, so the list counts them in
        // totalItemCount.
        mListView.addHeaderView(headerView);
        mListView.addFooterView(footerView.getView());
        mListView.setAdapter(listAdapter);
        getLoaderManager().initLoader(0, null, this);
        emptyView = view.findViewById(R.id.fag_notask_view);
        emptyView.setVisibility(View.GONE);
        createTaskView = (TextView) emptyView.findViewById(R.id.tv_createtask);
        pullRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.ptr_layout);
        pullRefreshLayout.setOnRefreshListener(this);

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                if (!SessionConfig.isNetworkAvailable()) {
                    return;
                }

                // Skipping while loading, at the end, or refreshing keeps one request in flight at
                // a time.
                if (footerView.getState() == LoadMoreView.LoadState.Loading ||
                        footerView.getState() == LoadMoreView.LoadState.TheEnd ||
                        pullRefreshLayout.isRefreshing()) {
                    return;
                }

                // 滚动到底部且列表有数据时加载下一页
                if (firstVisibleItem + visibleItemCount >= totalItemCount
                        && totalItemCount != 0
                        && totalItemCount != mListView.getHeaderViewsCount()
                        + mListView.getFooterViewsCount()
                        && listAdapter.getCount() > 0) {
                    loadMore(lastUpdateMarker);
                }
            }
        });
        createTaskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards the tap to the host activity's title bar right button, so the
                // empty-state link does the same as that button.
                getActivity().
                        findViewById(R.id.titlebar_root_ll).
                        findViewById(R.id.btn_right)
                        .performClick();
            }
        });

        // Runs last because loadTodoList touches emptyView and refreshData touches
        // pullRefreshLayout, both assigned above.
        refreshData();

        return view;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        showCursorData(loader, (Cursor) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Drops the adapter's cursor so the list no longer reads from a cursor the loader is
        // releasing.
        listAdapter.changeCursor(null);
    }

    @Override
    public void onRefresh() {
        refreshData();
    }
}
