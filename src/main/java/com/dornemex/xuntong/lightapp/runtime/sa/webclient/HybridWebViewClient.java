/*
 * Runs the page lifecycle of an Android WebView for a light app: it serves requests from local
 * sources, routes script calls to the JsCallJavaDispatcher, and passes page events and errors to
 * the listeners found among the constructor arguments. Request interception tries, in order,
 * OfflineManager, AssetResourceManager's public resources, this app's unzipped directory or zip
 * file (with a route-rule retry), and the image cache when TeamSettings enables it.
 * initHybridConfig must run before hybrid requests can be served, because it opens the zip and
 * fills in the base server path and routes from the saved asset config. URL overriding first
 * diverts local-resource URLs and script calls, then keeps http links in the same view and gives
 * other schemes to the system. ActivityResultModel and IntentModel are handed to the dispatcher
 * with every call; onActivityResult forwards results to the former, dispatchIntent forwards
 * intents to the latter, and onDestroy clears both.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.webclient;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dornemex.xuntong.lightapp.runtime.OfflineManager;
import com.dornemex.xuntong.lightapp.runtime.AssetResourceManager;
import com.dornemex.xuntong.lightapp.runtime.sa.context.ActivityResultListener;
import com.dornemex.xuntong.lightapp.runtime.sa.context.ErrorCallback;
import com.dornemex.xuntong.lightapp.runtime.sa.context.WebEventCallback;
import com.dornemex.xuntong.lightapp.runtime.sa.common.JsCallJavaDispatcher;
import com.dornemex.xuntong.lightapp.runtime.sa.common.BridgeScriptInjector;
import com.dornemex.xuntong.lightapp.runtime.sa.common.JsInjectionCallback;
import com.dornemex.xuntong.lightapp.runtime.sa.common.intercept.ResourceInterceptor;
import com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.WebAppManager;
import com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.app.AppItem;
import com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.entity.AssetConfigEntity;
import com.dornemex.xuntong.lightapp.runtime.sa.bluetooth.ActivityResultModel;
import com.dornemex.xuntong.lightapp.runtime.sa.bluetooth.IntentModel;
import com.dornemex.xuntong.lightapp.runtime.sa.utils.AppPathUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.utils.ConfigUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.utils.MimeTypeUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.webview.WebViewBridge;
import com.melvenix.android.prefs.TeamSettings;
import com.galvonex.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.io.ZipInputStream;
import net.lingala.zip4j.model.FileHeader;

/**
 * WebViewClient that serves a light app's files locally, forwards script calls, and reports page
 * state and main-frame load errors.
 */
@TargetApi(9)
public class HybridWebViewClient extends WebViewClient implements ActivityResultListener {

    /**
     * Open only after initHybridConfig has found a zip path and opened it without error; otherwise
     * null, and zip lookups return no response.
     */
    private ZipFile zipFile;

    private AppItem hybridConfig;

    /**
     * Passed to the dispatcher on each script call and fed by onActivityResult.
     */
    ActivityResultModel activityResultModel = new ActivityResultModel();

    private JsCallJavaDispatcher mJsCallJava;

    /**
     * The constructor arguments, kept so they can be passed through to the dispatcher on every
     * handleJsCall.
     */
    private Object[] mArgs;

    /**
     * Passed to the dispatcher on each script call; dispatchIntent forwards intents to it.
     */
    IntentModel intentModel = new IntentModel();

    /**
     * 页面生命周期
     */
    private WebEventCallback pageListener;
    /**
     * 页面加载状态监听，比如加载错误的情况
     */
    private ErrorCallback errorListener;

    /**
     * Matched with find() against an error or status code written as text: "503" matches (a 5
     * followed by two digits), while "-2" does not.
     */
    private Pattern mPattern = Pattern.compile("^[4,5]{1}[0-9]{2}");
    protected Activity mActivity;


    /**
     * Scans the varargs for listeners. One object may fill both roles, and when several arguments
     * match the same type, the last one is kept.
     */
    public HybridWebViewClient(Activity callerActivity, Object... args) {
        mActivity = callerActivity;
        mArgs = args;
        for (Object arg : mArgs) {
            if (arg instanceof ErrorCallback) {
                errorListener = (ErrorCallback) arg;
            }
            if (arg instanceof WebEventCallback) {
                this.pageListener = (WebEventCallback) arg;
            }
        }
    }

