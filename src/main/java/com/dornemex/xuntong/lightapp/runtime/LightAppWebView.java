/*
 * Wraps an Android WebView for a light-app activity. initWebView finds the view, configures its
 * settings, and wires a LightAppWebViewClient (held in the inherited jsBridge) and an anonymous
 * LightAppWebViewChromeClient (held in chromeClient), which share one thread pool for
 * JavaScript-to-Java work. Most other methods cast webViewType to WebView or to the client type
 * and forward the call. A file chooser request parks its callback in fileCallback or filesCallback
 * until the activity returns a result through onReceiveValue. initWebView must run before the
 * forwarding methods, and onDestroy tears down the view, both clients and the pool.
 */
package com.dornemex.xuntong.lightapp.runtime;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.hqy.yzj.R;
import com.melvenix.android.prefs.TeamSettings;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.xuntong.lightapp.runtime.iinterface.ResultCallback;
import com.dornemex.xuntong.lightapp.runtime.iinterface.WebViewDelegate;
import com.dornemex.xuntong.lightapp.runtime.sa.common.JsBridgeManager;
import com.dornemex.xuntong.lightapp.runtime.sa.common.JsCallJavaDispatcher;
import com.dornemex.xuntong.lightapp.runtime.sa.webview.UserAgentProvider;
import com.dornemex.xuntong.lightapp.runtime.sa.webview.WebViewBridge;
import com.dornemex.xuntong.lightapp.runtime.sa.context.BackCallback;
import com.dornemex.xuntong.lightapp.runtime.sa.context.ErrorCallback;

