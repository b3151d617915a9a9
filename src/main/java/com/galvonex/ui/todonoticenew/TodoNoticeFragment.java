/*
 * Shows a pageable list of to-do notices for one category and one state, either pending or done.
 * Server data goes through dataHelper into local storage, and the cursor loader built by
 * dataHelper feeds it to the adapter. loadData fetches a page in a RequestManager callback and
 * writes or replaces rows. onCursorLoaded then swaps the cursor into the adapter and toggles the
 * empty view. Several events reload the first page: attach, resume, unhide and pull-to-refresh.
 * Scrolling to the end fetches the next page. The adapter and touch listener read category once,
 * in onCreateView, so a later setCategory only reaches the data helper.
 */
package com.galvonex.ui.todonoticenew;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.config.SessionConfig;
import com.melvenix.android.domain.TodoNotice;
import com.melvenix.android.network.RequestManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.KDBaseFragment;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.SchemeRouter;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.eas.eclite.support.net.NetworkSender;
import com.melvenix.android.util.DensityUtils;
import com.dornemex.openaccess.request.EmptyResponse2;
import com.galvonex.ui.todonoticenew.data.TodoDataManager;
import com.galvonex.ui.todonoticenew.data.TodoNoticeItem;
import com.galvonex.ui.todonoticenew.data.TodoNoticeNewDataHelper;
import com.galvonex.ui.todonoticenew.item.FooterView;
import com.galvonex.ui.todonoticenew.item.ItemActionListener;
import com.galvonex.ui.todonoticenew.item.TodoNoticeAdapter;
import com.galvonex.ui.todonoticenew.model.CategoryFilter;
import com.galvonex.ui.todonoticenew.request.OneKeyDealRequest;
import com.galvonex.ui.todonoticenew.request.TodoListRequest;
import com.galvonex.ui.todonoticenew.request.TodoListResponse;
import com.galvonex.ui.todonoticenew.util.TodoNoticeManager;
import com.galvonex.utils.pullfresh.PtrV9TopLoadingFrameLayout;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.concurrent.atomic.AtomicBoolean;

public class TodoNoticeFragment extends KDBaseFragment implements LoaderManager.LoaderCallbacks, SwipeRefreshLayout.OnRefreshListener, ItemActionListener
{


    private PtrV9TopLoadingFrameLayout ptrLayout;

    private ListView mListView;
    private Animation showAnimation;
    private Animation hideAnimation;

    private View emptyView;
    private TextView emptyTipsView;

    private int showType = 0;//0=未办事项，1=已办事项
    /**
     * The value "-1" switches the one-key button label. An empty string enables the drag-to-show
     * button, makes clearOldData call deleteMore instead of deleteAll, and turns enableFlag off.
     */
    private String category = "";//category=等同于appId
    private TodoNoticeNewDataHelper dataHelper = null;
    private TodoNoticeAdapter adapter;
    private FooterView footerView;
    /**
     * Set while either button animation runs, so a show or hide request that arrives mid-slide is
     * dropped rather than starting a second animation.
     */
    private AtomicBoolean animating = new AtomicBoolean(false);
    /**
     * Blocks another one-key request while one is in flight; both onError and onSuccess clear it.
     */
    private AtomicBoolean solving = new AtomicBoolean(false);
    /**
     * Id of the last one-key request, cancelled in onDetach; stays -1 until the button is first
     * clicked.
     */
    private int requestId = -1;
    private TextView oneKeyDoneView;


    /**
     * Passed to adapter.setExpanded in onCreateView; setCategory turns it off for an empty
     * category and nothing here turns it back on.
     */
    private boolean enableFlag = true;

