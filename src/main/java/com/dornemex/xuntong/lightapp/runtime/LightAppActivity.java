/*
 * Hosts a light app's web page inside a swipe-back activity and wires the page's bridge operations
 * to the title bar, progress bar, storage, sharing and navigation on the activity side. onCreate
 * picks an X5 or a system web view, sets the layouts that the subclass ids name, and hands several
 * host objects to the web view. Page start and finish events then drive the back and forward
 * buttons, the title fallback and a list of visited URLs. The back key and handleBack share one
 * rule: step back in web history when there is any, otherwise leave. A subclass supplies the
 * layout and view ids; onCreate must run before any other method here, since they use the web view
 * and views it sets up.
 */
package com.dornemex.xuntong.lightapp.runtime;

import com.dornemex.xuntong.lightapp.runtime.iinterface.PaddingProvider;
import com.dornemex.xuntong.lightapp.runtime.iinterface.ReadyListener;
import com.dornemex.xuntong.lightapp.runtime.jsbridge.context.TopTextShareCallback;
import com.dornemex.xuntong.lightapp.runtime.jsbridge.operation.cloudoffice.RefreshView;
import com.dornemex.xuntong.lightapp.runtime.jsbridge.operation.cloudoffice.ShareTopText;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.TopTextShareData;
import com.melvenix.android.dailog.ShareDialog;
import com.melvenix.android.domain.ShareInfo2;
import com.dornemex.xuntong.lightapp.runtime.jsbridge.operation.cloudoffice.HideLoading;
import com.dornemex.xuntong.lightapp.runtime.jsbridge.operation.cloudoffice.ShowLoading;
import com.dornemex.xuntong.lightapp.runtime.sa.context.LoadingCallback;
import com.dornemex.xuntong.lightapp.runtime.sa.context.Refreshable;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.page.ReleaseOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.ui.GetPaddingTopOperation;
import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.dailog.ActionPopupWindow;
import com.melvenix.android.prefs.TeamSettings;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.WindowBarUtils;
import com.melvenix.android.ui.appcenter.ScreenShotModel;
import com.melvenix.android.ui.baseview.impl.MenuItem;
import com.melvenix.android.ui.view2.TitleBar;
import com.melvenix.android.util.SystemUtils;
import com.melvenix.android.util.ToastUtils;
import com.dornemex.eas.eclite.ui.NewsWebViewActivity;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.xuntong.lightapp.runtime.iinterface.PageStateListener;
import com.dornemex.xuntong.lightapp.runtime.iinterface.ResultCallback;
import com.dornemex.xuntong.lightapp.runtime.iinterface.WebViewDelegate;
import com.dornemex.xuntong.lightapp.runtime.sa.bluetooth.PermissionManager;
import com.dornemex.xuntong.lightapp.runtime.sa.context.AppHost;
import com.dornemex.xuntong.lightapp.runtime.sa.context.AppSession;
import com.dornemex.xuntong.lightapp.runtime.sa.context.ErrorCallback;
import com.dornemex.xuntong.lightapp.runtime.sa.context.NavBarController;
import com.dornemex.xuntong.lightapp.runtime.sa.context.TitleBarHost;
import com.dornemex.xuntong.lightapp.runtime.sa.context.WebNavigator;
import com.dornemex.xuntong.lightapp.runtime.jsbridge.operation.WebTitleBarOperation;
import com.dornemex.xuntong.lightapp.runtime.jsbridge.operation.cloudoffice.GoBack;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.storage.ClearStorageOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.storage.GetStorageOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.storage.RemoveStorageOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.storage.SetStorageOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.ui.ChangeNavBarStyleOperation;
import com.dornemex.xuntong.lightapp.runtime.jsbridge.wakelock.ScreenWakeLock;
import com.dornemex.xuntong.lightapp.runtime.sa.webview.KeyboardHeightAdjuster;
import com.dornemex.xuntong.lightapp.runtime.sa.webview.WebViewBridge;
import com.dornemex.xuntong.lightapp.runtime.webview.LightAppWebViewDelegate;
import com.tencent.smtt.sdk.WebView;
import com.galvonex.account.register.AccountChecks;
import com.galvonex.assistant.StatisticsTracker;
import com.galvonex.permission.PermissionCallback;
import com.galvonex.permission.PermissionUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public abstract class LightAppActivity extends SwipeBackActivity {
    /**
     * Both colours are read from the application context when the class loads, so that context
     * must exist by then. They mark the two light title-bar colours that get dark icons.
     */
    public static final int BG1_COLOR = MelvenixApplication.getContext().getResources().getColor(R.color.bg1);
    public static final int BG2_COLOR = MelvenixApplication.getContext().getResources().getColor(R.color.bg2);

    /**
     * View whose id is fl_last_day, looked up in onCreate; this class only stores it.
     */
    protected View lastDayLayout;
    /**
     * Error overlay: shown when the web view reports a load error, hidden when it is tapped (which
     * reloads) or when the page reports it is ready.
     */
    protected View refreshView;
    /**
     * Title used for screenshot reports; filled from the page title or a string resource on page
     * finish when still empty.
     */
    protected String titleName;
    protected String mAppId;
    public WebViewDelegate webView;
    protected String launchUrl;

    private View rootView;

    private PageStateListener pageListener;
    private RelativeLayout titleBarContainer;

    private String currentUrl;
    /**
     * Set by any touch on the web view and cleared only when a later page start has a known
     * hit-test type, so it ties one tap to the next navigation.
     */
    private boolean userTouched = false;
    /**
     * URLs of pages left by a user tap, with consecutive repeats collapsed; written in
     * onPageStarted.
     */
    private List<String> urlHistory = new ArrayList<>();

    private ProgressBar progressBar;

    private ImageView backButton, forwardButton, refreshButton;

    /**
     * Subclasses supply the ids looked up in onCreate. The back, forward and refresh buttons are
     * null-checked wherever they are used, but the progress bar, root view and refresh view are
     * used without checks in places, so those ids must resolve.
     */
    public abstract int getBackBtnId();

    public abstract int getForwardBtnId();

    public abstract int getRefreshBtnId();

    public abstract int getProgressBarId();

    public abstract int getProgressColor();

    public abstract int getRootViewId();

    public abstract void initViews();

    public abstract int getTitleBarId();

    public abstract void initData();

    /**
     * Passed to the four storage operations; it reads mAppId at call time, so a value set after
     * onCreate is still seen.
     */
    private AppSession appInfoProvider = new AppSession() {

        @Override
        public String getAppId() {
            return mAppId;
        }
    };

    /**
     * Chosen once in onCreate; it selects the delegate class, both layout ids and which listener
     * set setupListeners binds.
     */
    private boolean useX5 = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 区分X5内核和系统WebView
        useX5 = TeamSettings.canUseFeature();
        // The content layout must be set before any findViewById below, and the delegate is built
        // afterwards because it inflates into that layout.
        setContentView(getContentLayoutId(useX5));
        if (useX5) {
            webView = new LightAppWebViewDelegate(this);
        } else {
            webView = new LightAppWebView(this);
        }
        // The keyboard height adjuster is attached when the view with id app_detaill_wv is a
        // system WebView, or on API 27 (O_MR1) and later whatever the view is.
        if (android.webkit.WebView.class.isInstance(findViewById(R.id.app_detaill_wv)) || Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            KeyboardHeightAdjuster.attach(this);
        }
        rootView = findViewById(getRootViewId());
        // initWebView must come before dispatchAction and the bridge registration, which both act
        // on the web view it sets up.
        webView.initWebView(getWebLayoutId(useX5), this, titleBarCallback, resourceManager, bridgeCallback);
        // A load error is logged and the refresh overlay shown; tapping the overlay reloads and
        // hides it again.
        webView.dispatchAction(new ErrorCallback() {
            @Override
            public void onError(int errorCode, String failingUrl) {
                Log.e("LightAppActivity", "onReceivedError errorCode=" + errorCode + " failingUrl=" + failingUrl);
                refreshView.setVisibility(View.VISIBLE);
            }
        });

        //加载webViewOperation
        if (webView.getWebViewObject() != null && webView.getWebViewObject() instanceof WebViewBridge) {
            WebViewBridge webViewBridge = (WebViewBridge) webView.getWebViewObject();
            webViewBridge.addCallback(GetStorageOperation.class, appInfoProvider);
            webViewBridge.addCallback(SetStorageOperation.class, appInfoProvider);
            webViewBridge.addCallback(RemoveStorageOperation.class, appInfoProvider);
            webViewBridge.addCallback(ClearStorageOperation.class, appInfoProvider);
            webViewBridge.addCallback(ChangeNavBarStyleOperation.class, styleCallback);
            webViewBridge.addCallback(ReleaseOperation.class, refreshHost);
            webViewBridge.addCallback(ShowLoading.class, loadingHost);
            webViewBridge.addCallback(HideLoading.class, loadingHost);
            webViewBridge.addCallback(GetPaddingTopOperation.class, paddingHost);
            webViewBridge.addCallback(RefreshView.class, readyHost);
            webViewBridge.addCallback(ShareTopText.class, topTextShareHost);
            // GoBack is offered to the page only when the subclass itself implements WebNavigator.
            if (this instanceof WebNavigator) {
                webViewBridge.addCallback(GoBack.class, (WebNavigator) this);
            }
        }

        // Views are looked up after the web view is set up; setupListeners below attaches
        // listeners to them, so it has to run after these lookups.
        titleBarContainer = (RelativeLayout) findViewById(getTitleBarId());
        backButton = (ImageView) findViewById(getBackBtnId());
        forwardButton = (ImageView) findViewById(getForwardBtnId());
        refreshButton = (ImageView) findViewById(getRefreshBtnId());
        progressBar = (ProgressBar) findViewById(getProgressBarId());
        lastDayLayout = findViewById(R.id.fl_last_day);
        refreshView = findViewById(R.id.layout_refresh);

        setupListeners();
        StatisticsTracker.getInstance().markApp();
    }

    /**
     * Binds the buttons, the page-event callbacks, the touch flag and the refresh overlay.
     * refreshView gets a listener without a null check, so the content layout must contain
     * layout_refresh.
     */
    private void setupListeners() {
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button state is refreshed right after the jump so back/forward reflect
                    // the new history position.
                    if (webView.canGoBack()) {
                        webView.goBack();
                        updateNavButtons();
                    }
                }
            });
        }
        if (forwardButton != null) {
            forwardButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (webView.canGoForward()) {
                        webView.goForward();
                        updateNavButtons();
                    }
                }
            });
        }
        if (refreshButton != null) {
            refreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    webView.reload();
                }
            });
        }
        // The two branches are the same logic, duplicated because the X5 and system web views have
        // different WebView and HitTestResult types. onSuccess is routed to page-start handling
        // and onError to page-finish handling.
        if (useX5) {
            webView.bindJsBridge(new ResultCallback() {
                @Override
                public void onSuccess(Object view, String url, Bitmap bitmap) {
                    onPageStarted((WebView) view, url, bitmap);
                }

                @Override
                public void onError(Object view, String url) {
                    onPageFinished((WebView) view, url);
                }

                public void onPageFinished(WebView webView, String url) {
                    if (pageListener != null) {
                        pageListener.onPageFinished(url);
                    }
                    // currentUrl is set after the buttons update, and it holds the last finished
                    // page until the next start event reads it.
                    updateNavButtons();
                    currentUrl = url;

                    // Title fallback order: keep an existing titleName, else the page title, else
                    // the light_app_1 string; titleName is filled at most once per activity.
                    if (TextUtils.isEmpty(titleName)) {
                        titleName = webView.getTitle();
                        if (TextUtils.isEmpty(titleName)) {
                            titleName = SystemUtils.getString2(R.string.light_app_1);
                        }
                    }
                }

                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    if (pageListener != null) {
                        pageListener.onPageStarted(url);
                    }
                    // getHitTestResult is wrapped in try/catch so any exception it throws leaves
                    // type at 0, which skips history recording.
                    WebView.HitTestResult hr = null;
                    try {
                        hr = view.getHitTestResult();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    int type = 0;
                    if (hr != null) {
                        type = hr.getType();
                    }

                    // Type 0 is HitTestResult.UNKNOWN_TYPE, so a known hit-test type is required.
                    // Example: history [A], the user taps a link on page B (currentUrl B) →
                    // history [A, B]; a tap that reloads A with history [A] adds nothing.
                    if (userTouched && type > 0) {
                        if (hr != null && currentUrl != null) {
                            // 排除连续重复访问
                            if (urlHistory.isEmpty() || !urlHistory.get(urlHistory.size() - 1).equals(currentUrl)) {
                                urlHistory.add(currentUrl);
                            }
                        }
                        userTouched = false;
                    }
                }
            });
        } else {
            // Same handling as the X5 branch above, for android.webkit.WebView.
            webView.bindJsBridge(new ResultCallback() {
                @Override
                public void onSuccess(Object view, String url, Bitmap bitmap) {
                    onPageStarted((android.webkit.WebView) view, url, bitmap);
                }

                @Override
                public void onError(Object view, String url) {
                    onPageFinished((android.webkit.WebView) view, url);
                }

                public void onPageFinished(android.webkit.WebView webView, String url) {
                    if (pageListener != null) {
                        pageListener.onPageFinished(url);
                    }
                    updateNavButtons();
                    currentUrl = url;

                    // Same title fallback as in the X5 branch.
                    if (TextUtils.isEmpty(titleName)) {
                        titleName = webView.getTitle();
                        if (TextUtils.isEmpty(titleName)) {
                            titleName = SystemUtils.getString2(R.string.light_app_1);
                        }
                    }
                }

                public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
                    if (pageListener != null) {
                        pageListener.onPageStarted(url);
                    }
                    android.webkit.WebView.HitTestResult hr = null;
                    try {
                        hr = view.getHitTestResult();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    int type = 0;
                    if (hr != null) {
                        type = hr.getType();
                    }

                    // Same history rule as the X5 branch: record the page being left only after a
                    // user touch with a known hit-test type.
                    if (userTouched && type > 0) {
                        if (hr != null && currentUrl != null) {
                            // 排除连续重复访问
                            if (urlHistory.isEmpty() || !urlHistory.get(urlHistory.size() - 1).equals(currentUrl)) {
                                urlHistory.add(currentUrl);
                            }
                        }
                        userTouched = false;
                    }
                }
            });
        }

        // Returning false leaves the touch unconsumed, so the web view still scrolls and clicks
        // normally; the listener only raises the flag.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                userTouched = true;
                return false;
            }
        });

        // Reload first, then hide the overlay; a new error shows it again through the
        // ErrorCallback.
        refreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                webView.reload();
                refreshView.setVisibility(View.GONE);

            }
        });
    }

    /**
     * 更新前进/后退按钮状态
     */
    private void updateNavButtons() {
        // When back is unavailable the button is disabled with a grey icon, while an unavailable
        // forward button is hidden instead.
        if (backButton != null) {
            if (webView.canGoBack()) {
                backButton.setImageResource(R.drawable.selector_common_btn_back);
                backButton.setEnabled(true);
            } else {
                backButton.setImageResource(R.drawable.common_btn_back_disable);
                backButton.setEnabled(false);
            }
        }
        if (forwardButton != null) {
            if (webView.canGoForward()) {
                forwardButton.setImageResource(R.drawable.selector_common_btn_ahead);
                forwardButton.setVisibility(View.VISIBLE);
            } else {
                forwardButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 去除url中的ticket
     */
    private String stripTicket(String url) {
        // A null URL becomes "". Otherwise everything from the character before the last "ticket="
        // onward is cut, including any parameters after it. Example: "a?x=1&ticket=abc" → "a?x=1";
        // with "ticket=" at index 0 the URL is kept whole.
        if (url == null) {
            url = "";
        } else {
            int pos = url.lastIndexOf("ticket=");
            if (pos > 0) {
                url = url.substring(0, pos - 1);
            }
        }
        return url;
    }

    /**
     * Its full-screen state is switched off in both onPause and onDestroy.
     */
    private ScreenWakeLock resourceManager = new ScreenWakeLock();


    /**
     * Title-bar host given to the web view at initWebView; it works on the inherited titleBar.
     */
    private TitleBarHost titleBarCallback = new TitleBarHost() {
        @Override
        public TitleBar getTitleBar() {
            return titleBar;
        }

        @Override
        public void setTopTitle(String title) {
            if (getTitleBar() != null) {
                // The page's title is applied only when titleName is set and is not the text
                // "null" in any case.
                if (LightAppActivity.this.titleName != null && !"null".equalsIgnoreCase(LightAppActivity.this.titleName)) {
                    getTitleBar().setTopTitle(title);
                }
            }
        }

        @Override
        public int getTitleColor() {
            // Reads the titleBgcolor extra. With no extra or an unparsable string it returns -1,
            // whereas getTitleBarColor defaults to BG1_COLOR instead.
            String colorSrt = null;
            if (getIntent() != null) {
                colorSrt = getIntent().getStringExtra("titleBgcolor");
            }
            int color = -1;

            try {
                if (!StringUtils2.isEmpty(colorSrt)) {
                    color = Color.parseColor(colorSrt);
                }
            } catch (Exception e) {
            }
            return color;
        }

        @Override
        public void resetTitleBar() {

            // White "more" and close icons are used whenever the colour is not one of the two
            // light BG colours.
            if (getTitleColor() == BG1_COLOR || getTitleColor() == BG2_COLOR) {
                titleBar.setPopUpBtnIcon(R.drawable.selector_nav_btn_more);
            } else {
                titleBar.setPopUpBtnIcon(R.drawable.selector_nav_white_btn_more);
                titleBar.setLeftBtnIcon(R.drawable.selector_nav_btn_close_white);
            }

            // A LinkedHashMap keeps insertion order, which is the order of the popup items:
            // refresh, forward (only when enabled), share, open in browser.
            LinkedHashMap<Integer, Integer> map = new LinkedHashMap<>();
            map.put(R.string.webview_refresh, null);
            if (AccountChecks.isForwardEnabled()) {
                map.put(R.string.webview_foward, null);
            }
            map.put(R.string.webview_share, null);
            map.put(R.string.webview_open_browser, null);
            titleBar.getPopUpWindow().setActionItemsFromMap(LightAppActivity.this, map,
                    new ActionPopupWindow.ItemActionListener() {
                @Override
                public void onItemAction(MenuItem item, int position) {
                    titleBar.getPopUpWindow().dismiss();
                    // The switch handles open-in-browser and refresh; the popup is dismissed first
                    // for every item.
                    switch (item.titleResId) {
                        case R.string.webview_open_browser:
                            WebTitleBarOperation.openInBrowser(LightAppActivity.this, webView.getUrl());
                            break;
                        case R.string.webview_refresh:
                            webView.reload();
                            break;
                    }
                }
            });
        }

        @Override
        public void showTitleBar() {

        }

        @Override
        public void hideTitleBar() {
            // On API 23+ the shell layout loses its top padding while the title bar is showing,
            // and gets status-bar-height padding when the bar is gone, so content does not slide
            // under the status bar.
            if (titleBar != null && titleBar.getVisibility() != View.GONE) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    View view = findViewById(R.id.layout_xtshell);
                    if (view != null && FrameLayout.class.isInstance(view)) {
                        view.setPadding(0, 0, 0, 0);
                    }
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    View view = findViewById(R.id.layout_xtshell);
                    if (view != null && FrameLayout.class.isInstance(view)) {
                        view.setPadding(0, WindowBarUtils.getStatusBarHeight(LightAppActivity.this), 0, 0);
                    }
                }
            }
        }

        @Override
        public void setTitleBarContainerVisibility(int visibility) {
            if (titleBarContainer != null) {
                titleBarContainer.setVisibility(visibility);
            }
        }
    };
    /**
     * Set from the page through the bridge's setTopTitleText; read by subclasses.
     */
    protected String shareContent = "";
    /**
     * Set by the bridge's setTitleBarVisible; onScreenShot reports only while it is true.
     */
    private boolean shareEnabled = false;

    /**
     * Requires a progress bar whose progress drawable is a LayerDrawable. The layer at index 2 is
     * replaced by a colour clipped horizontally from the left, so the filled width follows the
     * progress level.
     */
    protected void applyTitleBarStyle() {
        boolean lightTheme = getTitleBarColor() == BG1_COLOR || getTitleBarColor() == BG2_COLOR;
        titleBar.setTitleBgARGBColorAndStyle(getTitleBarColor(), lightTheme, true);
        LayerDrawable lp = (LayerDrawable) progressBar.getProgressDrawable();
        lp.setDrawableByLayerId(lp.getId(2), new ClipDrawable(new ColorDrawable(getProgressColor()), Gravity.LEFT, ClipDrawable.HORIZONTAL));
    }

    /**
     * 判断是否能回退
     */
    public boolean handleBack() {

        // Returns true when web history absorbed the back press, false after finishing the
        // activity. The page gets first refusal: goBack runs only if isBackHandled reports the
        // page did not handle it.
        boolean b = true;
        if (webView.canGoBack()) {
            webView.setBackPressed(true);
            if (!webView.isBackHandled()) {
                webView.goBack();
            }
        } else {
            com.galvonex.assistant.StatisticsTracker.getInstance().reportAppPositive();
            b = false;
            finish();
        }
        return b;
    }

    /**
     * Example: titleBgcolor "#FF0000" gives that red; a missing or unparsable value gives
     * BG1_COLOR, which makes applyTitleBarStyle pick the light style.
     */
    protected int getTitleBarColor() {
        int colorInt = BG1_COLOR;
        String colorSrt = getIntent().getStringExtra("titleBgcolor");
        try {
            if (!StringUtils2.isEmpty(colorSrt)) {
                colorInt = Color.parseColor(colorSrt);
            }
        } catch (Exception e) {
        }
        return colorInt;
    }

    /**
     * Bridge-facing host passed to initWebView. setCloseOnBack forwards to setAllowRotation, and
     * the other two setters only store values in shareEnabled and shareContent.
     */
    private AppHost bridgeCallback = new AppHost() {
        @Override
        public String getAppId() {
            return mAppId;
        }

        @Override
        public void setCloseOnBack(boolean close) {
            LightAppActivity.this.setAllowRotation(close);
        }

        @Override
        public void setTitleBarVisible(boolean visible) {
            LightAppActivity.this.shareEnabled = visible;
        }

        @Override
        public void setTopTitleText(String text) {
            LightAppActivity.this.shareContent = text;
        }
    };

    /**
     * Hosts of the page operations that reload the page, show its loading state and ask how much
     * room the title bar takes.
     */
    private Refreshable refreshHost = new Refreshable() {
        @Override
        public void refreshContent() {
            webView.reload();
        }
    };

    /**
     * ShowLoading and HideLoading only toggle the progress bar's visibility and leave its progress
     * value untouched.
     */
    private LoadingCallback loadingHost = new LoadingCallback() {
        @Override
        public void showLoading() {
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void hideLoading() {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }
    };

    private PaddingProvider paddingHost = new PaddingProvider() {
        @Override
        public int getPaddingTop() {
            // Returns 0 without a container; getHeight is also 0 until the container has been laid
            // out, so an early call reports no room.
            return titleBarContainer == null ? 0 : titleBarContainer.getHeight();
        }
    };

    /**
     * The page reports that it has finished loading: the progress bar and the refresh view go.
     */
    private ReadyListener readyHost = new ReadyListener() {
        @Override
        public void onLoadFinished() {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            if (refreshView != null) {
                refreshView.setVisibility(View.GONE);
            }
        }
    };

    /**
     * The page's top text (one line per entry) is offered in the share dialog; the page's share
     * way, when given, names the targets shown.
     */
    private TopTextShareCallback topTextShareHost = new TopTextShareCallback() {
        @Override
        public void shareTopText(TopTextShareData data) {
            // Nothing is shown once the activity is finishing, so the dialog never opens on a
            // closing window.
            if (data == null || isFinishing()) {
                return;
            }
            ShareInfo2 shareInfo = new ShareInfo2();
            shareInfo.shareType = ShareInfo2.SHARE_TYPE_TEXT;
            // Example: text ["a", "b"] → "a\nb"; null text gives an empty share.
            shareInfo.shareContent = data.text == null ? "" : TextUtils.join("\n", data.text);
            // An empty or null imageUrl falls back to defaultImageUrl.
            shareInfo.shareIconUrl = TextUtils.isEmpty(data.imageUrl) ? data.defaultImageUrl : data.imageUrl;
            ShareDialog shareDialog = new ShareDialog(LightAppActivity.this);
            if (!TextUtils.isEmpty(data.shareType)) {
                shareDialog.applyHiddenTargets(data.shareType);
            }
            shareDialog.showShareOptions(shareInfo);
        }
    };

    private NavBarController styleCallback = new NavBarController() {

        @Override
        public void setStyle(final int type) {
            // setStatusBarMode does nothing in this class; only an override in a subclass gives it
            // an effect.
            setStatusBarMode(true);
            applyTitleStyle(type);
        }
    };

    /**
     * Type 0 gives a transparent status bar and title background, fc6 text, the white close icon
     * and light buttons; every other value gives fc1 text on the common background, the dark close
     * icon and dark buttons. Content is drawn behind the status bar because fitsSystemWindows is
     * turned off and the title bar gets status-bar padding on API 23+.
     */
    protected void applyTitleStyle(int type) {
        final View layout = findViewById(R.id.titlebar_root_ll);
        rootView.setFitsSystemWindows(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            titleBar.setPadding(0, WindowBarUtils.getStatusBarHeight(this), 0, 0);
        }
        WindowBarUtils.setFullScreenBar(this);

        Drawable drawable = null;
        if (type == 0) {
            drawable = getResources().getDrawable(R.drawable.selector_nav_btn_close_white);
        } else {
            drawable = getResources().getDrawable(R.drawable.selector_nav_btn_close);
        }

        // setCompoundDrawables uses the drawable's own bounds, so they must be set first or the
        // icon is drawn with empty bounds.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        titleBar.getBtn_close().setCompoundDrawables(drawable, null, null, null);
        // Without titlebar_root_ll the close icon still changes but the colours and backgrounds
        // stay as they were.
        if (layout != null) {
            switch (type) {
                case 0:
                    WindowBarUtils.setStatusBarColorDark(this, R.color.transparent);
                    layout.setBackgroundResource(R.color.transparent);
                    titleBar.setTopTextColor(R.color.fc6);
                    titleBar.setRightBtnTextColor(R.color.fc6);
                    titleBar.setLeftBtnTextColor(R.color.fc6);
                    titleBar.setBtnStyleLight(true);
                    break;
                default:
                    WindowBarUtils.setFullScreenBar(this);
                    WindowBarUtils.setStatusBarColorDark(this, R.color.fc6);
                    titleBar.setTopTextColor(R.color.fc1);
                    titleBar.setRightBtnTextColor(R.color.fc1);
                    titleBar.setLeftBtnTextColor(R.color.fc1);
                    layout.setBackgroundResource(R.color.titlebar_common_background);
                    titleBar.setBtnStyleDark(true);
                    break;
            }
        }
    }

    /**
     * Holds one pending request; a second call before the result arrives replaces it, and it is
     * cleared once a result is delivered.
     */
    private PermissionCallback callback = null;

    @Override
    public void requestPermissions(int requestCode, @NonNull PermissionCallback callback, @NonNull String... permissions) {
        this.callback = callback;
        // When every permission is already held, the callback fires at once with all of them and
        // no system dialog appears.
        if (PermissionUtils.hasPermissions(this, permissions)) {
            List<String> grantedPermissions = new ArrayList<>();
            for (int i = 0; i < permissions.length; i++) {
                grantedPermissions.add(permissions[i]);
            }
            callback.onPermissionsGranted(requestCode, grantedPermissions);
        } else {
            PermissionUtils.requestPermissions(this, requestCode, permissions);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results are forwarded only while a callback is pending; the field is cleared either way.
        if (this.callback != null) {
            PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults, callback);
        }
        this.callback = null;
    }

    public void setPageListener(PageStateListener pageListener) {
        this.pageListener = pageListener;
    }

    /**
     * CAMERA and RECORD_AUDIO are requested first; on success the system video capture screen
     * starts with the caller's requestCode, and its result reaches the web view through
     * onActivityResult. A denial does nothing, and a launch failure is only printed.
     */
    public void recordVideo(final boolean frontCamera, final int requestCode) {
        PermissionManager.getInstance().requestPermissions2(this, requestCode, new PermissionManager.PermissionCallback() {
            @Override
            public void onSuccess() {
                try {
                    //调用拍摄视频的系统拍摄程序
                    Intent intent = new Intent("android.media.action.VIDEO_CAPTURE");
                    // 设置拍摄视频的压缩质量
                    intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    //设置是否使用前置摄像头
                    if (frontCamera) {
                        intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
                    }
                    //显示该拍摄程序
                    startActivityForResult(intent, requestCode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onDenied() {

            }
        }, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        applyTitleBarStyle();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            titleBar.setPadding(0, WindowBarUtils.getStatusBarHeight(this), 0, 0);
        }
    }

    public void setStatusBarMode(boolean lightStatusBar) {
    }

    /**
     * Both layout ids depend on whether the X5 core is used, so a subclass returns different
     * layouts per engine.
     */
    public abstract int getContentLayoutId(boolean x5);

    public abstract int getWebLayoutId(boolean x5);

    /**
     * 设置进度条进度
     */
    public void updateProgress(int progress) {
        // Example: 40 shows the bar at 40; 100 or any negative value hides it, so a finished load
        // clears the bar.
        progressBar.setVisibility(View.VISIBLE);
        if (progress >= 0 && progress < 100) {
            progressBar.setProgress(progress);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The base class is destroyed first, then the web view, then the full-screen state is
        // turned off.
        webView.onDestroy();
        if (resourceManager != null) {
            resourceManager.setFullScreen(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result, including the video capture started by recordVideo, so the page
        // can receive it.
        if (webView != null) {
            webView.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (resourceManager != null) {
            resourceManager.setFullScreen(false);
        }
    }

    public String getAppId() {
        return mAppId;
    }

    public void setTitleIfEmpty(String realAppName) {
        // The name is applied only when the title bar exists, the name is neither empty nor
        // "null", and either no app id is set or the bar's current title is empty.
        if ((TextUtils.isEmpty(mAppId) || (titleBar != null && TextUtils.isEmpty(titleBar.getTopTitle()))) && titleBar != null && realAppName != null && !"null".equalsIgnoreCase(realAppName) && !TextUtils.isEmpty(realAppName)) {
            titleBar.setTopTitle(realAppName);
        }
    }

    public void openInExternalBrowser() {
        try {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            // The ticket parameter is stripped before handing the URL to another app; any failure
            // to start a viewer shows a toast instead.
            intent.setData(Uri.parse(stripTicket(webView.getUrl())));
            startActivity(intent);
        } catch (Exception e) {
            ToastUtils.showShortToast(this, getString(R.string.toast_85));
        }
    }

    @Override
    public void onScreenShot(String content) {
        super.onScreenShot(content);
        // Reports only when the page has enabled sharing and the activity is a
        // NewsWebViewActivity; titleName is passed for both title arguments.
        if (shareEnabled && this instanceof NewsWebViewActivity) {
            NewsWebViewActivity activity = (NewsWebViewActivity) this;
            ScreenShotModel.getInstance().reportLightAppScreenshot(activity.getAppId(), activity.titleName, activity.titleName);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 捕捉回退按钮事件
        boolean flag = true;
        // Same rule as handleBack: with history, the page gets first refusal and the key is
        // consumed; otherwise a back key is reported and the base class decides, which normally
        // closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.setBackPressed(true);
            if (!webView.isBackHandled()) {
                webView.goBack();
            }
        } else {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                com.galvonex.assistant.StatisticsTracker.getInstance().reportAppPositive();
            }
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }
}