import java.io.File;
import java.util.Set;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class LightAppWebView extends WebViewDelegate {
    /**
     * Pending result callback from the single-file openFileChooser path; it stays set until
     * onReceiveValue answers it and clears it.
     */
    public ValueCallback<Uri> fileCallback;
    /**
     * Pending result callback from onShowFileChooser, which takes a Uri array; hasValueCallback
     * reports true while this or fileCallback is set.
     */
    public ValueCallback<Uri[]> filesCallback;
    /**
     * Handed to the WebViewClient as a pending argument, and also fired by setBackPressed(true),
     * to turn off the wide viewport that initWebView enables.
     */
    private BackCallback viewPortResetter = new BackCallback() {

        @Override
        public void onBackPressed() {
            // Guards against a back press arriving before initWebView has assigned the view.
            if (webViewType != null) {
                ((WebView)webViewType).getSettings().setUseWideViewPort(false);
            }
        }
    };
    /**
     * 公用的线程池，用调度来自WebViewClient和WebChromeClient的线程，主要是JS相关的线程工作
     */
        private ThreadPoolExecutor webViewThreadPool = new ThreadPoolExecutor(1,
                Runtime.getRuntime().availableProcessors() * 2 + 1,
                60L, TimeUnit.SECONDS, new PriorityBlockingQueue<Runnable>(128),
                new ThreadFactory() {
                    // Numbers threads from zero, so they are named WebViewThreadPool#0, #1 and so
                    // on.
                    private final AtomicInteger threadCounter = new AtomicInteger();

                    @Override
                    public Thread newThread(@NonNull Runnable r) {
                        return new Thread(r,
                                "WebViewThreadPool#" + threadCounter.getAndIncrement());
                    }
                });

    /**
     * 注册到WebViewChromeClient中
     */
    private JsCallJavaDispatcher mJsCallJava;

    /**
     * The dispatcher gets the same pool that initWebView later gives the WebViewClient through
     * setExecutor, so both run their work on it.
     */
    public LightAppWebView(LightAppActivity activity) {
        super(activity);
        mJsCallJava = new JsCallJavaDispatcher(webViewThreadPool);
    }

    /**
     * Casts webViewType, so calling this before initWebView fails.
     */
    @Override
    public String getTitle2() {
        return ((WebView) webViewType).getTitle();
    }

    @Override
    public void setBackPressed(boolean pressed) {
        // Only true has an effect; false leaves the viewport setting unchanged.
        if (pressed) {
            viewPortResetter.onBackPressed();
        }
    }

    @Override
    public void bindJsBridge(ResultCallback callback) {
        ((LightAppWebViewClient) jsBridge).setPageListener(callback);
    }

    /**
     * Always returns true or throws. Any extra params are queued on the client after the chrome
     * client and viewPortResetter, in the order given.
     */
    @Override
    public boolean initWebView(int viewResId, LightAppActivity lightAppActivity, Object... params) {
        webViewType = (WebView) lightAppActivity.findViewById(viewResId);
        // A wrong resource id or a layout without that view stops setup here, before any client is
        // created.
        if (webViewType == null) {
            throw new IllegalArgumentException("webview can not inited, null....");
        }

        //android 4.4以后支持远程调试模式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // This is a static WebView switch, so it affects every WebView in the process, not
            // only this one.
            if (TeamSettings.isWebViewRemoteDebug()) {
                WebView.setWebContentsDebuggingEnabled(true);
            } else {
                WebView.setWebContentsDebuggingEnabled(false);
            }
        }
        jsBridge = new LightAppWebViewClient(lightAppActivity);

        ((WebView) webViewType).getSettings().setJavaScriptEnabled(true);

        ((WebView) webViewType).setWebViewClient((LightAppWebViewClient) jsBridge);
        ((WebView) webViewType).getSettings().setUserAgentString(UserAgentProvider.getUserAgent() + ((WebView) webViewType).getSettings().getUserAgentString());

        ((WebView) webViewType).getSettings().setSupportZoom(true);
        ((WebView) webViewType).getSettings().setBuiltInZoomControls(true);
        ((WebView) webViewType).getSettings().setUseWideViewPort(true);
        ((WebView) webViewType).getSettings().setSavePassword(false);
        ((WebView) webViewType).setBackgroundColor(activity.getResources().getColor(R.color.bg1));
        ((WebView) webViewType).getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        // On API 11 and above, hides the on-screen zoom buttons while pinch zoom stays on. It also
        // removes JavaScript interfaces that some platform versions inject, so page script cannot
        // reach them by those names.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            ((WebView) webViewType).getSettings().setDisplayZoomControls(false);
            ((WebView) webViewType).removeJavascriptInterface("accessibility");
            ((WebView) webViewType).removeJavascriptInterface("accessibilityTraversal");
            ((WebView) webViewType).removeJavascriptInterface("searchBoxJavaBridge_");
        }

        //禁用file协议
        ((WebView) webViewType).getSettings().setAllowFileAccess(false);
        // These two settings exist from API 16. They stop file URLs from reading other files or
        // other origins.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ((WebView) webViewType).getSettings().setAllowFileAccessFromFileURLs(false);
            ((WebView) webViewType).getSettings().setAllowUniversalAccessFromFileURLs(false);
        }

        // Applies from API 17. The catch lets setup go on if the runtime lacks the method.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            try {
                ((WebView) webViewType).getSettings().setMediaPlaybackRequiresUserGesture(true);
            } catch (NoSuchMethodError e) {
                // 设置不可用时忽略
            }
        }
        // From API 21, compatibility mode allows some insecure subresources on HTTPS pages instead
        // of blocking them all.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ((WebView) webViewType).getSettings().setMixedContentMode(
                        WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        WebSettings ws = ((WebView) webViewType).getSettings();
        // Sizes are in points. Page text cannot render below 8, and unstyled text defaults to 16.
        ws.setMinimumFontSize(8);
        ws.setMinimumLogicalFontSize(8);
        ws.setDefaultFontSize(16);
        ws.setDefaultFixedFontSize(13);

        // Together with the wide viewport, pages first load zoomed out to fit their content width.
        ws.setLoadWithOverviewMode(true);

        ws.setDomStorageEnabled(true);
        // 1024 * 1024 * 10 = 10,485,760 bytes.
        ws.setAppCacheMaxSize(1024 * 1024 * 10);
        // getDir creates the private app directory "lightapp" if it is absent, and every cache and
        // database path below is rooted there.
        final String appCachePath = activity.getApplicationContext().getDir("lightapp",
                Context.MODE_PRIVATE).getPath();
        // Gives each user and enterprise pair its own cache folder. For example, openId "u1" with
        // an empty open_eid gives <lightapp>/u1/defaultEid.
        ws.setAppCachePath(appCachePath + File.separator
                + (TextUtils.isEmpty(CurrentUser.get().openId) ? "defaultOpenId"
                : CurrentUser.get().openId) + File.separator
                + (TextUtils.isEmpty(CurrentUser.get().open_eid) ? "defaultEid"
                : CurrentUser.get().open_eid));
        ws.setAppCacheEnabled(true);
        //webdatabase
        ws.setDatabaseEnabled(true);
        // Built like the cache path but under a "database" subfolder. Here it is used only as the
        // geolocation database location.
        final String dbPath = appCachePath + File.separator + "database" + File.separator
                + (TextUtils.isEmpty(CurrentUser.get().openId) ? "defaultOpenId"
                : CurrentUser.get().openId) + File.separator
                + (TextUtils.isEmpty(CurrentUser.get().open_eid) ? "defaultEid"
                : CurrentUser.get().open_eid);
        //webview启动定位权限
        ws.setGeolocationEnabled(true);
        ws.setGeolocationDatabasePath(dbPath);
        ((WebView) webViewType).setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                        String mimetype, long contentLength) {
                // Downloads are not saved in-app. The URL is handed to any app that can view it,
                // and a parse or launch failure is only printed.
                try {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    activity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Subclasses the chrome client inline so alerts, progress and file chooser calls can reach
        // this wrapper and the activity.
        chromeClient = new LightAppWebViewChromeClient(lightAppActivity) {
            @Override public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                boolean handled = true;
                // If the activity is finishing, the alert is cancelled and reported as handled, so
                // no dialog is attached to a closing window.
                if (LightAppWebView.this.activity != null && LightAppWebView.this.activity.isFinishing()) {
                    result.cancel();
                }
                else {
                    handled = super.onJsAlert(view, url, message, result);
                }

                return handled;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Forwards the 0–100 load progress to the activity's progress display.
                lightAppActivity.updateProgress(newProgress);
            }

            @Override
            @TargetApi(21)
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Answers any chooser still waiting with null before replacing it, so the earlier
                // request does not stay pending.
                if (filesCallback != null) {
                    filesCallback.onReceiveValue(null);
                }
                filesCallback = filePathCallback;
                if (fileChooserParams.getAcceptTypes() != null && fileChooserParams.getAcceptTypes().length>0) {
                    String acceptType = fileChooserParams.getAcceptTypes()[0] == null ? "" : fileChooserParams.getAcceptTypes()[0];
                    if (acceptType.equals("file/*")) {
                        lightAppActivity.initData();
                    }else if (acceptType.startsWith("video/")) {
                        lightAppActivity.recordVideo(acceptType.startsWith("video/*"), 28);
                    }else {
                        lightAppActivity.initViews();
                    }
                }else {
                    lightAppActivity.initViews();
                }
                // Returning true tells WebView that filesCallback will be answered later, through
                // onReceiveValue.
                return true;
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> valueCallback) {
                // The older one- and two-argument overloads both funnel into the three-argument
                // form.
                this.openFileChooser(valueCallback, "", null);
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
                this.openFileChooser(valueCallback, acceptType, null);
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {

                fileCallback = valueCallback;
                // A null accept type is treated as empty, which falls through to initViews. The
                // capture argument is not read.
                acceptType = acceptType == null ? "" : acceptType;
                if (acceptType.equals("file/*")) {
                    lightAppActivity.initData();
                }else if (acceptType.startsWith("video/")) {
                    lightAppActivity.recordVideo(acceptType.startsWith("video/*"), 28);
                }else {
                    lightAppActivity.initViews();
                }
            }
        };
        //设置WebView的行为
        ((WebView) webViewType).setWebChromeClient((LightAppWebViewChromeClient) chromeClient);
        // Only a WebViewBridge view supplies a callback map, so the chrome client gets one only in
        // that case.
        if (webViewType instanceof WebViewBridge) {
            WebViewBridge webView = (WebViewBridge) webViewType;
            ((LightAppWebViewChromeClient) chromeClient).setCallbackMap(webView.getCallbacks());
        }
        ((LightAppWebViewChromeClient) chromeClient).setJsCallJava(mJsCallJava);
        //注册JS to Java的方法
        Set<String> methodNames = JsBridgeManager.getInstance().getOperationMap().keySet();
        // Every operation name known to JsBridgeManager is registered with the dispatcher, so page
        // script can invoke any of them by name.
        for (String methodName : methodNames) {
            mJsCallJava.registerOperation(methodName);
        }

        // 设置jsBridge的行为
        ((LightAppWebViewClient) jsBridge).addPendingArg(chromeClient);
        ((LightAppWebViewClient) jsBridge).addPendingArg(viewPortResetter);
        // A null or empty varargs array adds nothing beyond the two fixed arguments.
        if (params != null && params.length > 0) {
            for (Object param : params) {
                ((LightAppWebViewClient) jsBridge).addPendingArg(param);
            }
        }
        ((LightAppWebViewChromeClient) chromeClient).setLightAppWebViewClient((LightAppWebViewClient) jsBridge);
        ((LightAppWebViewClient) jsBridge).setExecutor(webViewThreadPool);
        return true;
    }

    @Override
    public boolean exitFullScreen() {
        // When a custom full-screen video view is showing, it is closed and true tells the caller
        // the exit was consumed.
        if (chromeClient != null && ((LightAppWebViewChromeClient) chromeClient).getVideoView() != null) {
            ((LightAppWebViewChromeClient) chromeClient).onHideCustomView();
            return true;
        }
        return false;
    }

    @Override
    public Object getWebViewObject() {
        // Returns the same object as getWebView, typed as Object for the delegate contract.
        return getWebView();
    }

    /**
     * Passes an event result to the WebViewClient, which sends it back to page script,
     * synchronously or not as isSync says.
     */
    @Override
    public void dispatchEvent(LightAppEventData data, LightAppEventArgs args, boolean isSync) {
        ((LightAppWebViewClient) jsBridge).sendCallbackResult(data, args, isSync);
    }

    @Override
    public void dispatchAction(ErrorCallback errorCallback) {
        ((LightAppWebViewClient) jsBridge).setErrorListener(errorCallback);
    }

    @Override
    public void dispatchResult(ActivityJSBridge bridge) {
        ((LightAppWebViewClient) jsBridge).setActivityBridge(bridge);
    }

    @Override
    public boolean canGoBack() {
        return ((WebView) webViewType).canGoBack();
    }

    @Override
    public boolean canGoForward() {
        return ((WebView) webViewType).canGoForward();
    }

    @Override
    public void setRefreshEnabled(boolean enabled) {
        // Before initWebView there is no client, so this call then does nothing.
        if (jsBridge != null) {
            ((LightAppWebViewClient) jsBridge).setFinishPending(true);
        }
    }

    @Override
    public String getUrl() {
        return ((WebView) webViewType).getUrl();
    }


    public WebView getWebView() {
        return (WebView) webViewType;
    }

    @Override
    public void goBack() {
        ((WebView) webViewType).goBack();
    }

    @Override
    public void goForward() {
        ((WebView) webViewType).goForward();
    }

    @Override
    public boolean hasValueCallback() {
        // True while a chooser result is still owed to either callback.
        return fileCallback != null || filesCallback!=null;
    }

    @Override
    public void handleIntent(Context context, Intent intent) {
        // Skipped before initWebView, because the client does not exist yet.
        if (jsBridge != null) {
            ((LightAppWebViewClient) jsBridge).onNewIntent(context, intent);
        }
    }

    @Override
    public void loadUrl(String url) {
        ((WebView) webViewType).loadUrl(url);
    }

    @Override
    public void onDestroy() {
        // Loading stops and the view is detached from its parent before it is destroyed. Any
        // exception is printed, so the pool shutdown below still runs.
        try{
            ((WebView)webViewType).stopLoading();
            ViewGroup wv = (ViewGroup) ((WebView) webViewType).getParent();
            if(wv!=null)wv.removeView(((WebView)webViewType));
            ((WebView)webViewType).clearHistory();
            ((WebView)webViewType).destroy();

            ((LightAppWebViewClient) jsBridge).onDestroy();
            ((LightAppWebViewChromeClient) chromeClient).onDestroy();
        }catch (Exception e){
            e.printStackTrace();
        }
        // shutdown lets queued tasks finish but rejects any new ones.
        webViewThreadPool.shutdown();
    }

    @Override
    public void onReceiveValue(Uri uri, Uri[] uris) {
        // Each pending callback gets its matching argument once and is then cleared. If only
        // filesCallback is waiting, uri is ignored, and the reverse also holds.
        if (fileCallback != null) {
            fileCallback.onReceiveValue(uri);
            fileCallback = null;
        }
        if (filesCallback != null) {
            filesCallback.onReceiveValue(uris);
            filesCallback = null;
        }
    }

    @Override
    public void reload() {
        // Reload is skipped if the view has not been set yet.
        if (webViewType != null) {
            ((WebView) webViewType).reload();
        }
    }

     @Override
    public void setOnLongClickListener(View.OnLongClickListener v) {
        ((WebView) webViewType).setOnLongClickListener(v);
    }

    @Override
    public void setOnTouchListener(View.OnTouchListener v) {
        ((WebView) webViewType).setOnTouchListener(v);
    }
}
