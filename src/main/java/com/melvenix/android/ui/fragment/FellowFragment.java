/*
 * Hosts a hybrid web page in a SimpleWebView inside a pull-to-refresh layout, under a custom title
 * bar with an avatar badge and a drop-down menu. loadFellowPage starts every load. In the tribe
 * app type, outside personal space, it opens a cached hybrid app through WebAppManager and
 * schedules an hourly refresh on mHandler. Otherwise it requests a ticket over the network and
 * loads the returned URL. The anonymous callbacks are passed into webView.initialize in
 * onViewCreated, and they route page events to the title bar, refresh layout, error view and top
 * menu. The network receiver is registered during onCreateView and released in onDestroy, and
 * EventBus is registered in onViewCreated and released in onDetach.
 */
package com.melvenix.android.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.prefs.TeamSettings;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.ui.KDBaseFragment;
import com.melvenix.android.ui.WindowBarUtils;
import com.melvenix.android.ui.view2.TitleBar;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.OsInfo;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.support.net.state.NetworkStateReceiver;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.xuntong.lightapp.runtime.jsparams.DefHomeMainTitleBarWrapper;
import com.dornemex.xuntong.lightapp.runtime.sa.common.JsBridgeManager;
import com.dornemex.xuntong.lightapp.runtime.sa.common.JsEventManager;
import com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.DefaultHybridCallback;
import com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.WebAppManager;
import com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.app.AppItem;
import com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.app.NetworkAppItem;
import com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.entity.HybridSpItem;
import com.dornemex.xuntong.lightapp.runtime.sa.context.AppSession;
import com.dornemex.xuntong.lightapp.runtime.sa.context.ErrorCallback;
import com.dornemex.xuntong.lightapp.runtime.sa.context.FullScreenCallback;
import com.dornemex.xuntong.lightapp.runtime.sa.context.PageStateCallback;
import com.dornemex.xuntong.lightapp.runtime.sa.context.TitleBarHost;
import com.dornemex.xuntong.lightapp.runtime.sa.context.TopMenuCallback;
import com.dornemex.xuntong.lightapp.runtime.sa.context.WebEventCallback;
import com.dornemex.xuntong.lightapp.runtime.sa.context.WebNavigator;
import com.dornemex.xuntong.lightapp.runtime.sa.bluetooth.KeyboardObserver;
import com.dornemex.xuntong.lightapp.runtime.jsbridge.operation.HomeTitleBarOperation;
import com.dornemex.xuntong.lightapp.runtime.jsbridge.operation.ShowTopMenu;
import com.dornemex.xuntong.lightapp.runtime.jsbridge.operation.cloudoffice.GoBack;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.KeyboardEventData;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.ShowTopMenuData;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.WorkBenchUnReadEvent;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.storage.ClearStorageOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.storage.GetStorageOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.storage.RemoveStorageOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.storage.SetStorageOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.utils.DataReportUtils;
import com.dornemex.xuntong.lightapp.runtime.jsbridge.wakelock.ScreenWakeLock;
import com.dornemex.xuntong.lightapp.runtime.sa.webview.KeyboardHeightAdjuster;
import com.dornemex.xuntong.lightapp.runtime.sa.webview.SimpleWebView;
import com.dornemex.xuntong.lightapp.runtime.sa.webview.WebViewBridge;
import com.galvonex.networksdk.SdkConfig;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.request.AppRequest;
import com.galvonex.ui.titlebar.CommonTitleBar;
import com.galvonex.ui.titlebar.TitleBarUtils;
import com.galvonex.ui.view.ScrollSwipeRefreshLayout;
import com.galvonex.ui.view.TopMenuPopupWindow;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rorbin.badgeview.Badge;
import rorbin.badgeview.QBadgeView;

/**
 * Also acts as the web view's page-state callback, for progress and title, and as the retry
 * target, which reloads through loadFellowPage.
 */
public class FellowFragment extends KDBaseFragment implements RetryCallback, PageStateCallback {

