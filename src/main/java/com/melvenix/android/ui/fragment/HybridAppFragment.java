/*
 * Hosts a single web app inside a fragment: a SimpleWebView under a custom TitleBar, wired to the
 * JavaScript bridge through a set of anonymous callback objects that the web view and its bridge
 * operations call back into. initWebView loads either a plain URL or a cached app package, and the
 * HybridBridge callback later recolours the title bar and progress bar once the package metadata
 * arrives. Network changes, keyboard show and hide, title double taps and hide/show changes are
 * forwarded to the page as JsEventManager events. An AppActionPresenter reports the app's
 * subscription state, which this fragment turns into expiry dialogs or a last-day banner.
 * Everything registered in onCreateView and initWebView is released in onDestroy.
 */
package com.melvenix.android.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.base.ResultData;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.dailog.CommonDialog;
import com.melvenix.android.dailog.ActionPopupWindow;
import com.melvenix.android.prefs.AppSettings;
import com.melvenix.android.prefs.TeamSettings;
import com.melvenix.android.domain.AppPackageInfo;
import com.melvenix.android.service.webview.IRemoteWebViewListener;
import com.melvenix.android.ui.KDBaseFragment;
import com.melvenix.android.ui.WindowBarUtils;
import com.melvenix.android.ui.activity.appstore.AppExpiredActivity;
import com.melvenix.android.ui.appcenter.AppExpirePresenter;
import com.melvenix.android.ui.appcenter.ScreenShotModel;
import com.melvenix.android.ui.portal.appcenter.AppListPresenter;
import com.melvenix.android.ui.baseview.impl.MenuItem;
import com.melvenix.android.ui.view2.TitleBar;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.OsInfo;
import com.galvonex.utils.ScreenUtils;
import com.melvenix.android.util.SystemUtils;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.support.dialog.DialogUtils;
import com.dornemex.eas.eclite.support.net.state.NetworkStateReceiver;
import com.dornemex.eas.eclite.ui.AppActionPresenter;
import com.dornemex.eas.eclite.ui.AppDetailView;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.xuntong.lightapp.runtime.LightAppActivity;
import com.dornemex.xuntong.lightapp.runtime.LightAppLauncher;
import com.dornemex.xuntong.lightapp.runtime.sa.common.JsBridgeManager;
import com.dornemex.xuntong.lightapp.runtime.sa.common.JsEventManager;
import com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.DefaultHybridCallback;
import com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.WebAppManager;
import com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.app.AppItem;
import com.dornemex.xuntong.lightapp.runtime.sa.context.AppHost;
import com.dornemex.xuntong.lightapp.runtime.sa.context.AppSession;
import com.dornemex.xuntong.lightapp.runtime.sa.context.NavBarController;
import com.dornemex.xuntong.lightapp.runtime.sa.context.PageStateCallback;
import com.dornemex.xuntong.lightapp.runtime.sa.context.TitleBarHost;
import com.dornemex.xuntong.lightapp.runtime.sa.context.TitleBarViews;
import com.dornemex.xuntong.lightapp.runtime.sa.context.WebNavigator;
import com.dornemex.xuntong.lightapp.runtime.sa.bluetooth.KeyboardObserver;
import com.dornemex.xuntong.lightapp.runtime.jsbridge.operation.cloudoffice.GoBack;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.KeyboardEventData;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.storage.ClearStorageOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.storage.GetStorageOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.storage.RemoveStorageOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.storage.SetStorageOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.ui.ChangeNavBarStyleOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.utils.WebCacheUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.utils.LoadTimeUtils;
import com.dornemex.xuntong.lightapp.runtime.jsbridge.wakelock.ScreenWakeLock;
import com.dornemex.xuntong.lightapp.runtime.sa.webview.KeyboardHeightAdjuster;
import com.dornemex.xuntong.lightapp.runtime.sa.webview.SimpleWebView;
import com.dornemex.xuntong.lightapp.runtime.sa.webview.WebViewBridge;
import com.galvonex.account.register.AccountChecks;
import com.galvonex.im.chat.info.MessageHolder;

import java.util.LinkedHashMap;

public class HybridAppFragment extends KDBaseFragment implements ResUtil, AppExpirePresenter.NoteExpiredView, ScreenShotModel.ScreenShotListener, AppDetailView {
    private String appTitle;
    private String appUrl;
    private String mAppId;
    /**
     * Colour strings stay null until package metadata or the host activity's intent extras supply
     * them; getTitleBgColor and getProgressBarColor parse them lazily on each call.
     */
    private String titleBgColorValue = null;
    private String progressBgColorValue = null;
    private SimpleWebView simpleWebView;
    private TitleBar titleBar;
    private ProgressBar progressBar;
    private RelativeLayout containerLayout;
    /**
     * Kept for the whole fragment lifetime: registered with this view in initWebView and
     * unregistered in onDestroy.
     */
    private AppExpirePresenter noticeRegistry = new AppExpirePresenter();
    /**
     * Message produced by the share-to-admin flow; NoticeEventHandler compares incoming message
     * ids against it to detect when the reminder has actually been sent.
     */
    private SendMessageItem pendingNoticeMessage;
    private NoticeEventHandler noticeEventHandler = new NoticeEventHandler();
    private AppActionPresenter portalManager;
    private ScreenWakeLock bridgeSession = new ScreenWakeLock();
    private IRemoteWebViewListener portalService;
    private View rootView;
    private View expiredBannerLayout;

