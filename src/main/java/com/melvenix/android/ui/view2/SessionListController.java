/*
 * Connects a chat message ListView to an adapter over a time-keyed map of messages and decides
 * when to ask the host for newer or older pages. Older pages are requested when the list comes to
 * rest at its top or when the pull-to-refresh gesture starts. Newer pages come from a background
 * loop that runs every 30 seconds between startPolling and recycle. A header container shows a
 * progress bar while loading, and whether it is empty decides if another request may start. After
 * loading, the host calls completeLoad or finishRefresh, which clear the indicators and either
 * keep the reading position or jump to the end.
 */
package com.melvenix.android.ui.view2;

import android.app.Activity;
import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.hqy.yzj.R;
import com.melvenix.android.domain.ChatMessage;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.network.RequestManager;
import com.melvenix.android.task.ActionCallback;
import com.melvenix.android.ui.adapter.ListScrollHelper;
import com.melvenix.android.ui.adapter.SessionMessageAdapter;
import com.melvenix.android.util.SystemUtils;
import com.galvonex.utils.pullfresh.PtrV9TopLoadingFrameLayout;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.TreeMap;

/**
 * 消息列表管理控制器
 */
public class SessionListController implements SwipeRefreshLayout.OnRefreshListener {
    public ListView listView;
    public SessionMessageAdapter adapter;
    /**
     * The same map instance the adapter reads, so changes show once the adapter is refreshed.
     */
    public TreeMap<Long, ArrayList<ChatMessage>> messagesByTime;
    /**
     * Four of the labels also held by MessageViewFactory, read from resources when the class
     * loads.
     */
    public static final String labelSpecialFirst = SystemUtils.getString2(R.string.ext_287);
    public static final String labelSpecialSecond = SystemUtils.getString2(R.string.ext_288);
    public static final String labelSpecialThird = SystemUtils.getString2(R.string.ext_289);
    public static final String labelSpecialFourth = SystemUtils.getString2(R.string.ext_290);
    /**
     * Sleep between polling rounds.
     */
    private final int loadMoreIntervalMs = 30000;
    /**
     * Delay used by completeLoad when a quick update is not asked for.
     */
    private final int refreshDelayMs = 3000;
    private Activity mActivity;
    private SessionMessageAdapter.MessageActionListener adapterCallback;
    /**
     * When false, loadOlder does nothing.
     */
    private boolean loadMoreEnabled = true;
    /**
     * A copy of the caller's headers plus the loading container, in list order, so
     * restoreScrollPosition can index it by list position.
     */
    private ArrayList<View> headerViews;
    private PagingCallback pagingCallback;
    /**
     * Keeps the polling loop running; startPolling sets it and recycle clears it.
     */
    private boolean polling = false;
    public PtrV9TopLoadingFrameLayout pullToRefreshLayout = null;
    private FrameLayout loadingContainer;
    private ProgressBar loadingProgressBar;

    /**
     * Headers are copied so that appending the loading header leaves the caller's list alone, and
     * the adapter is built before initViews attaches it.
     */
    public SessionListController(Activity activity, ListView listView,
                                 ArrayList<View> headers,
                                 SessionMessageAdapter.MessageActionListener callback,
                                 PagingCallback pagingCallback) {
        this.listView = listView;
        this.mActivity = activity;
        this.adapterCallback = callback;
        this.pagingCallback = pagingCallback;
        headerViews = new ArrayList<>();
        if (headers != null && headers.size() > 0) {
            headerViews.addAll(headers);
        }
        initAdapter();
        initViews();
    }

    private void initAdapter() {
        this.messagesByTime = newMessageMap();
        this.adapter = new SessionMessageAdapter(mActivity);
        adapter.setMessages(messagesByTime);
        adapter.setListener(adapterCallback);
    }

    private void loadNewer() {
        if (pagingCallback != null) {
            pagingCallback.loadNewer();
        }
    }

    private void loadOlder() {
        if (pagingCallback != null && isLoadMoreEnabled()) {
            pagingCallback.loadOlder();
        }
    }

    /**
     * The progress bar is removed right after inflation, so the container starts empty. An empty
     * container means no load is shown, and showLoadingView puts the bar back.
     */
    private void addLoadingHeader() {
        loadingContainer = (FrameLayout) LayoutInflater.from(mActivity).inflate(R.layout.session_message_loading_item, null);
        loadingProgressBar = (ProgressBar) loadingContainer.findViewById(R.id.session_message_loading_progressbar);
        loadingContainer.removeAllViews();//默认不显示
        headerViews.add(loadingContainer);
    }