    /**
     * 是否可以本地响应请求
     *
     * @return
     */
    public boolean canHandleLocally() {
        // Always false for this class.
        return false;
    }


    /**
     * 传递解析到的轻应用Config,轻应用对应的zip资源
     * 注意转换路由的正则
     *
     * @param hybridConfig
     */
    public void initHybridConfig(AppItem hybridConfig) {
        // The config is stored even when it is null or has no zip path; only the loading below
        // depends on a zip path being present.
        this.hybridConfig = hybridConfig;
        if (this.hybridConfig != null && !TextUtils.isEmpty(this.hybridConfig.getZipPath())) {

            try {
                // A zip that fails to open is only logged; zipFile then stays as it was, and the
                // asset config is still read.
                zipFile = new ZipFile(this.hybridConfig.getZipPath());
            } catch (ZipException e) {
                e.printStackTrace();
            }
            String connectBasePath = AppPathUtils.getHybridDownloadDir();
            // The asset-config key joins the environment, app id, version and channel with
            // underscores, and the file is read from the hybrid download directory.
            String helperFileKey = WebAppManager.getInstance().getEnv().toString() + "_" + this.hybridConfig.getAppId() + "_" + this.hybridConfig.getVersion() + "_" + this.hybridConfig.getChannel();
            AssetConfigEntity assetConfigEntity = AppPathUtils.readAssetConfig(connectBasePath + helperFileKey);
            // Without a saved asset config, the base server path, first URL and routes already in
            // the AppItem are left unchanged.
            if (assetConfigEntity != null) {
                this.hybridConfig.setBaseServerPath(assetConfigEntity.getInterceptPath());
                this.hybridConfig.setFirstLoadUrl(assetConfigEntity.getAppIndex());
                // Routes are stored as JSON with nulls kept, so getRouterList can later rebuild
                // them into pattern and replacement pairs.
                if (assetConfigEntity.getRouters() != null) {
                    //转换为正则匹配规则对
                    this.hybridConfig.setRouters(ConfigUtils.getSerializeNullsGson().toJson(assetConfigEntity.getRouters()));
                } else {
                    this.hybridConfig.setRouters(null);
                }
            }
        }
    }

    /**
     * 处理JsCall
     *
     * @param view
     * @param rawUrl 其实可能是一个非url类似(xuntong://XToff?data={},data格式为Json)的js调用
     * @return
     */
    public boolean handleJsCall(WebView view, String rawUrl) {
        // Returns the dispatcher's verdict on whether it handled the URL, or false when no
        // dispatcher is set.
        if (mJsCallJava != null) {
            return mJsCallJava.handleTbsWebViewUrl(mActivity, view, rawUrl, activityResultModel, intentModel, mArgs);
        }
        return false;
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        super.doUpdateVisitedHistory(view, url, isReload);
        if (pageListener != null) {
            pageListener.onUrlLoaded(url, isReload);
        }
    }


    public void dispatchIntent(Context fromContext, Intent intent) {
        if (intentModel != null) {
            intentModel.dispatch(fromContext, intent);
        }
    }