    /**
     * Receives both actions added to the IntentFilter at the end of initWebView; registered
     * against the activity there and unregistered in onDestroy.
     */
    private BroadcastReceiver networkStateReceiver = new BroadcastReceiver() {
        // Sampled once, when the fragment object is constructed, so the first broadcast is
        // compared against the state at construction time rather than at registration.
        private boolean lastNetworkAvailable = NetworkStateReceiver.isNetworkAvailable();

        // For the net-state action, a page event fires only on a real transition; e.g. available,
        // then a broadcast still reporting available, returns early and also skips handleIntent.
        // Any other action, or a changed net state, falls through to the web view's own intent
        // handling.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.dornemex.xt.net_state")) {
                boolean networkAvailable = NetworkStateReceiver.isNetworkAvailable();
                if (networkAvailable == lastNetworkAvailable) {
                    // ignore
                    return;
                }

                lastNetworkAvailable = networkAvailable;
                JsEventManager.getInstance().onEvent(simpleWebView.getWebView(),
                        lastNetworkAvailable ? JsEventManager.EventType.NETWORK_AVAILABLE : JsEventManager.EventType.NETWORK_DIS_AVAILABLE, null);
            }

            if (simpleWebView != null) {
                simpleWebView.handleIntent(context, intent);
            }
        }
    };

    /**
     * Set only through AppHost.setTitleBarVisible; onScreenShot reports a screenshot only while it
     * is true.
     */
    private boolean appManagerNotified = false;
    public String fetchedTitle = "";

    /**
     * Host callback handed to SimpleWebView.initialize; it only records values into this
     * fragment's fields and exposes the current app id.
     */
    private AppHost appStateListener = new AppHost() {
        @Override
        public void setCloseOnBack(boolean bClose) {

        }

        @Override
        public void setTitleBarVisible(boolean visible) {
            appManagerNotified = visible;
        }

        @Override
        public void setTopTitleText(String text) {
            fetchedTitle = text;
        }

        @Override
        public String getAppId() {
            return mAppId;
        }
    };

    /**
     * Drives the thin progress bar: any value from 0 to 99 shows it and sets the level, while 100
     * or a negative value hides it, e.g. 42 shows 42 and 100 makes the bar GONE.
     */
    private PageStateCallback progressListener = new PageStateCallback() {
        @Override
        public void onProgressChanged(int newProgress) {
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
                if ((newProgress >= 0) && (newProgress < 100)) {
                    progressBar.setProgress(newProgress);
                } else {
                    progressBar.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onTitleChanged(String title) {
            if (titleBar != null)
                titleBar.setTopTitle(title);
        }
    };

    /**
     * Lets the web view side reach individual title bar widgets; every getter returns null while
     * titleBar has not been inflated yet.
     */
    private TitleBarViews titleBarProvider = new TitleBarViews() {
        @Override
        public TitleBar getTitleBar() {
            return titleBar;
        }

        @Override
        public View getContentView() {
            if (titleBar != null)
                return titleBar.getLeftAvatar();
            return null;
        }

        @Override
        public TextView getLeftButton() {
            if (titleBar != null)
                return (TextView) titleBar.getTopLeftBtn();
            return null;
        }

        @Override
        public TextView getRightButton() {
            if (titleBar != null)
                return (TextView) titleBar.getTopRightBtn();
            return null;
        }

        @Override
        public TextView getCenterText() {
            if (titleBar != null)
                return titleBar.getRightBtnIconTwo();
            return null;
        }
    };

    /**
     * Title bar operations invoked from the web side; getTitleColor reuses getTitleBgColor, so it
     * reflects whatever colour string is current at call time.
     */
    private TitleBarHost navActions = new TitleBarHost() {
        @Override
        public TitleBar getTitleBar() {
            return titleBar;
        }

        @Override
        public int getTitleColor() {
            return getTitleBgColor();
        }

        @Override
        public void showTitleBar() {
            refreshTitleBarStyle();
        }

        @Override
        public void hideTitleBar() {
        }

        // Light backgrounds (BG1 or BG2) keep the dark "more" icon; any other colour switches the
        // "more" and close icons to white. The LinkedHashMap keeps insertion order, so the menu
        // reads refresh, forward (only when logged in), share, open in browser. Selecting an item
        // here only dismisses the popup.
        @Override
        public void resetTitleBar() {
            if (getTitleColor() == LightAppActivity.BG1_COLOR || getTitleColor() == LightAppActivity.BG2_COLOR) {
                titleBar.setPopUpBtnIcon(R.drawable.selector_nav_btn_more);
            } else {
                titleBar.setPopUpBtnIcon(R.drawable.selector_nav_white_btn_more);
                titleBar.setLeftBtnIcon(R.drawable.selector_nav_btn_close_white);
            }

            LinkedHashMap<Integer, Integer> popList = new LinkedHashMap<>();
            popList.put(R.string.webview_refresh, null);

            if (AccountChecks.isLoggedIn()) {
                popList.put(R.string.webview_foward, null);
            }

            popList.put(R.string.webview_share, null);
            popList.put(R.string.webview_open_browser, null);
            titleBar.getPopUpWindow().setActionItemsFromMap(getActivity(), popList, new ActionPopupWindow.ItemActionListener() {

                @Override
                public void onItemAction(MenuItem item, int pos) {
                    titleBar.getPopUpWindow().dismiss();
                }
            });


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

    private AppSession appIdProvider = new AppSession() {
        @Override
        public String getAppId() {
            return HybridAppFragment.this.mAppId;
        }
    };

    /**
     * Registered for the GoBack bridge operation; clearHistory first lets the web view consume a
     * back step and only falls back to the activity's back handling when it reports nothing to go
     * back to.
     */
    private WebNavigator webNavigator = new WebNavigator() {
        @Override
        public void clearHistory() {
            if (!simpleWebView.handleBack()) {
                getActivity().onBackPressed();
            }
        }

        @Override
        public boolean canGoBackOrForward(int steps) {
            return simpleWebView.canGoBackOrForward(steps);
        }

        @Override
        public void goBackOrForward(int steps) {
            simpleWebView.goBackOrForward(steps);
        }

        @Override
        public void reload() {
            simpleWebView.reload();
        }
    };

    /**
     * Registered for ChangeNavBarStyleOperation: the web view is first allowed to extend under the
     * title bar, then the style number picks the colour scheme in applyTitleStyle.
     */
    private NavBarController styleListener = new NavBarController() {
        @Override
        public void setStyle(int style) {
            setNavTransparent(true);
            applyTitleStyle(style);
        }
    };

    /**
     * Arguments are written straight into fields rather than into an arguments Bundle, so they
     * exist only on this instance. A null or empty appId makes initWebView load appUrl directly
     * instead of through the cached-app manager.
     */
    public static HybridAppFragment newInstance(String title, String appId, String appUrl, IRemoteWebViewListener portalService) {
        HybridAppFragment fragment = new HybridAppFragment();
        fragment.appTitle = title;
        fragment.mAppId = appId;
        fragment.appUrl = appUrl;
        fragment.portalService = portalService;
        return fragment;
    }

    /**
     * Must run before anything touches titleBar. The close icon depends on the title colour known
     * at this point, and refreshTitleBarStyle may replace it later once package colours arrive.
     */
    private void initTitleBar(View view) {
        containerLayout = (RelativeLayout) view.findViewById(R.id.rl_container);
        titleBar = (TitleBar) view.findViewById(R.id.titlebar);

        titleBar.getTopLeftBtn().setVisibility(View.VISIBLE);

        titleBar.setLeftBtnIconAndText(R.drawable.selector_nav_btn_back_dark, "");
        titleBar.setTopLeftClickListener(new View.OnClickListener() {
                                             @Override
                                             public void onClick(View v) {
                                                 goBack();
                                             }
                                         }

        );

        // BG1 and BG2 count as light backgrounds and get the dark close icon; any other parsed
        // colour, or a colour string from the intent, gets the white one.
        Drawable img = getResources().getDrawable(getTitleBgColor() == LightAppActivity.BG1_COLOR || getTitleBgColor() == LightAppActivity.BG2_COLOR ? R.drawable.selector_nav_btn_close : R.drawable.selector_nav_btn_close_white);
        img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
        titleBar.getBtn_close().setCompoundDrawables(img, null, null, null);
        titleBar.getBtn_close().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        titleBar.setTopPopClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titleBar.getPopUpWindow().showBelow(titleBar.getTopRightBtn());
            }
        });

        titleBar.setBtnClose(View.VISIBLE);

        titleBar.getTopTitleView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any click sequence ending with more than one click is reported to the page as a
                // single TITLE_DOUBLE_CLICK, and nothing is sent while the web view is missing.
                OsInfo.countClicks(view, 300,
                        new OsInfo.ClickListener() {
                            // 只处理双击的事件
                            @Override
                            public void onClickSequenceEnd(View view, int clickCount) {
                                if (clickCount > 1 && simpleWebView != null) {
                                    JsEventManager.getInstance().onEvent(simpleWebView.getWebView(),
                                            JsEventManager.EventType.TITLE_DOUBLE_CLICK, null);
                                }
                            }

                            @Override
                            public void onClickCounted(View view, int clickCount) {
                            }
                        });
            }
        });
    }

    /**
     * Order matters: the title bar is built first because initialize and the load paths use it,
     * callbacks are registered before loading, and the receiver is registered last. Each
     * registration made here has a matching release in onDestroy.
     */
    private void initWebView(View view) {
        initTitleBar(view);
        titleBar.setTopTitle(this.appTitle);

        simpleWebView = (SimpleWebView) view.findViewById(R.id.swv_webview);
        progressBar = (ProgressBar) view.findViewById(R.id.webview_progressbar);
        expiredBannerLayout = view.findViewById(R.id.fl_last_day);
        simpleWebView.setLongPressSavePicEnable(true);
        simpleWebView.initialize(getActivity(), this, progressListener, titleBarProvider, navActions, webNavigator, bridgeSession, appStateListener);

        // Every key of the bridge operation map is passed to executeJavascript once, before any
        // URL is loaded.
        for (String funId : JsBridgeManager.getInstance().getOperationMap().keySet()) {
            simpleWebView.getWebView().executeJavascript(funId);
        }
        // The four storage operations receive appIdProvider, so they can resolve the current app
        // id when invoked from the page.
        simpleWebView.registerCallback(GetStorageOperation.class, appIdProvider);
        simpleWebView.registerCallback(SetStorageOperation.class, appIdProvider);
        simpleWebView.registerCallback(RemoveStorageOperation.class, appIdProvider);
        simpleWebView.registerCallback(ClearStorageOperation.class, appIdProvider);
        simpleWebView.registerCallback(GoBack.class, webNavigator);
        simpleWebView.registerCallback(ChangeNavBarStyleOperation.class, styleListener);

        // Without an app id the URL is loaded directly with the hybrid cache switched off. The
        // nav-transparency flag is checked here because HybridBridge, which otherwise checks it,
        // is not used on this path.
        if (TextUtils.isEmpty(mAppId)) {
            LoadTimeUtils.saveLoadTime(getActivity(), "" + System.currentTimeMillis());
            WebCacheUtils.setUseHybridCache(getActivity(), false);
            simpleWebView.loadUrl(appUrl);
            checkTransparentNav(appUrl);
        } else {
            // When the setting is on and a stored pair for this app has first == true, its second
            // value replaces the normal cached-app load; otherwise both inner branches fall
            // through to the same cached load.
            if (AppSettings.isHybridColorEggsEnable()) {
                Pair<Boolean, String> localCache = AppSettings.getHybridSettingPair(mAppId);
                if (localCache != null && localCache.first) {
                    LoadTimeUtils.saveLoadTime(getActivity(), "" + System.currentTimeMillis());
                    WebCacheUtils.setUseHybridCache(getActivity(), false);
                    simpleWebView.loadUrl(localCache.second);
                    checkTransparentNav(localCache.second);
                } else {
                    // The cached path hands loading to WebAppManager; HybridBridge receives the
                    // final URL later and checks transparency, and it applies package colours.
                    WebAppManager.getInstance().loadCachedApp(mAppId, new HybridBridge(simpleWebView.getWebView(), appUrl), true);
                    WebCacheUtils.setUseHybridCache(getActivity(), true);
                }
            } else {
                WebAppManager.getInstance().loadCachedApp(mAppId, new HybridBridge(simpleWebView.getWebView(), appUrl), true);
                WebCacheUtils.setUseHybridCache(getActivity(), true);
            }
        }

        // Bus and presenter registrations: the presenter is bound to this view and app id before
        // start, so its later callbacks (showOpenState, showUnreadCount, onResult) land here.
        BusProvider.register(noticeEventHandler);
        noticeRegistry.register(this);
        portalManager = new AppActionPresenter();
        portalManager.setView(this);
        portalManager.setAppId(mAppId);
        portalManager.start();
        portalManager.showOpenButton(getActivity(), mAppId);

        // Observes the activity's whole decor view, so any keyboard in the window triggers these
        // callbacks.
        KeyboardObserver.getInstance().observe(getActivity().getWindow().getDecorView(), new KeyboardObserver.KeyboardListener() {
            @Override
            public void onKeyboardHidden() {
                // Hidden is reported as visible 0 with height 0; the screen size always comes from
                // the application context, while the web view size and the event itself are only
                // sent when a web view exists.
                KeyboardEventData keyboardEventData = new KeyboardEventData();
                keyboardEventData.visible = 0;
                keyboardEventData.height = 0;
                keyboardEventData.screenWidth = ScreenUtils.getScreenWidth(MelvenixApplication.getContext());
                keyboardEventData.screenHeight = ScreenUtils.getScreenHeight(MelvenixApplication.getContext());

                if (simpleWebView != null && simpleWebView.getWebView() != null) {
                    keyboardEventData.webViewWidth = simpleWebView.getWidth();
                    keyboardEventData.webViewHeight = simpleWebView.getHeight();
                    JsEventManager.getInstance().onEvent(simpleWebView.getWebView(), JsEventManager.EventType.KEYBOARD_CHANGE, keyboardEventData);
                }
            }

            @Override
            public void onKeyboardShown(int height) {
                // Same payload as the hidden case, but visible 1 and the keyboard height passed in
                // by the observer.
                KeyboardEventData keyboardEventData = new KeyboardEventData();
                keyboardEventData.visible = 1;
                keyboardEventData.height = height;
                keyboardEventData.screenWidth = ScreenUtils.getScreenWidth(MelvenixApplication.getContext());
                keyboardEventData.screenHeight = ScreenUtils.getScreenHeight(MelvenixApplication.getContext());

                if (simpleWebView != null && simpleWebView.getWebView() != null) {
                    keyboardEventData.webViewWidth = simpleWebView.getWidth();
                    keyboardEventData.webViewHeight = simpleWebView.getHeight();
                    JsEventManager.getInstance().onEvent(simpleWebView.getWebView(), JsEventManager.EventType.KEYBOARD_CHANGE, keyboardEventData);
                }
            }
        });

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.dornemex.xt.net_state");
        intentFilter.addAction("com.galvonex.share.invitejoingroup");
        getActivity().registerReceiver(networkStateReceiver, intentFilter);
    }

    /**
     * 根据主题风格应用对应的样式
     *
     * @param style
     */
    private void applyTitleStyle(int style) {

        View view = titleBar.findViewById(R.id.titlebar_root_ll);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            titleBar.setPadding(0, WindowBarUtils.getStatusBarHeight(getActivity()), 0, 0);
        }
        WindowBarUtils.setFullScreenBar(getActivity());

        Drawable img = getResources().getDrawable(style == 0 ? R.drawable.selector_nav_btn_close_white : R.drawable.selector_nav_btn_close);
        img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
        titleBar.getBtn_close().setCompoundDrawables(img, null, null, null);
        if (null != view) {
            switch (style) {
                case 0:
                    WindowBarUtils.setStatusBarColorDark(getActivity(), R.color.transparent);
                    view.setBackgroundResource(R.color.transparent);
                    titleBar.setTopTextColor(R.color.fc6);
                    titleBar.setRightBtnTextColor(R.color.fc6);
                    titleBar.setLeftBtnTextColor(R.color.fc6);
                    titleBar.setBtnStyleLight(true);
                    break;
                default:
                    WindowBarUtils.setFullScreenBar(getActivity());
                    WindowBarUtils.setStatusBarColorDark(getActivity(), R.color.fc6);
                    titleBar.setTopTextColor(R.color.fc1);
                    titleBar.setRightBtnTextColor(R.color.fc1);
                    titleBar.setLeftBtnTextColor(R.color.fc1);
                    view.setBackgroundResource(R.color.titlebar_common_background);
                    titleBar.setBtnStyleDark(true);
                    break;
            }
        }

        // Only style 1 selects the black right-action icon; every other value, including 0, uses
        // the other icon. The stored kefuClickListener is reused, so this can run before or after
        // setActionClickListener.
        if (style == 1) {
            titleBar.setRightActionBtn(R.drawable.kefu_android_black, null, kefuClickListener);
        } else {
            titleBar.setRightActionBtn(R.drawable.kefu_android, null, kefuClickListener);
        }
    }

    /**
     * Receives cached-app lifecycle callbacks. These may arrive off the main thread, so view
     * updates are posted to mUiHandler, which is bound to the main looper.
     */
    private class HybridBridge extends DefaultHybridCallback {
        public HybridBridge(@NonNull WebViewBridge webView, @NonNull String url) {
            super(webView, url);
        }

        /**
         * Package colours overwrite the current ones only when non-empty, so an item without
         * colours keeps the values from the intent extras or the defaults.
         */
        @Override
        public void onAvailable(final AppItem appItem) {
            super.onAvailable(appItem);
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (appItem != null && !TextUtils.isEmpty(appItem.getTitleBgColor())) {
                        titleBgColorValue = appItem.getTitleBgColor();
                    }

                    if (appItem != null && !TextUtils.isEmpty(appItem.getTitlePbColor())) {
                        progressBgColorValue = appItem.getTitlePbColor();
                    }
                    refreshTitleBarStyle();
                    setActionClickListener(kefuClickListener);
                }
            });

        }

        /**
         * Unlike onAvailable, the net metadata overwrites both colours even when they are null or
         * empty; the getters then fall back to the intent extras and defaults on their next call.
         */
        @Override
        public void onSetupFromNet(String key, final AppPackageInfo info) {
            super.onSetupFromNet(key, info);
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (titleBar != null && info != null) {
                        titleBgColorValue = info.getTitleBgColor();
                        progressBgColorValue = info.getTitlePbColor();
                        refreshTitleBarStyle();
                        setActionClickListener(kefuClickListener);
                    }
                }
            });
        }

        /**
         * Every URL built from the package with parameters is also inspected for the
         * isNavTransparent query flag before being returned to the loader.
         */
        @Override
        protected String loadUrlWithParams(String url) {
            String ret = super.loadUrlWithParams(url);
            checkTransparentNav(ret);
            return ret;
        }
    }

    /**
     * Created at construction, so it is ready before initWebView can create any HybridBridge that
     * posts to it.
     */
    private Handler mUiHandler = new Handler(Looper.getMainLooper());

    /**
     * Only a true flag changes the layout: "?isNavTransparent=1" or "=true" enables transparency,
     * "=false" or "=0" or a missing parameter leaves it as is. getBooleanQueryParameter throws
     * UnsupportedOperationException for non-hierarchical URIs such as "mailto:x", and that case is
     * caught and treated as not transparent.
     */
    private void checkTransparentNav(String url) {
        if (!TextUtils.isEmpty(url)) {
            boolean transparent = false;
            Uri uri = Uri.parse(url);
            if (uri != null) {
                try {
                    transparent = uri.getBooleanQueryParameter("isNavTransparent", false);
                } catch (UnsupportedOperationException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }

            if (transparent) {
                setNavTransparent(transparent);
                applyTitleStyle(0);
            }
        }
    }

    /**
     * Marks the portal model as having a notice; the presenter must already exist, which
     * initWebView ensures.
     */
    @Override
    public void onNoteAppExpired() {
        portalManager.getPortalModel().hasNotice = true;
    }

    @Override
    public void onNoteAppExpiredFail() {

    }

    @Override
    public void reloadPage() {
        simpleWebView.reload();
    }

    @Override
    public void showEmpty() {

    }

    /**
     * The presenter result is cast to ResultData without a check, so any other object type throws
     * ClassCastException.
     */
    @Override
    public void onResult(Object obj) {
        handleResult((ResultData) obj);
    }

    public void handleResult(ResultData result) {

    }

    /**
     * App managers get the admin wording and a renew/open option; everyone else gets the user
     * wording, which depends on whether a manager was already notified.
     */
    @Override
    public void showOpenState(boolean isSolde, boolean isNotifiedAppManager, int type, String expiredDate, String adminName) {
        if (TeamSettings.isAppManager()) {
            showExpiredAdminDialog(type, expiredDate, adminName);
        } else {
            showExpiredUserDialog(isNotifiedAppManager, type, expiredDate);
        }
    }

    @Override
    public void showUnreadCount(long count) {
        showLastDayBanner(count);
    }

    /**
     * Types 4 to 7 replace the default admin message, and type 6 appends the expiry date. Types 4
     * and 6 show a single button that closes the activity. Every other type shows two buttons,
     * whose second label is app_expired_11 for type 1 and app_expired_10 otherwise; that button
     * opens the URL built from the portal model and then finishes.
     */
    private void showExpiredAdminDialog(int type, String expiredDate, String adminName) {
        String content = getString(R.string.app_expire_warm_msg_to_admin);
        switch (type) {
            case 4:
                content = SystemUtils.getString2(R.string.app_expired_7);
                break;
            case 5:
                content = SystemUtils.getString2(R.string.app_expired_6);
                break;
            case 6:
                content = SystemUtils.getString2(R.string.app_expired_8) + expiredDate;
                break;
            case 7:
                content = SystemUtils.getString2(R.string.app_expired_9);
                break;
        }
        if (type == 6 || type == 4) {
            DialogUtils.showDialog(getActivity(), null, content, getString(R.string.got_it), new CommonDialog.DialogClickListener() {
                @Override
                public void onButtonClick(View v) {
                    getActivity().finish();
                }
            }, false, false);
        } else {
            DialogUtils.showDialogWithOptions(getActivity(), null, content, getString(R.string.got_it), new CommonDialog.DialogClickListener() {
                @Override
                public void onButtonClick(View v) {
                    getActivity().finish();
                }
            }, type == 1 ? SystemUtils.getString2(R.string.app_expired_11) : SystemUtils.getString2(R.string.app_expired_10), new CommonDialog.DialogClickListener() {
                @Override
                public void onButtonClick(View v) {
                    LightAppLauncher.openUrl(getActivity(), AppListPresenter.buildAppUrl(portalManager.getPortalModel()), "");
                    getActivity().finish();
                }
            }, false, false);
        }
    }

    /**
     * Before a manager has been notified, types 4 to 6 pick the user message and type 6 appends
     * the date. "Remind admin" releases the presenter, starts a share of the app carrying the
     * postpone text, keeps the resulting message in pendingNoticeMessage, and finishes the
     * activity. Once a manager has been notified, only a notice dialog is shown, and it also
     * finishes the activity.
     */
    private void showExpiredUserDialog(boolean isNotifiedAppManager, int type, String expiredDate) {
        if (!isNotifiedAppManager) {
            String content = getString(R.string.app_expire_warm_msg_to_user);
            switch (type) {
                case 4:
                    content = SystemUtils.getString2(R.string.app_expired_4);
                    break;
                case 5:
                    content = SystemUtils.getString2(R.string.app_expired_3);
                    break;
                case 6:
                    content = SystemUtils.getString2(R.string.app_expired_5) + expiredDate;
                    break;
            }
            DialogUtils.showDialogWithOptions(getActivity(), null, content, getString(R.string.quit), new CommonDialog.DialogClickListener() {
                @Override
                public void onButtonClick(View v) {
                    getActivity().finish();
                }
            }, getString(R.string.remind_admin), new CommonDialog.DialogClickListener() {
                @Override
                public void onButtonClick(View v) {
                    portalManager.release();
                    AccountChecks.shareAppWithLogo(getActivity(), portalManager.getPortalModel(), getString(R.string.apply_postpone_content_user), new AccountChecks.ShareCallback() {
                        @Override
                        public void onShared(SendMessageItem message) {
                            pendingNoticeMessage = message;
                        }
                    });
                    getActivity().finish();
                }
            }, false, false);
        } else {
            DialogUtils.showDialog(getActivity(), null, getString(R.string.already_notify_app_manager), getString(R.string.got_it), new CommonDialog.DialogClickListener() {
                @Override
                public void onButtonClick(View v) {
                    getActivity().finish();
                }
            });
        }
    }

    /**
     * Otto subscriber registered in initWebView. A chat message whose session msgId equals the
     * pending share's msgId confirms the reminder was sent, so the model is flagged and the
     * presenter is told to notify admins for this app id. Messages arriving while nothing is
     * pending are ignored.
     */
    public class NoticeEventHandler {
        @com.squareup.otto.Subscribe
        public void onEvent(MessageHolder event) {
            if (pendingNoticeMessage != null) {
                if (event.getSessionInfo().msgId.equals(pendingNoticeMessage.msgId)) {
                    portalManager.getPortalModel().hasNotice = true;
                    noticeRegistry.toAdminByExpireApp(portalManager.getPortalModel().getAppId());
                }
            }
        }
    }

    /**
     * The unread count is passed to the string resource as text, e.g. 3 becomes "3", with managers
     * and users getting different wording. Closing the banner stores -1 as this app's last-day
     * value; tapping it opens AppExpiredActivity with the portal model as an extra.
     */
    private void showLastDayBanner(long unreadCount) {
        expiredBannerLayout.setVisibility(View.VISIBLE);
        String content = TeamSettings.isAppManager() ? getString(R.string.app_out_of_date_app_manager, unreadCount + "") : getString(R.string.app_out_of_date_user, unreadCount + "");
        ((TextView) expiredBannerLayout.findViewById(R.id.tv_last_day)).setText(content);
        expiredBannerLayout.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                expiredBannerLayout.setVisibility(View.GONE);
                TeamSettings.putAppLastDay(mAppId, -1);
            }
        });
        expiredBannerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), AppExpiredActivity.class);
                intent.putExtra("extra_app_portal_model", portalManager.getPortalModel());
                startActivity(intent);
            }
        });
    }

    /**
     * Starts from BG1_COLOR and, when no colour string is set, copies the activity's
     * "titleBgcolor" extra into the field. A string Color.parseColor rejects leaves the default,
     * e.g. "#FF0000" yields opaque red while "red1" stays BG1_COLOR.
     */
    private int getTitleBgColor() {
        int color = LightAppActivity.BG1_COLOR;

        if (TextUtils.isEmpty(titleBgColorValue)) {
            titleBgColorValue = getActivity() != null && getActivity().getIntent() != null ? getActivity().getIntent().getStringExtra("titleBgcolor") : null;
        }

        try {
            color = StringUtils2.isEmpty(titleBgColorValue) ? color : Color.parseColor(titleBgColorValue);
        } catch (Exception e) {

        }

        return color;
    }

    /**
     * Same fallback scheme as getTitleBgColor, but the default is the fc5 colour resource and the
     * intent extra key is "prograssBarBgColor".
     */
    private int getProgressBarColor() {
        int color = getResources().getColor(R.color.fc5);

        if (TextUtils.isEmpty(progressBgColorValue)) {
            progressBgColorValue = getActivity() != null && getActivity().getIntent() != null ? getActivity().getIntent().getStringExtra("prograssBarBgColor") : null;
        }

        try {
            color = StringUtils2.isEmpty(progressBgColorValue) ? color : Color.parseColor(progressBgColorValue);
        } catch (Exception e) {

        }

        return color;
    }

    /**
     * Does nothing without an attached activity; otherwise titleBar and progressBar must already
     * be inflated. The close icon and the light/dark bar style follow the same BG1/BG2 test used
     * elsewhere.
     */
    private void refreshTitleBarStyle() {
        if (getActivity() != null) {
            boolean isBlackBar = getTitleBgColor() == LightAppActivity.BG1_COLOR || getTitleBgColor() == LightAppActivity.BG2_COLOR;

            if (titleBar != null) {
                titleBar.setSystemStatusBg(getActivity());
            }

            int imgRes = getTitleBgColor() == LightAppActivity.BG1_COLOR || getTitleBgColor() == LightAppActivity.BG2_COLOR ? R.drawable.selector_nav_btn_close : R.drawable.selector_nav_btn_close_white;
            Drawable img = getResources().getDrawable(imgRes);
            img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
            titleBar.getBtn_close().setCompoundDrawables(img, null, null, null);
            titleBar.setTitleBgARGBColorAndStyle(getTitleBgColor(), isBlackBar, true);
            // The layer whose id is at index 2 of the progress drawable is replaced by a colour
            // clipped horizontally from the left, so the progress level reveals that colour.
            LayerDrawable layerDrawable = (LayerDrawable) progressBar.getProgressDrawable();
            Drawable drawable = new ClipDrawable(new ColorDrawable(getProgressBarColor()), Gravity.LEFT, ClipDrawable.HORIZONTAL);
            layerDrawable.setDrawableByLayerId(layerDrawable.getId(2), drawable);
        }
    }

    /**
     * Remembered so that applyTitleStyle can reattach the same action when the bar style changes.
     */
    private View.OnClickListener kefuClickListener;

    /**
     * A null listener is ignored and keeps the previous one. Otherwise it is stored and attached
     * with the black icon on light title colours (BG1 or BG2) or the other icon on any other
     * colour.
     */
    @Override
    public void setActionClickListener(View.OnClickListener spClickListener) {
        if (spClickListener != null) {
            kefuClickListener = spClickListener;
            if (getTitleBgColor() == LightAppActivity.BG1_COLOR || getTitleBgColor() == LightAppActivity.BG2_COLOR) {
                titleBar.setRightActionBtn(R.drawable.kefu_android_black, null, spClickListener);
            } else {
                titleBar.setRightActionBtn(R.drawable.kefu_android, null, spClickListener);
            }
        }
    }

    /**
     * Needs rootView, which onCreateView assigns before initWebView can reach this. Passing 0 as
     * the anchor removes the BELOW rule so the web view starts at the top of the container behind
     * the bar; false anchors it below R.id.titlebar again. Nothing changes unless the view is a
     * FrameLayout with RelativeLayout params.
     */
    public void setNavTransparent(boolean isTransparent) {
        if (isTransparent) {
            View view = rootView.findViewById(R.id.swv_webview);
            if (view != null && (FrameLayout.class.isInstance(view))) {
                FrameLayout fl = (FrameLayout) view;
                if (RelativeLayout.LayoutParams.class.isInstance(fl.getLayoutParams())) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fl.getLayoutParams();
                    params.addRule(RelativeLayout.BELOW, 0);
                    fl.setLayoutParams(params);
                }
            }
        } else {
            View view = rootView.findViewById(R.id.swv_webview);
            if (view != null && (FrameLayout.class.isInstance(view))) {
                FrameLayout fl = (FrameLayout) view;
                if (RelativeLayout.LayoutParams.class.isInstance(fl.getLayoutParams())) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fl.getLayoutParams();
                    params.addRule(RelativeLayout.BELOW, R.id.titlebar);
                    fl.setLayoutParams(params);
                }
            }
        }
    }

    /**
     * The screenshot path is not used; the report is sent only while appManagerNotified is true,
     * with appTitle passed in both title positions.
     */
    @Override
    public void onScreenShot(String path) {
        if (appManagerNotified) {
            ScreenShotModel.getInstance().reportLightAppScreenshot(mAppId, appTitle, appTitle);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (this.simpleWebView != null) {
            simpleWebView.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Returns whether the web view consumed the back press, so a false lets the host handle it.
     */
    @Override
    public boolean onBackPressed() {
        return simpleWebView.handleBack();
    }

    /**
     * rootView is assigned before initWebView because the direct-load path can call
     * setNavTransparent, which reads it. The keyboard adjuster is attached when the layout's
     * app_detaill_wv is a WebView, or on API 27 (O_MR1) and later.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fag_hybrid_app, container, false);
        rootView = view;
        initWebView(view);
        ScreenShotModel.getInstance().register(this);

        if (getActivity() != null && (WebView.class.isInstance(view.findViewById(R.id.app_detaill_wv)) || Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1)) {
            KeyboardHeightAdjuster.attach(getActivity());
        }
        return view;
    }

    /**
     * Reverses what onCreateView and initWebView registered: receiver, web view, full-screen
     * state, screenshot listener, bus handler and presenter registration.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(networkStateReceiver);
        if (simpleWebView != null) {
            simpleWebView.onDestroy();
        }
        if (bridgeSession != null) {
            bridgeSession.setFullScreen(false);
        }

        ScreenShotModel.getInstance().unregister(this);
        BusProvider.unregister(noticeEventHandler);
        noticeRegistry.unregister(this);
    }

    /**
     * Hiding sends DISAPPEAR and showing sends APPEAR to the page, e.g. when a fragment
     * transaction hides this one behind another.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (simpleWebView != null) {
            simpleWebView.onEvent(hidden ? JsEventManager.EventType.DISAPPEAR : JsEventManager.EventType.APPEAR, null);
        }
    }

    /**
     * Leaves full-screen mode whenever the fragment pauses, so a full-screen page does not keep
     * the window in that state while the fragment is in the background.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (bridgeSession != null) {
            bridgeSession.setFullScreen(false);
        }
    }
}