    /**
     * Keeps the same content on screen after older messages are inserted above it. Position and
     * top offset are read before refreshItems, whose result is the number of added rows, and the
     * selection is shifted by that number.
     */
    private void restoreScrollPosition() {
        View topView;
        int currentTop;
        int currentFirstVisible = listView.getFirstVisiblePosition();
        int headerViewCount = listView.getHeaderViewsCount();

        boolean fromReflesh = false;
        // With several headers, a first visible position before the last header means a caller
        // header is on top, and that view is taken from headerViews by the same index.
        if (headerViewCount > 1) {
            if (currentFirstVisible < headerViewCount - 1) {
                fromReflesh = true;
            }
        }
        if (fromReflesh) {
            //  header为刷新view
            topView = headerViews.get(currentFirstVisible);
        } else {
            //  header为总的view数量
            topView = listView.getChildAt(0);
        }

        int addOldMsgSize = adapter.refreshItems();

        if (topView != null) {
            currentTop = topView.getTop();
            if (fromReflesh) {
                listView.setSelectionFromTop(currentFirstVisible,
                        currentTop);
            } else {
                //查看是否是新刷新出来的view没有headerView
                if (currentFirstVisible < headerViewCount) {
                    // The loading header is on top: with 3 headers, first visible 2 and 20 added
                    // rows, position 23 is selected.
                    listView.setSelectionFromTop(currentFirstVisible + addOldMsgSize + 1,
                            currentTop);
                } else {
                    // A message row is on top: first visible 5 with 20 added rows selects 25.
                    listView.setSelectionFromTop(currentFirstVisible + addOldMsgSize,
                            currentTop);
                }
            }
        }

    }

    /**
     * Locks on the layout because both the polling thread and the UI thread call this.
     */
    private boolean isPullRefreshing() {
        synchronized (pullToRefreshLayout) {
            return pullToRefreshLayout.isRefreshing();
        }
    }

    /**
     * Locks on the container for the same reason; the polling thread reads it too.
     */
    private boolean isLoadingViewShown() {
        synchronized (loadingContainer) {
            return loadingContainer.getChildCount() != 0;
        }
    }

    /**
     * Each call submits another loop to the shared executor. The loop sleeps 30 s, skips the round
     * while the loading header or pull-to-refresh is active, and otherwise posts loadNewer to the
     * UI thread.
     */
    public void startPolling() {
        ActionCallback<Object> task = new ActionCallback<Object>(null) {
            @Override
            public void runTask(Object param, Context context) throws AbsException {
                while (polling) {
                    //定时加载
                    try {
                        Thread.sleep(loadMoreIntervalMs);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    //正在加载或正在下拉刷新时跳过本次
                    if (isLoadingViewShown() || isPullRefreshing()) {
                        continue;
                    }
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadNewer();
                        }
                    });
                }
            }

            @Override
            public void onSuccess(int callbackId, Object result) {

            }