    /**
     * Pull-to-refresh is enabled only while the page is scrolled to the top and not loading (see
     * pageStateCallback). Its spinner is stopped by handler message 0 or by a new page start.
     */
    private ScrollSwipeRefreshLayout refreshLayout;
    private ProgressBar progressBar;
    private View refreshErrorView;
    /**
     * Stays true until the end of the first onResume, so neither the first onResume nor an earlier
     * onPause sends APPEAR or DISAPPEAR to the page.
     */
    private boolean isFirstResume = true;
    private CommonTitleBar titleBar;
    private Badge badgeView;
    /**
     * Passed to the web view as its full-screen callback, and set back to non-full-screen in
     * onPause and onDestroy so the state never outlives the visible fragment.
     */
    private FullScreenCallback sessionHandler = new ScreenWakeLock();
    private SimpleWebView webView;
    /**
     * Created lazily on the first cached-app load and reused afterwards. onHiddenChanged reads its
     * last loaded AppItem to detect a newer cached version.
     */
    private FellowHybridHandler hybridHandler;
    /**
     * Runs on the main looper, so the UI calls in handleMessage are safe. Message 0 stops the
     * refresh spinner. Message 1 re-fetches the hybrid app info and reschedules itself 3600 * 1000
     * = 3,600,000 ms (one hour) later.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    refreshLayout.setRefreshing(false);
                    break;
                case 1:
                    WebAppManager.getInstance().fetchAppInfo("10705", null);
                    // Removing any pending message 1 before posting again keeps a single hourly
                    // timer, even if loadFellowPage has already queued one.
                    mHandler.removeMessages(1);
                    mHandler.sendEmptyMessageDelayed(1, 3600 * 1000);//1个小时更新一次
            }
        }
    };
    /**
     * The shown code only ever sets this to true: after the cached-app load starts, or after a
     * ticket URL is loaded. While it is false, onResume, showing the fragment and pull-to-refresh
     * all call loadFellowPage. Once it is true, pull-to-refresh reloads the web view instead.
     */
    private volatile boolean isLoad = false;
    private TitleBarHost titleBarCallback = new TitleBarHost() {

        @Override
        public TitleBar getTitleBar() {
            return null;
        }

        @Override
        public int getTitleColor() {
            // Falls back to white when the host intent has no "titleBgcolor" extra or the value
            // cannot be parsed. Color.parseColor throws on malformed input such as "red1", and the
            // empty catch keeps the default; "#FF0000" gives red.
            int color = Color.WHITE;
            String bgColor = getActivity().getIntent().getStringExtra("titleBgcolor");
            try {
                if (!StringUtils2.isEmpty(bgColor))
                    color = Color.parseColor(bgColor);
            } catch (Exception e) {
            }

            return color;
        }

        @Override
        public void showTitleBar() {
        }

        @Override
        public void hideTitleBar() {

        }

        @Override
        public void resetTitleBar() {

        }

        @Override
        public void setTitleBarContainerVisibility(int color) {

        }

        @Override
        public void setTopTitle(String title) {
            if (getTitleBar() != null) {
                getTitleBar().setTopTitle(title);
            }
        }
    };
    /**
     * Hands the same fixed app id to the four storage operations registered in onViewCreated.
     */
    private AppSession appIdProvider = new AppSession() {
        @Override
        public String getAppId() {
            return "10705";
        }
    };
    /**
     * Forwards the bridge's navigation requests to the SimpleWebView. It is also registered as the
     * handler for the GoBack operation.
     */
    private WebNavigator webViewCallback = new WebNavigator() {

        @Override
        public void clearHistory() {
            webView.handleBack();
        }

        @Override
        public boolean canGoBackOrForward(int i) {
            return webView.canGoBackOrForward(i);
        }

        @Override
        public void goBackOrForward(int i) {
            webView.goBackOrForward(i);
        }

        @Override
        public void reload() {
            webView.reload();
        }
    };
    /**
     * Owns the single popup menu for the title bar. The popup is built on the first showTopMenu
     * call only, so later calls keep the first call's items and listener.
     */
    private TopMenuCallback menuCallback = new TopMenuCallback() {
        private TopMenuPopupWindow topMenuPopup;

        @Override
        public void dismissTopMenu() {
            // Acts as a toggle. A visible popup is dismissed, and a hidden one is shown below the
            // title bar with the expand-arrow animation. Nothing happens until showTopMenu has
            // built the popup.
            if (topMenuPopup != null) {
                if (topMenuPopup.isShowing()) {
                    topMenuPopup.dismiss();
                } else {
                    titleBar.startArrowAnimation(TitleBarUtils.arrowExpandAnimation());
                    topMenuPopup.showAsDropDown(titleBar);
                }
            }
        }

        @Override
        public void showTopMenu(List<ShowTopMenuData.MenuItem> menuItems, final ShowTopMenu.MenuCallback menuCallback) {
            // Built with the application context, not the activity. The collapse animation and
            // visible arrow mark that a menu now exists.
            if (topMenuPopup == null) {
                topMenuPopup = new TopMenuPopupWindow(MelvenixApplication.getContext());
                titleBar.startArrowAnimation(TitleBarUtils.arrowCollapseAnimation());
                titleBar.setArrowVisibility(View.VISIBLE);
                topMenuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        titleBar.startArrowAnimation(TitleBarUtils.arrowCollapseAnimation());
                    }
                });
                topMenuPopup.setMenuData(menuItems);
                topMenuPopup.setOnItemClickListener(new TopMenuPopupWindow.OnMenuItemClickListener() {
                    @Override
                    public void onItemClick(ShowTopMenuData.MenuItem item) {
                        if (menuCallback != null) {
                            menuCallback.onMenuItemSelected(item);
                        }
                        if (!TextUtils.isEmpty(item.name)) {
                            titleBar.setTitle(item.name);
                        }
                        topMenuPopup.dismiss();
                    }
                });
            }
        }
    };
    private ErrorCallback loadErrorCallback = new ErrorCallback() {
        @Override
        public void onError(int errorId, String errorDescription) {
            // Shows the tap-to-retry view and re-enables the swipe, so the user can recover either
            // by tapping or by pulling down.
            refreshErrorView.setVisibility(View.VISIBLE);
            refreshLayout.setEnabled(true);
        }
    };
    private WebEventCallback pageStateCallback = new WebEventCallback() {

        // True from onPageStarted until onPageFinished, and it blocks pull-to-refresh while
        // scrolling during a load.
        private boolean loading = false;

        @Override
        public void onUrlLoaded(String url, boolean b) {
        }

        @Override
        public void onScrollChanged(int t, int l, int oldt, int oldl, int extent) {
            // A pull only refreshes at the very top. For example, t = 0 with no load running
            // enables the swipe, while t = 120 disables it so the page scrolls instead.
            if (t <= 0 && !loading) {
                refreshLayout.setEnabled(true);
            } else {
                refreshLayout.setEnabled(false);
            }
        }

        @Override
        public void onPageFinished(String url) {
            refreshLayout.setEnabled(true);
            loading = false;
        }

        @Override
        public void onPageStarted(String url) {
            // A new page load cancels the pending 3-second spinner stop and stops the spinner at
            // once, so the refresh indicator does not overlap the progress bar.
            refreshLayout.setEnabled(false);
            mHandler.removeMessages(0);
            refreshLayout.setRefreshing(false);
            loading = true;
        }
    };

    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        // Seeded with the state at construction. Later broadcasts raise a JavaScript event only
        // when availability actually flips, so repeated broadcasts in the same state are ignored.
        private boolean networkAvailable = NetworkStateReceiver.isNetworkAvailable();

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.dornemex.xt.net_state")) {
                boolean hasNetwork = NetworkStateReceiver.isNetworkAvailable();
                if (hasNetwork != networkAvailable) {
                    this.networkAvailable = hasNetwork;
                    JsEventManager.getInstance()
                            .onEvent(webView.getWebView(), networkAvailable ? JsEventManager.EventType.NETWORK_AVAILABLE
                                    : JsEventManager.EventType.NETWORK_DIS_AVAILABLE, null);
                }
            }
        }
    };

    @Override
    public void onRetry() {
        loadFellowPage();
    }

    /**
     * In the tribe app type the progress bar is never shown. Otherwise a value from 0 to 99 shows
     * the bar at that level, for example 45, while 100 or a negative value hides it.
     */
    @Override
    public void onProgressChanged(int progress) {
        if (!TeamSettings.isTribeAppType()) {
            progressBar.setVisibility(View.VISIBLE);
            if (progress >= 0 && progress < 100) {
                progressBar.setProgress(progress);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onTitleChanged(String title) {
        if (titleBar != null) {
            titleBar.setTitle(title);
        }
    }

    @Override
    public void onActivityAttached(Activity activity) {
        super.onActivityAttached(activity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (webView != null) {
            webView.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Returns true only when a web view exists and it consumed the back press itself, for example
     * by stepping back in its history.
     */
    @Override
    public boolean onBackPressed() {
        return webView != null && webView.handleBack();
    }

    /**
     * Sticky, so a count posted before registration in onViewCreated is still delivered on
     * registration. The event is dropped when the activity is gone or finishing. isDestroyed is
     * checked only when SDK_INT is above JELLY_BEAN_MR1.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onBadgeEvent(WorkBenchUnReadEvent event) {
        if (getActivity() == null || getActivity().isFinishing()
                || (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1 && getActivity().isDestroyed())) {
            return;
        }
        // The badge binds to the title icon, so an event that arrives before the icon exists is
        // dropped.
        if (event != null && titleBar.getTitleIcon() != null) {
            updateBadge(event.mUnReadCount);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getActivity() != null) {
            // Records the hybrid flag and a request timestamp as the load point. A later ticket
            // load sets a click timestamp and clears the flag.
            DataReportUtils.setHybrid(getActivity(), true);
            DataReportUtils.setRequestPoint(getActivity(), System.currentTimeMillis() + "");
        }
        View view = inflater.inflate(R.layout.fag_fellow_new, container, false);
        // The title bar must be initialised before the web view. The menu and badge callbacks
        // dereference titleBar, and initWebView registers the receiver and keyboard observer on
        // the activity.
        initTitleBar(view);
        initWebView(view);
        // 键盘开启遮挡处理
        if (getActivity() != null) {
            // isInstance is false when the id is absent, because findViewById then returns null.
            // The keyboard adjuster is therefore attached only on O_MR1 and later, or when such a
            // WebView exists.
            boolean isDetailWebView = WebView.class.isInstance(view.findViewById(R.id.app_detaill_wv));
            //noinspection ConstantConditions
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1 || isDetailWebView) {
                KeyboardHeightAdjuster.attach(getActivity());
            }
        }
        return view;
    }

    //titleBar 事件回调
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDefHomeMainTitleBarEvent(HomeTitleBarOperation.HomeTitleBarEvent event) {
        DefHomeMainTitleBarWrapper wrapper = event.wrapper;

        if (wrapper.title != null) {
            titleBar.setTitle(wrapper.title.text);
        }

        if (wrapper.firstRight != null) {
            titleBar.getHomeMainTitleHolderFeatureFellow().setFirstRightVisibility(wrapper.firstRight.visible ? View.VISIBLE : View.GONE);
            titleBar.getHomeMainTitleHolderFeatureFellow().setFirstRightClickListener(wrapper.firstRight.clickListener);
            titleBar.getHomeMainTitleHolderFeatureFellow().setFirstRightUnreadCount(wrapper.firstRight.unReadCount);

            // A hidden button never keeps a count. For example, visible = false with unReadCount =
            // 5 first sets 5 and then resets the count to 0.
            if (!wrapper.firstRight.visible) {
                titleBar.getHomeMainTitleHolderFeatureFellow().setFirstRightUnreadCount(0);
            }
        }

        if (wrapper.secondRight != null) {
            titleBar.getHomeMainTitleHolderFeatureFellow().setSecondRightVisibility(wrapper.secondRight.visible ? View.VISIBLE : View.GONE);
            titleBar.getHomeMainTitleHolderFeatureFellow().setSecondRightClickListener(wrapper.secondRight.clickListener);
            titleBar.getHomeMainTitleHolderFeatureFellow().setSecondRightUnreadCount(wrapper.secondRight.unReadCount);

            if (!wrapper.secondRight.visible) {
                titleBar.getHomeMainTitleHolderFeatureFellow().setSecondRightUnreadCount(0);
            }
        }

        if (wrapper.sendComment != null) {
            /** 控制发送评论 */
            titleBar.getHomeMainTitleHolderFeatureFellow().setSendCommentVisible(wrapper.sendComment.visible);
            titleBar.getHomeMainTitleHolderFeatureFellow().setSendCommentClickListener(wrapper.sendComment.clickListener);
        }

        if (wrapper.cancelComment != null) {
            /** 控制取消评论 */
            titleBar.getHomeMainTitleHolderFeatureFellow().setCancelCommentVisible(wrapper.cancelComment.visible);
            titleBar.getHomeMainTitleHolderFeatureFellow().setCancelCommentClickListener(wrapper.cancelComment.clickListener);
        }
        titleBar.getHomeMainTitleHolderFeatureFellow().setShowComment(wrapper.showComment);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in initWebView, and stopping message 1 ends the hourly
        // refresh before the web view is destroyed.
        getActivity().unregisterReceiver(networkReceiver);
        mHandler.removeMessages(1);
        if (webView != null) {
            webView.onDestroy();
        }
        if (sessionHandler != null) {
            sessionHandler.setFullScreen(false);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with the registration at the end of onViewCreated.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (webView != null) {
            // The page receives APPEAR and DISAPPEAR when the fragment is shown or hidden, for
            // example by switching tabs.
            webView.onEvent(hidden ? JsEventManager.EventType.DISAPPEAR : JsEventManager.EventType.APPEAR, null);
        }

        if (!hidden) {
            WindowBarUtils.setStatusBarColor2(getActivity(), R.color.transparent, false);
        }

        // 显示时页面为空，则重新加载
        if (!hidden && !isLoad) {
            loadFellowPage();
        }

        // 如果缓存对象的版本已经过期则重新加载
        if (TeamSettings.isTribeAppType()) {
            // Checked only while hiding. If the stored item for the app id has a version other
            // than -1 that differs from the loaded one (for example stored 3, loaded 2), the page
            // reloads. A stored -1 never triggers a reload.
            if (hidden && hybridHandler != null && hybridHandler.getLoadedInfo() != null) {
                HybridSpItem item = TeamSettings.getHybridAppItem("10705");
                if (item.version != -1 && item.version != hybridHandler.getLoadedInfo().getVersion()) {
                    loadFellowPage();
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Sends DISAPPEAR only while the fragment is visible and after its first resume, which
        // mirrors the APPEAR condition in onResume.
        if (!isHidden() && webView != null && !isFirstResume) {
            webView.onEvent(JsEventManager.EventType.DISAPPEAR, null);// 隐藏

        }
        if (sessionHandler != null) {
            sessionHandler.setFullScreen(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden() && webView != null && !isFirstResume) {
            webView.onEvent(JsEventManager.EventType.APPEAR, null);
        }
        // A load that has not yet succeeded is retried on every resume.
        if (!isLoad) {
        	loadFellowPage();
        }
        isFirstResume = false;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Needs the views from initWebView, which runs in onCreateView before this method. The web
        // view keeps all these callbacks, so they must be fields that outlive this call.
        webView.initialize(getActivity(), this, titleBarCallback, webViewCallback, loadErrorCallback, pageStateCallback,
                           sessionHandler, menuCallback);
        webView.setLongPressSavePicEnable(true);

        // Passes each key of the bridge's operation map to the page's executeJavascript, one call
        // per registered operation.
        for (String script : JsBridgeManager.getInstance().getOperationMap().keySet()) {
            webView.getWebView().executeJavascript(script);
        }

        // The storage operations get the fixed app id through appIdProvider, and GoBack gets the
        // navigation callback.
        webView.registerCallback(GetStorageOperation.class, appIdProvider);
        webView.registerCallback(SetStorageOperation.class, appIdProvider);
        webView.registerCallback(RemoveStorageOperation.class, appIdProvider);
        webView.registerCallback(ClearStorageOperation.class, appIdProvider);
        webView.registerCallback(GoBack.class, webViewCallback);
        // Registered last, so a sticky badge event delivered at once finds the title bar and web
        // view ready.
        EventBus.getDefault().register(this);
    }

    private void initTitleBar(View view) {
        titleBar = (CommonTitleBar) view.findViewById(R.id.common_titlebar);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        titleBar.applyTitleBarHeight(lp);

        titleBar.setTitleClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                //  双击和单击区分开
                OsInfo.countClicks(view, 300, new OsInfo.ClickListener() {
                    @Override
                    public void onClickCounted(View v, int clickCount) {
                        //  点击计数计算中
                    }

                    @Override
                    public void onClickSequenceEnd(View v, int clickCount) {
                        if (clickCount > 1) {

                            // 双击
                            if (webView != null) {
                                JsEventManager.getInstance().onEvent(webView.getWebView(), JsEventManager.EventType.TITLE_DOUBLE_CLICK, null);
                            }

                        } else {

                            menuCallback.dismissTopMenu();
                        }

                    }
                });

            }
        });

        // The current user's photo URL gets size spec 180, and the drawable is the placeholder
        // shown until the image loads or if it fails.
        String defaultAvatar = ImageLoader
                .appendSpec(CurrentUser.get().photoUrl, 180);
        ImageLoader.loadImageWithColorBorder(getActivity(), defaultAvatar, titleBar.getTitleIcon(),
                R.drawable.common_img_people, false);

        titleBar.setTitleIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The drawer opens only when the host is HomeMainFragmentActivity. In any other
                // host the icon click does nothing.
                if (getActivity() instanceof HomeMainFragmentActivity) {
                    ((HomeMainFragmentActivity) getActivity()).openDrawer();
                }
            }
        });
    }

    private void initWebView(View view) {
        webView = (SimpleWebView) view.findViewById(R.id.wv_simple_webview);
        progressBar = (ProgressBar) view.findViewById(R.id.webview_progressbar);
        progressBar.setVisibility(View.GONE);
        refreshErrorView = view.findViewById(R.id.layout_refresh);

        refreshErrorView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the error view hides it and retries the same load path as onRetry.
                refreshErrorView.setVisibility(View.GONE);
                loadFellowPage();
            }
        });

        refreshLayout = (ScrollSwipeRefreshLayout) view.findViewById(R.id.srl_refresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Before any successful load a pull starts the full load; afterwards it just
                // reloads the current page.
                if (!isLoad) {
                    loadFellowPage();
                } else {
                    webView.reload();
                }
                Message message = Message.obtain();
                message.what = 0;
                // Removing the pending stop before posting restarts the 3000 ms window, so
                // repeated pulls stop the spinner 3 s after the last one unless a page start stops
                // it sooner.
                mHandler.removeMessages(0);
                mHandler.sendMessageDelayed(message, 3000);
            }
        });
        webView.requestFocus();
        refreshLayout.setColorSchemeResources(R.color.green, R.color.gray, R.color.blue, R.color.fc6);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dornemex.xt.net_state");
        // Registered on the activity each time the view is created, and unregistered in onDestroy.
        getActivity().registerReceiver(networkReceiver, filter);

        // 监听键盘的显示状态，通知h5
        KeyboardObserver.getInstance().observe(getActivity().getWindow().getDecorView(), new KeyboardObserver.KeyboardListener() {

            @Override
            public void onKeyboardHidden() {
                KeyboardEventData event = new KeyboardEventData();
                // A hidden keyboard reports visible 0 and height 0, while a shown keyboard reports
                // visible 1 and its measured height.
                event.visible = 0;
                event.height = 0;
                event.screenWidth = DensityUtils.getScreenWidth(MelvenixApplication.getContext());
                event.screenHeight = DensityUtils.getScreenHeight(MelvenixApplication.getContext());
                // The observer is attached to the activity's decor view and can fire after this
                // fragment detaches, so each step re-reads getActivity and checks it for null.
                if (getActivity() != null) {
                    boolean hidden = isHidden();
                    if (!hidden && ActivityUtils.isActivityOnTop(getActivity())) {
                        if (webView != null && webView.getWebView() != null) {
                            event.webViewWidth = webView.getWidth();
                            event.webViewHeight = webView.getHeight();
                            JsEventManager.getInstance().onEvent(webView.getWebView(), JsEventManager.EventType.KEYBOARD_CHANGE, event);
                        }
                    }

                    // 键盘隐藏时放开布局
                    Activity activity = getActivity();
                    boolean isDetailWebView = activity != null && WebView.class.isInstance(activity.findViewById(R.id.app_detaill_wv));
                    //noinspection ConstantConditions
                    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1 || isDetailWebView) && HomeMainFragmentActivity.class.isInstance(activity)) {
                        HomeMainFragmentActivity act = (HomeMainFragmentActivity) activity;
                        View contentView = act.getContentView();
                        if (contentView != null) {
                            contentView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            @Override
            public void onKeyboardShown(int keyboardHeight) {
                KeyboardEventData event = new KeyboardEventData();
                event.visible = 1;
                event.height = keyboardHeight;
                event.screenWidth = DensityUtils.getScreenWidth(MelvenixApplication.getContext());
                event.screenHeight = DensityUtils.getScreenHeight(MelvenixApplication.getContext());

                // Same gating as onKeyboardHidden. A hidden fragment or a covered activity sends
                // nothing to the page, but the content view is still toggled.
                if (!isHidden() && getActivity() != null && ActivityUtils.isActivityOnTop(getActivity())) {
                    if (webView != null && webView.getWebView() != null) {
                        event.webViewWidth = webView.getWidth();
                        event.webViewHeight = webView.getHeight();
                        JsEventManager.getInstance().onEvent(webView.getWebView(), JsEventManager.EventType.KEYBOARD_CHANGE, event);
                    }
                }

                // 键盘开时放开布局
                Activity activity = getActivity();
                boolean isDetailWebView = activity != null && WebView.class.isInstance(activity.findViewById(R.id.app_detaill_wv));
                //noinspection ConstantConditions
                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1 || isDetailWebView) && HomeMainFragmentActivity.class.isInstance(activity)) {
                    HomeMainFragmentActivity act = (HomeMainFragmentActivity) activity;
                    View contentView = act.getContentView();
                    if (contentView != null) {
                        contentView.setVisibility(View.GONE);
                    }
                }
            }
        });

        // 在ua中拼token
        if (webView != null) {
            // The page can read the SDK's open token from the user agent, which gains the suffix
            // "openToken:" followed by the token.
            webView.appendUserAgent("openToken:" + SdkConfig.getInstance().getOpenToken());
        }
    }

    /**
     * Message 1 is cancelled first, so only the cached-app branch re-arms the hourly refresh and
     * the ticket branch runs without one.
     */
    private void loadFellowPage(){
        mHandler.removeMessages(1);
        if(TeamSettings.isTribeAppType() && !UserPrefs.isPersonalSpace()){
            if (hybridHandler == null) {
                // The handler is created once with an empty old URL and receives the setup results
                // for every later cached load.
                hybridHandler = new FellowHybridHandler(webView.getWebView(), "");
            }
            WebAppManager.getInstance().loadCachedApp("10705", hybridHandler, true);
            DataReportUtils.setHybrid(getActivity(), true);
            isLoad = true;
            mHandler.sendEmptyMessageDelayed(1, 3600 * 1000);//1个小时更新一次
        }else{
            // The loading dialog is reused if it is already showing. It is dismissed on both the
            // error and success paths.
            if (!LoadingDialogHelper.getInstance().isShowing()) {
                LoadingDialogHelper.getInstance().showMessage(getContext(), "", true, true);
            }
            AppRequest request = new AppRequest(new NetworkResponse2.RequestCallback() {

                @Override
                protected void onError(NetworkException exception) {
                    if (LoadingDialogHelper.getInstance().isShowing()) {
                        LoadingDialogHelper.getInstance().dismissDialog();
                    }
                    // A failed ticket request leaves isLoad false, so the visible error view, a
                    // resume or a pull retries the load.
                    refreshErrorView.setVisibility(View.VISIBLE);
                }

                @Override
                protected void onSuccess(Object object) {
                    handleTicket((AppRequest.TicketResult)object);
                }

                protected void handleTicket(AppRequest.TicketResult resultData) {
                    String url = resultData.getUrl();
                    String titleBgColor = resultData.getTitleBgColor();
                    String titlePbColor = resultData.getTitlePbColor();
                    // An empty URL becomes null, which skips the parameter step below and is
                    // passed to loadUrl as null.
                    if (StringUtils2.isEmpty(url)) {
                        url = null;
                    }
                    String grayenv = "grayenv=true";
                    // The marker joins with "&" when the URL already has a query after its first
                    // character, else with "?". For example "page?a=1" becomes
                    // "page?a=1&grayenv=true", and "page" becomes "page?grayenv=true".
                    if(!TextUtils.isEmpty(grayenv) && !TextUtils.isEmpty(url)){
                        if(url.indexOf("?") > 0){
                            url = url + "&" + grayenv;
                        }else{
                            url = url + "?" + grayenv;
                        }
                    }
                    isLoad = true;
                    webView.loadUrl(url);
                    DataReportUtils.setClickPoint(getActivity(), System.currentTimeMillis() + "");
                    DataReportUtils.setHybrid(getActivity(), false);
                    if (LoadingDialogHelper.getInstance().isShowing()) {
                        LoadingDialogHelper.getInstance().dismissDialog();
                    }
                    refreshErrorView.setVisibility(View.GONE);
                }
            });
            // The ticket request identifies the user by open_eid and uses a fixed app id that
            // differs from the one used for the cached app.
            request.setMid(CurrentUser.get().open_eid);
            request.setAppid("10171");
            if(!TextUtils.isEmpty(null)) {
                request.setUrlParam(null);
            }
            RequestManager.getInstance().executeAsync(request);
        }
    }

    /**
     * The first call builds the badge on the title icon at the top end, without shadow and with a
     * no-op drag listener. Later calls only change the number, so the view is built once per
     * fragment.
     */
    private void updateBadge(int unReadCount) {
        if (getActivity() != null) {
            if (badgeView == null) {
                badgeView = new QBadgeView(getActivity()).bindTarget(titleBar.getTitleIcon())
                        .setBadgeBackgroundColor(getResources().getColor(R.color.fc12)).setBadgePadding(4.0F, true).setBadgeNumber(unReadCount).setBadgeGravity(Gravity.END | Gravity.TOP)
                        .setShowShadow(false).setOnDragStateChangedListener(new Badge.OnDragStateChangedListener() {
                            @Override
                            public void onDragStateChanged(int dragState, Badge badge, View targetView) {
                            }
                        });
            } else {
                badgeView.setBadgeNumber(unReadCount);
            }
        }
    }

    /**
     * Receives the setup results of WebAppManager.loadCachedApp and remembers the last AppItem
     * made available, for the version check in onHiddenChanged.
     */
    private class FellowHybridHandler extends DefaultHybridCallback {

        private AppItem loadedInfo;
        private boolean flagLoaded = true;

        public FellowHybridHandler(@NonNull WebViewBridge webViewBridge, @NonNull String oldUrl) {
            super(webViewBridge, oldUrl);
        }

        public AppItem getLoadedInfo() {
            return loadedInfo;
        }

        @Override
        public void onSetupError(int code, String msg, AppItem originAppItem) {
            // A setup error with code 500 swaps in a NetworkAppItem whose first URL is a fixed
            // remote page, so the base class handles that item instead of the original one. Any
            // other code passes the original item through unchanged.
            if (code == 500) {
                AppItem item = new NetworkAppItem();
                item.setFirstLoadUrl("https://community.example/tribe/timeline/index.html");
                super.onSetupError(code, msg, item);
            } else {
                super.onSetupError(code, msg, originAppItem);
            }
            flagLoaded = true;
        }

        @Override
        public void onAvailable(AppItem appItem) {
            super.onAvailable(appItem);
            // Storing the item after the base call makes getLoadedInfo report the app that was
            // just set up, including its version.
            loadedInfo = appItem;
            flagLoaded = true;
        }
    }
}
