package com.galvonex.ui.todonoticenew;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.config.SessionConfig;
import com.melvenix.android.network.RequestManager;
import com.melvenix.android.util.SchemeRouter;
import com.melvenix.android.util.TrackUtils;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.KDBaseFragment;
import com.dornemex.eas.eclite.support.net.NetworkSender;
import com.galvonex.ui.todonoticenew.model.ScrollDirection;
import com.galvonex.ui.todonoticenew.util.TodoNoticeManager;
import com.galvonex.ui.todonoticenew.request.TodoListRequest;
import com.galvonex.ui.todonoticenew.request.TodoListResponse;
import com.galvonex.ui.todonoticenew.data.TodoNoticeItem;
import com.galvonex.ui.todonoticenew.data.TodoNoticeNewDataHelper;
import com.galvonex.ui.todonoticenew.item.FooterView;
import com.galvonex.ui.todonoticenew.item.ItemActionListener;
import com.galvonex.ui.todonoticenew.item.TodoNoticeAdapter;
import com.galvonex.utils.Logger;

import org.greenrobot.eventbus.EventBus;

public class TodoNoticeDoneFragment extends KDBaseFragment implements
        LoaderManager.LoaderCallbacks, ItemActionListener {
    /**
     * Added as a list footer; its load state decides whether scrolling may start another page
     * request.
     */
    private FooterView footerView;
    private TodoNoticeAdapter adapter;

    /**
     * Sent as the request's deal value and given to both the helper and the adapter, so server and
     * local rows use the same type.
     */
    private int showType = 1;
    private ListView mListView;
    private TodoNoticeNewDataHelper dataHelper;
    private View nodataView;
    private TextView nodataTipView;
    /**
     * Empty by default; an empty category changes how clearLocalCache trims rows and turns
     * autoLoad off in setCategory.
     */
    private String category = "";
    /**
     * Passed to adapter.setExpanded when the view is built.
     */
    private boolean autoLoad = true;

    private boolean detached = false;

    private void initNoDataViews(View v) {
        nodataView = v.findViewById(R.id.common_nodata_view);
        nodataTipView = (TextView) v.findViewById(R.id.common_nodata_view_tips);
    }

    /**
     * The only work happens in run, through clearLocalData; the success and fail handlers are
     * empty.
     */
    private void clearLocalCache() {
        RequestManager.request(
                null, new RequestManager.RequestCallback() {
                    @Override
                    public void success(Object object) {
                        handleSuccess((String) object);
                    }

                    @Override
                    public void fail(Object object, AbsException e) {
                        handleError((String) object, e);
                    }

                    @Override
                    public void run(Object object) throws AbsException {
                        clearLocalData((String) object);
                    }

                    public void handleSuccess(String responseString) {
                    }

                    public void handleError(String errorString, AbsException e) {
                    }

                    public void clearLocalData(String txt) throws AbsException {
                        // With no category, deleteMore(10) is called on the helper; with a
                        // category, every row for the helper is deleted.
                        if (TextUtils.isEmpty(category)) {
                            dataHelper.deleteMore(10);
                        } else {
                            dataHelper.deleteAll();
                        }
                    }
                });
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupListeners() {
        // The touch slop is in pixels and is read here, before any touch event can compare against
        // it.
        mTouchSlop = ViewConfiguration.get(getActivity()).getScaledTouchSlop();
        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchDownY = ev.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        touchMoveY = ev.getY();
                        // Pulling down needs 48 px more than the slop, while pushing up needs only
                        // the slop: with a slop of 16, down must exceed 64 px and up 16 px.
                        // Smaller moves reset direction to -1.
                        if (touchMoveY - touchDownY > mTouchSlop + 48) {
                            direction = 0;
                        } else if (touchDownY - touchMoveY > mTouchSlop) {
                            direction = 1;
                        } else {
                            direction = -1;
                        }
                        // Upward moves are always posted. Downward moves are posted only when the
                        // list is at its top, meaning the first row is visible and its top is not
                        // above the list padding.
                        if (direction == 1) {
                            EventBus.getDefault().post(
                                    new ScrollDirection(
                                            direction));
                        } else if (direction == 0
                                && mListView.getFirstVisiblePosition() == 0
                                && mListView.getChildAt(0).getTop() >= mListView.getListPaddingTop()) {
                            EventBus.getDefault().post(
                                    new ScrollDirection(
                                            direction));
                        }
                        break;
                }
                // Returning false leaves the event to the ListView, so normal scrolling still
                // works.
                return false;
            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                //check if autoload is needed
                if (SessionConfig.isNetworkAvailable()
                        && footerView.getState() != FooterView.LoadState.Loading
                        && footerView.getState() != FooterView.LoadState.TheEnd) {
                    // With no header, one footer and 20 rows, totalItemCount is 21. A page loads
                    // once firstVisibleItem plus visibleItemCount reaches 21. A list holding only
                    // the footer (total 1 = 0 + 1) never triggers a load.
                    if ((firstVisibleItem + visibleItemCount) >= totalItemCount
                            && totalItemCount != 0
                            && totalItemCount != mListView.getHeaderViewsCount()
                            + mListView.getFooterViewsCount()
                            && adapter.getCount() > 0) {
                        // loadData(false) sets the footer to Loading straight away, which blocks
                        // further calls until the delayed Idle or TheEnd state is set.
                        loadData(false);
                    }
                }
            }
        });
    }

    /**
     * setCategory runs before setAutoLoad, so the autoLoad argument overrides the false that
     * setCategory sets for an empty category. dataHelper is still null here, so only the field is
     * stored.
     */
    public static TodoNoticeDoneFragment newInstance(String category, boolean autoLoad) {
        TodoNoticeDoneFragment fragment = new TodoNoticeDoneFragment();
        fragment.setCategory(category);
        fragment.setAutoLoad(autoLoad);
        return fragment;
    }

    private void showNoData(boolean show) {
        nodataView.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            nodataTipView.setText(R.string.todo_notice_nodata_done);
        }
    }

    //刷新:加载下一页或刷新第一页数据
    private void loadData(final boolean refresh) {
        if (footerView != null) {
            if (!refresh) {
                footerView.setState(FooterView.LoadState.Loading);
            }
            RequestManager.request(
                    null,
                    new RequestManager.RequestCallback() {
                        // The network layer fills this response during run, and handleSuccess
                        // reads it afterwards.
                        TodoListResponse response = new TodoListResponse();
                        // Stays false unless the response is ok, so a response that is not ok
                        // leaves the footer at TheEnd.
                        private boolean more = false;

                        @Override
                        public void success(Object object) {
                            handleSuccess((String) object);
                        }

                        @Override
                        public void fail(Object object, AbsException e) {
                            handleError((String) object, e);
                        }

                        @Override
                        public void run(Object object) throws AbsException {
                            clearLocalData((String) object);
                        }

                        public void handleSuccess(String responseString) {
                            if (response != null && !response.isSuccess()) {
                            }
                            // On a refresh the footer is set at once. On a next-page load it
                            // changes only after 3000 ms.
                            if (refresh) {
                                footerView
                                        .setState(more ? FooterView.LoadState.Idle
                                                : FooterView.LoadState.TheEnd);
                                if (response != null && response.isSuccess()
                                        && mActivity != null) {
                                    if (showType == 0
                                            && mActivity instanceof TodoNoticeActivity) {
                                    }
                                }
                            } else {
                                footerView
                                        .setStateDelayed(more ? FooterView.LoadState.Idle
                                                : FooterView.LoadState.TheEnd, 3000L);
                            }
                        }

                        public void handleError(String errorString, AbsException e) {
                            // A failed refresh leaves the footer unchanged. A failed next-page
                            // load returns it to Idle after 3000 ms, so scrolling can retry.
                            if (!refresh) {
                                footerView
                                        .setStateDelayed(FooterView.LoadState.Idle, 3000L);
                            }
                        }

                        public void clearLocalData(String txt) throws AbsException {
                            TodoListRequest request = new TodoListRequest();
                            request.appid = category;
                            request.deal = showType;
                            if (!refresh) {
                                TodoNoticeItem item = (TodoNoticeItem) adapter
                                        .getItem(adapter.getCount() - 1 - mListView.getHeaderViewsCount());

                                if (item != null) {
                                    request.todosourceid = item.todosourceid;
                                }
                                request.direction = 1;
                            }
                            NetworkSender.send(request, response);
                            if (response.isOk()) {
                                more = response.more;
                                if (refresh) {
                                    // Old rows are deleted only after an ok refresh response, so a
                                    // failed refresh keeps the cached list.
                                    dataHelper.deleteAll();
                                }
                                if (response.items != null && !response.items.isEmpty()) {
                                    dataHelper.bulkInsert(response.items);
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Also forwards the category to the helper when it already exists.
     */
    private void setCategory(String category) {
        this.category = category;
        if (dataHelper != null) {
            dataHelper.setCategory(category);
        }
        if (TextUtils.isEmpty(category)) {
            autoLoad = false;
        }
    }

    @Override
    public void onButtonClick(int action, int position, int subAction, String url) {

    }

    /**
     * An empty cursor is also handed to the adapter, so no stale rows stay bound while the
     * no-data view is shown.
     */
    public void onCursorLoaded(Loader<Cursor> loader, Cursor cursor) {
        // A null cursor leaves the adapter's current cursor in place, but the no-data view is
        // still shown.
        if (cursor != null) {
            adapter.changeCursor(cursor);
        }
        showNoData((cursor == null || cursor.getCount() <= 0));
    }

    public void setAutoLoad(boolean auto) {
        autoLoad = auto;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loader id 0 uses this fragment as its callbacks, and onCreateLoader returns the helper's
        // loader. This works because onCreateView has already created dataHelper.
        getLoaderManager().initLoader(0, null, this);
        clearLocalCache();
        loadData(true);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return dataHelper.getCursorLoader();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.fag_todo_notice_done, container, false);
        initNoDataViews(view);
        mListView = (ListView) view.findViewById(R.id.listView);
        // The helper and adapter get the category and showType current at view creation. Changing
        // them later through setCategory updates only the helper.
        dataHelper = new TodoNoticeNewDataHelper(MelvenixApplication.getContext(),
                category, showType);
        footerView = new FooterView(getActivity());
        adapter = new TodoNoticeAdapter(getActivity(), category, showType);
        adapter.setItemActionListener(this);
        adapter.setExpanded(autoLoad);
        // The footer is added before setAdapter, which older ListView versions require for
        // footers.
        mListView.addFooterView(footerView.getView());
        mListView.setAdapter(adapter);
        setupListeners();
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                TodoNoticeItem item = (TodoNoticeItem) adapter
                        .getItem(position - mListView.getHeaderViewsCount());
                if (item != null) {
                    item.read = 1;
                    dataHelper.update(item);
                    TodoNoticeManager.markTodoRead(item.todosourceid, item.later);
                    if (item.url != null) {
                        Uri.parse(item.url);
                        String scheme = "";
                        if (item.url.contains("?")) {
                            scheme = "&scheme_todomsg_sendtime=" + item.createdate;
                        } else {
                            scheme = "?scheme_todomsg_sendtime=" + item.createdate;
                        }

                        SchemeRouter.routeMessage(mActivity, item.url + scheme, item.appid, item.content, item.title, null);
                    }
                    TrackUtils.reportWithLabel("todo_item_open", MelvenixApplication.getContext().getString(R.string.todonotice_track_have_been_solve));
                }


            }
        });
        return view;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        detached = false;
        // Cached rows are trimmed again on detach, using the same category rule as at start-up.
        clearLocalCache();
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The callbacks interface is used raw, so the loaded data arrives as Object and is cast to
        // Cursor.
        onCursorLoaded(loader, (Cursor) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Clearing the cursor drops the adapter's reference to data the loader is releasing.
        adapter.changeCursor(null);
    }

    private float touchDownY;
    private float touchMoveY;
    /**
     * Holds -1 for no direction, 0 for a downward pull and 1 for an upward push. It is reset on
     * each move event.
     */
    private int direction = -1;
    private int mTouchSlop;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Logger.warn("todo", "category = " + category + " isVisibleToUser = " + isVisibleToUser);
    }
}