            @Override
            public void onErrorData(int callbackId, Object errorData, AbsException exception) {

            }
        };
        // Set before submission so that the loop's first check passes.
        polling = true;
        RequestManager.getInstance().getExecutor().submit(task, mActivity);
    }

    protected void initViews() {
        addLoadingHeader();
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // True when the first visible item, headers included, is position 0 and the list
            // reports at least as many items as are visible.
            boolean atListStart = false;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Older messages load only when a scroll comes to rest at the top and no other
                // load is shown.
                if (atListStart && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    //滚动到顶部并停止时加载更早的消息
                    if (!isLoadingViewShown() && !isPullRefreshing()) {
                        loadOlder();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem == 0 && totalItemCount >= visibleItemCount) {
                    atListStart = true;
                } else {
                    atListStart = false;
                }

            }
        });

        // Headers are added before setAdapter, caller headers first and the loading container
        // last.
        for (View header : headerViews) {
            listView.addHeaderView(header);
        }
        listView.setAdapter(adapter);

        pullToRefreshLayout = (PtrV9TopLoadingFrameLayout) mActivity.findViewById(R.id.session_fagact_pullToRefreshlayout);
        pullToRefreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // The pull gesture is ended at once and only triggers loadOlder. If a load is
                // already shown, nothing happens here and the indicator stays until finishRefresh
                // or completeLoad calls refreshComplete.
                if (!isLoadingViewShown()) {
                    pullToRefreshLayout.refreshComplete();
                    loadOlder();
                }
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);//默认策略
            }
        });
    }

    public void setLoadMoreEnabled(boolean loadMoreEnabled) {
        this.loadMoreEnabled = loadMoreEnabled;
    }

    public boolean isLoadMoreEnabled() {
        return loadMoreEnabled;
    }

    /**
     * Compares the last visible row minus the headers with the last adapter index: 2 headers, 10
     * messages and last visible position 11 give 9 == 9, so true.
     */
    public boolean isListAtEnd() {
        return listView.getLastVisiblePosition() - listView.getHeaderViewsCount() == adapter.getCount() - 1;
    }

    /**
     * Shows the progress bar in the loading header container, the same as showLoadingView.
     */
    public void showLoadingFooter() {
        showLoadingView(false);
    }

    @Override
    public void onRefresh() {

    }

    /**
     * Integer.MAX_VALUE asks for the end of the list; the non-forced path waits 100 ms so the list
     * can lay out the new data first.
     */
    public void refreshList(boolean forceScroll2Bottom) {
        adapter.notifyDataSetChanged();
        if (forceScroll2Bottom) {
            ListScrollHelper.scrollToPosition(listView, Integer.MAX_VALUE);
        } else {
            //延时确保刷新完成
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.setSelection(Integer.MAX_VALUE);
                }
            }, 100);
        }
    }

    /**
     * Ends the pull indicator, empties the loading container so new loads may start, then
     * refreshes and scrolls to the end.
     */
    public void finishRefresh(boolean forceScroll2Bottom) {
        pullToRefreshLayout.refreshComplete();
        loadingContainer.removeAllViews();
        refreshList(forceScroll2Bottom);
    }

    /**
     * The guard also keeps the progress bar from being added twice, which a view that already has
     * a parent does not allow.
     */
    public void showLoadingView(boolean animate) {
        if (!isLoadingViewShown() && !isPullRefreshing()) {
            loadingProgressBar.setVisibility(View.VISIBLE);
            loadingContainer.addView(loadingProgressBar);
        }
    }

    /**
     * Runs after 0 ms when quickScrollTO is true, otherwise after 3000 ms. It then clears both
     * indicators and either keeps the reading position for a prepended page or just refreshes.
     */
    public void completeLoad(boolean quickScrollTO, final boolean isPlaceOldListPos) {
        //延时确保刷新完成
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                pullToRefreshLayout.refreshComplete();
                loadingContainer.removeAllViews();
                if (isPlaceOldListPos) {
                    restoreScrollPosition();
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
        }, quickScrollTO ? 0 : refreshDelayMs);
    }

    /**
     * Builds an outgoing text message in state 1, which MessageViewFactory draws with a progress
     * spinner. Its attachment bit 1 leads to the combination layout, its id is the creation time
     * in milliseconds as text, and its location is -1, -1.
     */
    public static ChatMessage createTextMessage(String msgBody, String threadID) {
        ChatMessage msg = new ChatMessage();
        msg.mCreate = System.currentTimeMillis();
        msg.mText = msgBody;
        msg.mType = ChatMessage.SenderType.ME;
        msg.mMsgState = 1;
        msg.mId = String.valueOf(msg.mCreate);
        msg.mThreadID = threadID;
        msg.mAttachmentType |= 1;
        msg.mLat = -1.0;
        msg.mLon = -1.0;
        msg.mUnread = false;
        msg.mFeatureName = null;
        return msg;
    }

    public void reload() {
        if (pagingCallback != null) {
            pagingCallback.reload();
        }
    }

    //闭包规则，需要外来复写去实现
    public interface PagingCallback {
        void loadNewer();

        void loadOlder();

        void reload();
    }

    /**
     * Keys sort ascending by their millisecond value through two Date objects that are reused on
     * every compare, so the comparator keeps state between calls.
     */
    public TreeMap<Long, ArrayList<ChatMessage>> newMessageMap() {
        return new TreeMap<>(new Comparator() {
            private Date startDate = new Date();
            private Date endDate = new Date();

            public int compare(Long long1, Long long2) {
                startDate.setTime(long1);
                endDate.setTime(long2);
                return startDate.compareTo(endDate);
            }

            @Override
            public int compare(Object o1, Object o2) {
                // The raw Comparator entry point casts to Long, so only Long keys work.
                return compare((Long) o1, (Long) o2);
            }
        });
    }

    /**
     * 停止定时加载，每个页面activity的退出，需要去手动调用回收，防止内存泄露
     */
    public void recycle() {
        // A loop already sleeping finishes that sleep and may post one more loadNewer before it
        // sees the flag and exits.
        polling = false;
    }
}