    /**
     * 将轻应用的请求映射到本地目录或zip中的资源
     *
     * @param url
     * @return
     */
    public WebResourceResponse handleHybridRequest(String url) {
        // Returns null whenever the URL is empty, no config is set, the URL lies outside the base
        // server path, or no file or entry is found; the caller then falls back to other sources.
        WebResourceResponse webResourceResponse = null;
        if (!TextUtils.isEmpty(url)) {
            if (url.indexOf("?") != -1) {
                url = url.substring(0, url.indexOf("?"));
            }

            if (url.indexOf("#") != -1) {
                url = url.substring(0, url.indexOf("#"));
            }
            if (this.hybridConfig != null) {
                String serverBasePath = hybridConfig.getBaseServerPath();
                Logger.info("WebViewClient", "handleHybridRequest serverBasePath:" + serverBasePath);

                if (!TextUtils.isEmpty(serverBasePath) && !TextUtils.isEmpty(url) && url.startsWith(serverBasePath)) {
                    //截取之后的请求地址
                    String subUrl = url.substring(serverBasePath.length());
                    // An unzipped app is served from its app directory; otherwise entries are read
                    // directly from the zip.
                    if (hybridConfig.isUnZip()) {
                        Logger.info("WebViewClient", "handleHybridRequest isUnZip true url:" + url);
                        String appLocalAssetDir = hybridConfig.getAppDir();
                        webResourceResponse = readFileResponse(appLocalAssetDir, subUrl);
                        if (webResourceResponse == null) {
                            // The route rules are tried only after a direct lookup fails, so a
                            // real file always wins over a rewrite.
                            String requestPath = applyRouteRules(hybridConfig.getRouterList(), subUrl);
                            webResourceResponse = readFileResponse(appLocalAssetDir, requestPath);
                        }
                    } else {
                        Logger.info("WebViewClient", "handleHybridRequest isUnZip false url:" + url);
                        // The MIME type comes from the full URL here, but from the rewritten path
                        // on the retry below.
                        webResourceResponse = readZipResponse(subUrl, MimeTypeUtils.getMimeType(url));
                        if (webResourceResponse == null) {
                            String requestPath = applyRouteRules(hybridConfig.getRouterList(), subUrl);
                            webResourceResponse = readZipResponse(requestPath, MimeTypeUtils.getMimeType(requestPath));
                        }
                    }
                }
            }
        }
        return webResourceResponse;
    }

    /**
     * Rewrites a path with the first rule whose regex finds a match, using Matcher.replaceFirst,
     * so a replacement may refer to groups such as $1. Patterns are compiled on every call. If no
     * rule matches, the path comes back unchanged.
     */
    private String applyRouteRules(@NonNull List<Pair<String, String>> routers, @NonNull String url) {
        //从前到后进行过滤匹配，匹配一个就返回结果，不能进行多个叠加过滤
        for (Pair<String, String> r : routers) {
            // For example, the rule ("^/detail/.*", "/index.html") turns "/detail/7" into
            // "/index.html".
            Pattern p = Pattern.compile(r.first);
            Matcher m = p.matcher(url);
            if (m.find()) {
                m.reset();
                url = m.replaceFirst(r.second);
                break;
            }
        }
        return url;
    }


