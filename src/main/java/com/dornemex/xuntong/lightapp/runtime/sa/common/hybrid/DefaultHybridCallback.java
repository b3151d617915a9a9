/*
 * Drives a WebViewBridge from hybrid app loading events. Each HybridCallback method posts its work
 * to a main-thread handler, so loader threads may call it safely for the WebView. The load paths
 * end in loadUrlWithParams, which merges the fixed query string into the start URL and loads it.
 * On a setup error it still loads the item's start URL if that URL begins with http, and
 * onAvailable registers the item as a JS object before loading.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.melvenix.android.domain.AppPackageInfo;
import com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.app.AppItem;
import com.dornemex.xuntong.lightapp.runtime.sa.utils.LoadTimeUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.webview.WebViewBridge;
import com.galvonex.utils.Logger;

/**
 * 默认的轻应用本地获取回调
 */
public class DefaultHybridCallback implements HybridCallback {

    private Handler mUiHandler;
    private WebViewBridge webView;
    private String queryParams;

    public DefaultHybridCallback(@NonNull WebViewBridge webView, @NonNull String queryParams) {
        this.webView = webView;
        this.queryParams = queryParams;

        // Bound to the main looper, so every posted runnable touches the WebView on the UI thread,
        // whatever thread the loader calls back on.
        mUiHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onSetupError(int code, final String message, final AppItem appItem) {
        Logger.error("DefaultSetupFlow", "onSetupError " + message);
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                // A null item, which the network error paths in WebAppManager pass, loads nothing;
                // an item whose URL does not start with http also loads nothing.
                if (appItem != null && !TextUtils.isEmpty(appItem.getFirstLoadUrl())
                        && appItem.getFirstLoadUrl().startsWith("http")) {
                    loadUrlWithParams(appItem.getFirstLoadUrl());
                }
            }
        });
    }

    @Override
    public void onAvailable(final AppItem dataItem) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                // The item is registered on the bridge before the page load is started.
                webView.addJsObject(dataItem);
                String url = dataItem.getFirstLoadUrl();
                loadUrlWithParams(url);
                Logger.info("hybrid", "onAvailable dataItem = " + dataItem.getVersion());
            }
        });
    }

    @Override
    public void onSetupFromNet(final String url, final AppPackageInfo info) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                loadUrlWithParams(url);
                Logger.info("hybrid", "onSetupFromNet url:" + url);
            }
        });
    }

    /**
     * 拼接参数后加载 url
     */
    protected String loadUrlWithParams(String url) {
        if (!TextUtils.isEmpty(queryParams)) {
            // A queryParams value that is itself an http or https URL replaces the start URL
            // entirely.
            if (queryParams.startsWith("http")) {
                url = queryParams;
            } else {
                if (queryParams.startsWith("#") || queryParams.startsWith("/")
                        || queryParams.startsWith("?") || queryParams.startsWith("&")) {
                    if (!TextUtils.isEmpty(url) && (url.endsWith("#")
                            || url.endsWith("/") || url.endsWith("?") || url.endsWith("&"))) {
                        url += queryParams.substring(1);
                    } else {
                        url += queryParams;
                    }
                } else {
                    if (!TextUtils.isEmpty(url) && url.indexOf("?") > 0) {
                        url += "&" + queryParams;
                    } else {
                        url += "?" + queryParams;
                    }
                }
            }
        }
        // The load start time is stored for the activity just before loadUrl, so it marks the
        // moment the merged URL is handed over.
        LoadTimeUtils.saveLoadTime(webView.getActivity(), "" + System.currentTimeMillis());
        webView.loadUrl(url);
        return url;
    }

    @Override
    public void onInfo(String info) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }
}