    @Override public void onActivityAttached(Activity activity)
    {
        super.onActivityAttached(activity);
        // loadData does nothing while ptrLayout or footerView is null, so this only fetches when
        // views from an earlier onCreateView still exist.
        loadData(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // onCreateView has already run, so dataHelper exists when the loader asks for it.
        getLoaderManager().initLoader(0, null, this);
        clearOldData();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
        return dataHelper.getCursorLoader();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.fag_todo_notice, container, false);
        initEmptyView(root);
        oneKeyDoneView = (TextView) root.findViewById(R.id.todonotice_onekeydone);
        // Starts hidden; only showOneKeyButton, driven by the touch listener, reveals it.
        oneKeyDoneView.setVisibility(View.GONE);
        if (TextUtils.equals(category, "-1")) {
            oneKeyDoneView.setText(R.string.todo_notice_done_all);
        }
        oneKeyDoneView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Clicks while a request is pending are ignored until one of the callbacks resets
                // solving.
                if (!solving.get())
                {
                    solving.set(true);
                    TrackUtils.reportSimple("event_oneKeyUnDealToDo_click");
                    LoadingDialogHelper.getInstance()
                        .showDialog(mActivity, MelvenixApplication.getContext().getString(R.string.todonotice_track_solving));
                    // The callback's run forwards to doInBackground, which does the network call
                    // and local delete, while success and fail forward to onSuccess and onError,
                    // which restore the UI.
                    requestId = RequestManager.request(null, new RequestManager.RequestCallback() {
                        boolean dealt = false;

                        public void onError(String param, AbsException exception)
                        {
                            solving.set(false);
                            LoadingDialogHelper.getInstance().dismissDialog();
                        }

                        @Override public void fail(Object o, AbsException exception)
                        {
                            onError((String) o, exception);
                        }

                        public void onSuccess(String param)
                        {
                            solving.set(false);
                            LoadingDialogHelper.getInstance().dismissDialog();
                            if (dealt) {
                                if (mActivity != null && mActivity instanceof TodoNoticeActivity) {
                                    ((TodoNoticeActivity) mActivity).notifyPagerChanged();
                                    TodoDataManager.getInstance().refresh();
                                }
                            }

                        }

                        public void doInBackground(String param) throws AbsException
                        {
                            OneKeyDealRequest request = new OneKeyDealRequest();
                            EmptyResponse2 response = new EmptyResponse2();
                            NetworkSender.send(request, response);
                            if (response.isOk()) {
                                dealt = true;
                                // Local rows are removed only after the server reports success, so
                                // a failed request keeps the list as it was.
                                dataHelper.deleteAll();
                            }
                        }

                        @Override public void run(Object o) throws AbsException
                        {
                            doInBackground((String) o);
                        }

                        @Override public void success(Object o)
                        {
                            onSuccess((String) o);
                        }
                    });
                }
            }
        });
        mListView = (ListView) root.findViewById(R.id.listView);
        // Built with category and showType as they are at this moment; a later setCategory updates
        // it through setCategory.
        dataHelper = new TodoNoticeNewDataHelper(MelvenixApplication.getContext(), category, showType);

        footerView = new FooterView(getActivity());
        adapter = new TodoNoticeAdapter(getActivity(), category, showType);
        adapter.setItemActionListener(this);
        adapter.setExpanded(enableFlag);
        if (showType == 0) {
        }

        // On older platform versions a footer must be added before setAdapter, so this order is
        // kept.
        mListView.addFooterView(footerView.getView());
        mListView.setAdapter(adapter);

        ptrLayout = (PtrV9TopLoadingFrameLayout) root.findViewById(R.id.ptr_layout);
        ptrLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadData(true);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pull-to-refresh starts only when the list content is already scrolled to its
                // top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
        setupScrollListener();
        // The touch listener is installed only if category is empty now; changing category
        // afterwards does not add or remove it.
        setupTouchListener();
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Click positions include header views while adapter positions do not. For
                // example, position 3 with one header maps to adapter item 2.
                TodoNoticeItem item = (TodoNoticeItem) adapter.getItem(position - mListView.getHeaderViewsCount());
                if (item != null) {
                    item.read = 1;
                    dataHelper.updateItem(item);
                    TodoNoticeManager.markTodoRead(item.todosourceid, item.later);
                    if (item.url != null) {
                        Uri uri = Uri.parse(item.url);
                        // The send time is appended with the right separator: "page?x=1" gets
                        // "&scheme_todomsg_sendtime=…", while "page" gets
                        // "?scheme_todomsg_sendtime=…".
                        String timeStamp = item.url.contains("?") ?
                            ("&scheme_todomsg_sendtime=" + item.createdate) :
                            ("?scheme_todomsg_sendtime=" + item.createdate);

                        SchemeRouter.routeMessage(mActivity, item.url + timeStamp, item.appid, item.content, item.title, null);
                    }
                    // The tracking label distinguishes the done list (showType 1) from the pending
                    // list.
                    TrackUtils.reportWithLabel("todo_item_open", showType == 1 ?
                        MelvenixApplication.getContext().getString(R.string.todonotice_track_have_been_solve)
                        : MelvenixApplication.getContext().getString(R.string.todonotice_track_wait_to_solve));
                }
            }
        });
        return root;
    }

    private void initEmptyView(View root)
    {
        emptyView = root.findViewById(R.id.common_nodata_view);
        emptyTipsView = (TextView) root.findViewById(R.id.common_nodata_view_tips);
    }

    @Override public void onDetach()
    {
        super.onDetach();
        // Stops a one-key request still pending when the fragment leaves its activity.
        RequestManager.getInstance().getExecutor().cancelTask(requestId, true);
        // Trims or clears local rows for this category, as in onActivityCreated.
        clearOldData();
    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            loadData(true);
        }

    }

    @Override
    public void onLoadFinished(Loader loader, Object data)
    {
        onCursorLoaded(loader, (Cursor)data);
    }

    @Override
    public void onLoaderReset(Loader loader)
    {
        // Releases the adapter's cursor so it keeps no reference to one the loader is discarding.
        adapter.changeCursor(null);
    }

    @Override public void onRefresh()
    {
        loadData(true);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // A fresh load happens only when consumeRefreshToken returns false.
        if (!TodoNoticeManager.consumeRefreshToken()) {
            loadData(true);
        }
    }

    public void setCategory(String category)
    {
        this.category = category;
        if (dataHelper != null) {
            dataHelper.setCategory(category);
        }
        // An empty category switches off expanded mode for an adapter created after this call; a
        // non-empty one leaves enableFlag as it was.
        if (TextUtils.isEmpty(category)) {
            enableFlag = false;
        }
    }

    private void setupScrollListener()
    {
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Paging needs all of the following: network; a footer that is neither loading nor
                // at the end; refresh enabled; the last visible row at or past the total; and more
                // rows than headers plus footer. For example, with 20 rows and 1 footer the total
                // is 21, and first 12 plus visible 9 equals 21, which triggers a load.
                if (SessionConfig.isNetworkAvailable() && footerView.getState() != FooterView.LoadState.Loading && footerView.getState() != FooterView.LoadState.TheEnd
                    && ptrLayout.isEnabled()
                    && firstVisibleItem + visibleItemCount >= totalItemCount
                    && totalItemCount != 0
                    && totalItemCount != mListView.getHeaderViewsCount() + mListView.getFooterViewsCount() && adapter.getCount() > 0) {
                    loadData(false);
                }
            }
        });
    }

    private void setupTouchListener()
    {
        // True only for a non-null empty string; a null category gives false and no touch
        // listener.
        final boolean emptyCategory = (category != null && TextUtils.equals(category, "")) ? true : false;
        if (emptyCategory) {
            mListView.setOnTouchListener(new View.OnTouchListener() {
                // Negative on purpose: an upward drag of more than 15 dp makes y - lastY fall
                // below this value.
                private final int touchSlop = -DensityUtils.dipToPx(MelvenixApplication.getContext(), 15);
                float lastY;
                boolean firstMove = true;

                private void handleTouch(MotionEvent event)
                {
                    if (showType == 0 && emptyCategory) {
                        float y = event.getY();
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            lastY = y;
                            firstMove = true;
                        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                            lastY = 0;
                            firstMove = true;
                            if (oneKeyDoneView.getVisibility() == View.VISIBLE) {
                                // hide the button again after a while
                                mListView.removeCallbacks(hideRunnable);
                                // After the finger lifts, a visible button hides 4 seconds later;
                                // removing any earlier post keeps a single pending hide.
                                mListView.postDelayed(hideRunnable, 4000);
                            }
                        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {

                            // The baseline is reset to the first move point and then kept for the
                            // rest of the gesture, so the distance is measured from where movement
                            // began.
                            if (firstMove) {
                                lastY = y;
                            }
                            firstMove = false;

                            // For example, with 15 dp equal to 30 px, moving from 500 to 460 gives
                            // -40, which is below -30 and shows the button. Any downward movement
                            // hides it.
                            if (y - lastY < touchSlop) {
                                showOneKeyButton();
                            } else if (y - lastY > 0) {
                                hideOneKeyButton();
                            }

                        }
                    }
                }

                @Override
                public boolean onTouch(View v, MotionEvent event)
                {

                    handleTouch(event);
                    // Returning false leaves the event to the ListView, so scrolling and item
                    // clicks still work.
                    return false;
                }
            });
        }
    }

    private Runnable hideRunnable = new Runnable() {
        @Override public void run()
        {
            hideOneKeyButton();
        }
    };

    private void showOneKeyButton()
    {
        // Shows only when the list has rows (or no adapter exists yet), the button is hidden, and
        // no animation is running.
        if ((adapter == null || adapter.getCount() > 0) && oneKeyDoneView.getVisibility() != View.VISIBLE &&
            !animating.get()) {
            oneKeyDoneView.setVisibility(View.VISIBLE);
            if (showAnimation == null)
            {
                // Slides the button up from one own-height below into its place over 150 ms; the
                // animation object is built once and reused.
                showAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);
                showAnimation.setAnimationListener(new Animation.AnimationListener() {

                    @Override public void onAnimationStart(Animation animation)
                    {
                        animating.set(true);
                        oneKeyDoneView.setVisibility(View.VISIBLE);
                        // Disabled during the slide so a tap mid-animation cannot start the
                        // one-key request.
                        oneKeyDoneView.setEnabled(false);
                    }

                    @Override public void onAnimationRepeat(Animation animation)
                    {
                    }

                    @Override public void onAnimationEnd(Animation animation)
                    {
                        animating.set(false);
                        oneKeyDoneView.setEnabled(true);
                    }
                });
                showAnimation.setDuration(150);
            }
            oneKeyDoneView.startAnimation(showAnimation);
        }
    }

    private void hideOneKeyButton()
    {
        // A hide that arrives while the show animation runs is dropped, so the button can stay up
        // until the next trigger.
        if (oneKeyDoneView.getVisibility() == View.VISIBLE && !animating.get()) {
            if (hideAnimation == null) {
                hideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 1.0f);
                hideAnimation.setAnimationListener(new Animation.AnimationListener() {

                    @Override public void onAnimationStart(Animation animation)
                    {
                        animating.set(true);
                        oneKeyDoneView.setVisibility(View.VISIBLE);
                        oneKeyDoneView.setEnabled(false);
                    }

                    @Override public void onAnimationRepeat(Animation animation)
                    {
                    }

                    @Override public void onAnimationEnd(Animation animation)
                    {
                        animating.set(false);
                        // GONE is set only at the end, so the button stays visible while it slides
                        // down.
                        oneKeyDoneView.setVisibility(View.GONE);
                        oneKeyDoneView.setEnabled(true);
                    }
                });
                hideAnimation.setDuration(150);
            }
            oneKeyDoneView.startAnimation(hideAnimation);
        }
    }

    private void updateEmptyState(boolean empty)
    {
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        if (empty) {
            emptyTipsView.setText( showType == 0 ? R.string.todo_notice_nodata_undo
                : R.string.todo_notice_nodata_done);
        }
        // Every load result posts the category and whether it is empty on the main-thread bus.
        BusProvider.postToMainThread(new CategoryFilter(category, empty));
    }

    private void loadData(final boolean refresh)
    {
        // Without views no request is made and the footer state is left untouched.
        if (ptrLayout != null && footerView != null) {
            // The Loading state makes the scroll listener skip further page requests until this
            // one settles.
            footerView.setState(FooterView.LoadState.Loading);
            RequestManager.request(null, new RequestManager.RequestCallback() {
                TodoListResponse response = new TodoListResponse();
                // Filled from the response in doInBackground and read in onSuccess; it stays false
                // if the request did not succeed.
                private boolean more = false;

                public void onError(String o, AbsException exception) {
                    if (refresh) {
                        ptrLayout.refreshComplete();
                        footerView.setState(FooterView.LoadState.Idle);
                    } else {
                        // A failed page load waits 3 s before returning to Idle, which keeps the
                        // scroll listener from retrying at once.
                        footerView.setStateDelayed(FooterView.LoadState.Idle, 3000);
                    }
                }

                @Override
                public void fail(Object o, AbsException exception) {
                    onError((String) o, exception);
                }

                public void onSuccess(String o) {
                    if (refresh) {
                        ptrLayout.refreshComplete();
                        // After a refresh the footer shows the end state when the server reports
                        // no further pages.
                        footerView.setState(more ? FooterView.LoadState.Idle : FooterView.LoadState.TheEnd);
                    } else {
                        footerView.setStateDelayed(more ? FooterView.LoadState.Idle : FooterView.LoadState.TheEnd, 3000);
                    }
                }

                public void doInBackground(String param) {
                    TodoListRequest request = new TodoListRequest();
                    request.appid = category;
                    request.deal = showType;
                    if (!refresh) {
                        TodoNoticeItem item = (TodoNoticeItem) adapter.getItem(adapter.getCount() - 1 - mListView.getHeaderViewsCount());
                        if (item != null) {
                            request.todosourceid = item.todosourceid;
                        }
                        request.direction = 1;

                    }
                    NetworkSender.send(request, response);
                    if (response.isOk()) {
                        more = response.more;
                        if (refresh) {
                            // Old rows are deleted only when the refresh succeeded, so a failed
                            // refresh keeps the previous list.
                            dataHelper.deleteAll();
                        }
                        if (response.items != null && !response.items.isEmpty()) {
                            dataHelper.bulkInsert(response.items);
                            if (request.deal == 0) {
                                if (TextUtils.isEmpty("")) {
                                    if (TextUtils.isEmpty(category)) {
                                        TodoNotice.refreshTodoLocal(response.items.get(0), response.items.size());

                                    }
                                }
                            }
                        }
                    }
                }

                @Override
                public void run(Object o) throws AbsException {
                    doInBackground((String) o);
                }

                @Override
                public void success(Object o) {
                    onSuccess((String) o);
                }

            });

        }
    }

    /**
     * Runs in a RequestManager callback whose success and failure handlers do nothing. With no
     * category it calls deleteMore(10); otherwise it deletes all rows of this helper.
     */
    public void clearOldData()
    {
        RequestManager.request(null, new RequestManager.RequestCallback() {

            public void onError(String o, AbsException exception) {

            }

            @Override
            public void fail(Object o, AbsException exception) {
                onError((String) o, exception);
            }

            public void onSuccess(String o) {

            }

            public void doInBackground(String param) throws AbsException
            {
                if (TextUtils.isEmpty(category)) {
                    dataHelper.deleteMore(10);
                } else {
                    dataHelper.deleteAll();
                }
            }

            @Override
            public void run(Object o) throws AbsException {
                doInBackground((String) o);
            }

            @Override
            public void success(Object o) {
                onSuccess((String) o);
            }

        });

    }

    /**
     * Applies the action of button btnPos on the row at position. Type 0 uses btnAction and
     * btnIsDeal. Other types use the done variants, falling back to the base fields when those are
     * empty.
     */
    @Override
    public void onButtonClick(int position, int btnPos, int type, String content)
    {
        if (adapter != null) {
            TodoNoticeItem item = (TodoNoticeItem) adapter.getItem(position);
            if (item.btnInfo != null &&
                item.btnInfo.btnParamList != null &&
                item.btnInfo.btnParamList.size() >= btnPos)
            {
                String action;
                if (type == 0)
                {
                    action = item.btnInfo.btnParamList.get(btnPos).btnAction;
                }
                else
                {
                    action = item.btnInfo.btnParamList.get(btnPos).btnDoneAction;
                    if (TextUtils.isEmpty(action))
                    {
                        action = item.btnInfo.btnParamList.get(btnPos).btnAction;
                    }
                }
                switch (action)
                {
                    case "1"://已读

                        item.read = 1;
                        //标记已读
                        item.later = item.later == 1 ? 0 : 1;
                        TodoNoticeManager.markTodoReadById(item.todosourceid,item.later);
                        break;

                    case "2"://删除
                        TodoNoticeManager.deleteTodo(item.todosourceid);
                        break;

                    case "3"://url请求并对端上报结果
                        // The URL call is made only for items that carry a sourceitem; content
                        // from the caller is sent along.
                        if (!TextUtils.isEmpty(item.sourceitem))
                        {
                            String url = item.btnInfo.btnParamList.get(btnPos).btnUrl;
                            String todosourceitem = item.sourceitem;
                            TodoNoticeManager.sendUrlWithTicket(url,todosourceitem,content);
                        }
                        break;

                    default:
                        break;

                }
                String isDeal;
                if (type == 0) {
                    isDeal =  item.btnInfo.btnParamList.get(btnPos).btnIsDeal;
                }
                else {
                    isDeal= item.btnInfo.btnParamList.get(btnPos).btnIsDoneDeal;
                    if (TextUtils.isEmpty(isDeal))
                    {
                        isDeal = item.btnInfo.btnParamList.get(btnPos).btnIsDeal;
                    }
                }
                //不再显示
                if (isDeal.equalsIgnoreCase("1"))
                {
                    // isDeal "1" removes the row from local storage; any other value saves the
                    // changed read and later fields instead.
                    dataHelper.deleteItem(item);
                }
                else
                {
                    dataHelper.updateItem(item);
                }
            }
        }

    }

    public void onCursorLoaded(Loader<Cursor> loader, Cursor data)
    {
        // An empty cursor is also handed to the adapter, so no stale rows stay there while the
        // empty view shows.
        if (data != null)
        {
            // A null cursor leaves the adapter's current cursor in place while the empty view is
            // still updated.
            adapter.changeCursor(data);
        }

        // The empty state holds for a null cursor or one with no rows.
        updateEmptyState(data == null || data.getCount()<=0);
    }
}