    /**
     * 处理缓存文件读取
     *
     * @param basePath
     * @param url
     * @return
     */
    private WebResourceResponse readFileResponse(String basePath, String url) {
        // Joins base and path by plain concatenation, so the path must begin with a separator when
        // the base does not end with one.
        WebResourceResponse webResourceResponse = null;
        String realFilePath = basePath + url;
        File file = new File(realFilePath);
        if (file.exists()) {
            try {
                // The file is served only if its canonical path stays inside the base directory; a
                // path such as "/../other.txt" that leaves the directory returns null.
                if (isInsideDir(String.valueOf(basePath), file)) {
                    // The stream is handed to the response and not closed here.
                    FileInputStream inputStream = new FileInputStream(file);
                    webResourceResponse = new WebResourceResponse(MimeTypeUtils.getMimeType(realFilePath), "utf-8", inputStream);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return webResourceResponse;
    }

    /**
     * Compares canonical paths, with ".." and symbolic links resolved.
     */
    private static boolean isInsideDir(String basePath, File file) throws IOException {
        String base = new File(basePath).getCanonicalPath();
        String target = file.getCanonicalPath();
        // The separator is added so that a sibling directory sharing the prefix does not pass:
        // with base "/data/app", the path "/data/app2/x" is rejected, while "/data/app/x" is
        // accepted.
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.equals(base) || target.startsWith(prefix);
    }


    /**
     * 从压缩文件中读取文件
     *
     * @param url
     * @param mime
     * @return
     */
    private WebResourceResponse readZipResponse(String url, String mime) {
        // Returns null when no zip is open, when the entry is missing, or when the zip library
        // throws.
        WebResourceResponse webResourceResponse = null;
        if (zipFile != null) {
            try {
                // The entry name is the path exactly as given, with no normalisation applied.
                FileHeader fileHeader = zipFile.getFileHeader(url);
                if (fileHeader != null) {
                    ZipInputStream inputStream = zipFile.getInputStream(fileHeader);
                    webResourceResponse = new WebResourceResponse(mime, "utf-8", inputStream);
                    Logger.info("WebViewClient", "getResourceFromZip  " + url + "  " + webResourceResponse);
                }
            } catch (ZipException e) {
                e.printStackTrace();
            }
        }
        return webResourceResponse;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        activityResultModel.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Clears both models so that pending results and intents are dropped when the page goes away.
     */
    public void onDestroy() {
        if (activityResultModel != null) {
            activityResultModel.clear();
        }
        if (intentModel != null) {
            intentModel.clear();
        }
    }

    /**
     * Every resource URL is offered to the dispatcher, which lets script calls made through
     * resource loads reach it; the result is ignored, so loading continues.
     */
    @Override
    public void onLoadResource(WebView webView, String s) {
        super.onLoadResource(webView, s);
        handleJsCall(webView, s);
        Logger.info("WebViewClient", "onLoadResource url:" + s);
        Logger.info("fellow","fellow  onLoadResource url:"+s);
    }

    /**
     * The bridge script is injected on every finished page of a WebViewBridge, after the page
     * listener has been told.
     */
    @Override
    public void onPageFinished(WebView webView, String s) {
        super.onPageFinished(webView, s);
        Logger.info("WebViewClient", "onPageFinished url:" + s);
        if (pageListener != null) {
            pageListener.onPageFinished(s);
        }
        if (webView instanceof WebViewBridge) {
            // 注入js文件
            BridgeScriptInjector.injectBridgeScript((WebViewBridge) webView,
                    JsInjectionCallback.FILE);
        }
    }

    @Override
    public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
        super.onPageStarted(webView, s, bitmap);
        Logger.info("WebViewClient", "onPageStarted url:" + s);
        if (pageListener != null) {
            pageListener.onPageStarted(s);
        }
    }


    /**
     * Legacy error callback. Only failures of the URL currently shown, with code -8 or -2, reach
     * errorListener; other codes are only logged.
     */
    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        super.onReceivedError(webView, errorCode, description, failingUrl);
        Logger.info("WebViewClient", "onReceivedError errorCode:" + errorCode + "  failingUrl:" + failingUrl);
        Logger.info("fellow","fellow  onReceivedError errorCode:" + errorCode + "  failingUrl:" + failingUrl);
        // 错误页处理,只处理主项目的错误
        if (errorListener != null && webView.getUrl() != null && webView.getUrl().equals(failingUrl)) {
            // -8 and -2 are the only codes passed to the error listener.
            if (errorCode == -8 || errorCode==-2){
                errorListener.onError(errorCode, failingUrl);
            }
        }

        Matcher matcher = mPattern.matcher("" + errorCode);
        if (matcher.find()) {
            // TODO: 跳转至 5xx error page

        }

    }


    /**
     * Newer error callback that applies the same -8/-2 filter, but decides "main page" with
     * isForMainFrame instead of comparing URLs.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Logger.info("WebViewClient", "onReceivedError errorCode:" + (error != null ? error.getErrorCode() : "") + "  failingUrl:" + (request != null && request.getUrl() != null ? request.getUrl().toString() : ""));
            Logger.info("fellow","fellow  onReceivedError errorCode:" + (error != null ? error.getErrorCode() : "") + "  failingUrl:" + (request != null && request.getUrl() != null ? request.getUrl().toString() : ""));
            // 错误页处理,只处理主项目的错误
            if (errorListener != null && request != null && error != null && (request.isForMainFrame()
                    && (error.getErrorCode() == -8 || error.getErrorCode()==-2))) {
                // The URL comes from the request itself rather than from the view.
                int errcode = error.getErrorCode();
                String url = request.getUrl().toString();
                errorListener.onError(errcode, url);
            }
        }
    }


    /**
     * HTTP error statuses are only logged; nothing is passed to the listeners.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Logger.info("WebViewClient", "fellow  onReceivedHttpError errorResponse.getStatusCode():" +
                    (errorResponse != null ? errorResponse.getStatusCode() : "")
                    + "  request.getUrl():" + (request != null && request.getUrl() != null ? request.getUrl().toString() : ""));
            Logger.info("fellow","fellow  onReceivedHttpError errorResponse.getStatusCode():" +
                    (errorResponse != null ? errorResponse.getStatusCode() : "")
                    + "  request.getUrl():" + (request != null && request.getUrl() != null ? request.getUrl().toString() : ""));
            if (errorResponse != null) {
                Matcher matcher = mPattern.matcher("" + errorResponse.getStatusCode());
                if (matcher.find()) {
                    // TODO: 跳转至 5xx error page
                }
            }
        }
    }

    /**
     * A certificate failure stops the load whenever a handler is present; the superclass is called
     * only when the handler is null.
     */
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

        if (handler != null) {
            handler.cancel();  // 证书校验失败时不继续加载
        } else {
            super.onReceivedSslError(view, handler, error);
        }

    }

    public void setJsCallJava(JsCallJavaDispatcher jsCallJave) {
        mJsCallJava = jsCallJave;
    }

    /**
     * Tries the local sources first, then the image cache if it is enabled, and otherwise leaves
     * the request to the network.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        WebResourceResponse webResourceResponse = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String url = request.getUrl().toString();
            webResourceResponse = resolveResponse(url);
            if (webResourceResponse != null) {
                return webResourceResponse;
            }
            //查询是否已缓存图片
            if (TeamSettings.isWebViewImageCache()) {
                // The image cache is consulted only when TeamSettings enables it, and only after
                // every local source has missed.
                webResourceResponse = ResourceInterceptor.getInstance().interceptAndroidRequest(request);
                if (webResourceResponse != null) {
                    return webResourceResponse;
                }
            }
        }
        return super.shouldInterceptRequest(view, request);
    }

    /**
     * Older URL-only form, with the same lookup order as the request-based form.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
        WebResourceResponse webResourceResponse = resolveResponse(url);
        if (webResourceResponse != null){
            return webResourceResponse;
        } else {
            if (TeamSettings.isWebViewImageCache()) {
                //查询是否已缓存图片
                webResourceResponse = ResourceInterceptor.getInstance().interceptAndroidUrl(url);
                if (webResourceResponse != null) {
                    return webResourceResponse;
                }
            }
        }
        return super.shouldInterceptRequest(webView, url);
    }

    /**
     * Returns the first non-null response from: offline resources (tried only for URLs that
     * OfflineManager recognises), public assets, and then this app's hybrid files.
     */
    private WebResourceResponse resolveResponse(String url) {
        WebResourceResponse webResourceResponse = null;
        if (OfflineManager.getInstance().isLocalResourceUrl(url)) {
            webResourceResponse = OfflineManager.getInstance().loadLocalResource(url);
        }
        if (webResourceResponse == null) {
            webResourceResponse = AssetResourceManager.getInstance().loadPublicResource(url);
            if (webResourceResponse == null) {
                webResourceResponse = handleHybridRequest(url);
                if (webResourceResponse == null) {
                    webResourceResponse = null;
                }
            }
        }

        return webResourceResponse;
    }

    /**
     * Stops navigation for local-resource URLs; other URLs go to the superclass.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Returning true cancels navigation to URLs that OfflineManager serves locally.
            if (OfflineManager.getInstance().isLocalResourceUrl(request.getUrl().toString())) {
                return true;
            }
        }
        return super.shouldOverrideUrlLoading(view, request);

    }

    /**
     * Decides in order: local-resource URLs are stopped, script calls are handled, http and https
     * links load in this view, content: and file: URLs get default handling, and any other scheme
     * goes to the system as a view intent.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Logger.info("WebViewClient", "shouldOverrideUrlLoading url:" + url);
        Logger.info("fellow","fellow  shouldOverrideUrlLoading url:"+url);
        // Local-resource URLs never navigate; this check runs before the script-call check.
        if (OfflineManager.getInstance().isLocalResourceUrl(url)){
            return true;
        }

        // 判断是否是js本地方法调用
        boolean jsCallResult = handleJsCall(view, url);
        // A URL the dispatcher handled is consumed, so the page does not navigate to it.
        if (jsCallResult) {
            return true;
        }

        // The prefix test also covers https, and loading through view.loadUrl keeps the link
        // inside this WebView.
        if (url.startsWith("http")) {
            view.loadUrl(url);
            return true;
        } else if (url.startsWith("content:") || url.startsWith("file:")) {
            return super.shouldOverrideUrlLoading(view, url);
        } else {
            // Other schemes, for example "tel:123", are opened with ACTION_VIEW.
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                view.getContext().startActivity(intent);
            } catch (Exception e) {
                Log.e("WebViewClient", e.getMessage());
            }
            // True is returned even when starting the activity fails, so the WebView never tries
            // to load such a URL itself.
            return true;
        }

    }


}
