/*
 * Serves a hybrid app's pages and files to the X5 WebView from local copies, and routes page
 * events, URL changes and JS-bridge calls to callbacks. The WebView's intercept hooks all use
 * resolveResponse, which tries the offline manager, then the public asset manager, then the app
 * package set by initConfig (an unpacked directory or an unopened zip). Routing rules from the
 * saved asset config rewrite paths that do not load as they are. The constructor picks
 * ErrorCallback and WebEventCallback out of its arguments, and setJsCallJava must be called before
 * URLs can reach the JS dispatcher.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.webclient;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.melvenix.android.prefs.TeamSettings;
import com.dornemex.xuntong.lightapp.runtime.AssetResourceManager;
import com.dornemex.xuntong.lightapp.runtime.OfflineManager;
import com.dornemex.xuntong.lightapp.runtime.sa.common.BridgeScriptInjector;
import com.dornemex.xuntong.lightapp.runtime.sa.common.JsCallJavaDispatcher;
import com.dornemex.xuntong.lightapp.runtime.sa.common.JsInjectionCallback;
import com.dornemex.xuntong.lightapp.runtime.sa.common.intercept.ResourceInterceptor;
import com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.WebAppManager;
import com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.app.AppItem;
import com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.entity.AssetConfigEntity;
import com.dornemex.xuntong.lightapp.runtime.sa.context.ActivityResultListener;
import com.dornemex.xuntong.lightapp.runtime.sa.context.ErrorCallback;
import com.dornemex.xuntong.lightapp.runtime.sa.context.WebEventCallback;
import com.dornemex.xuntong.lightapp.runtime.sa.bluetooth.ActivityResultModel;
import com.dornemex.xuntong.lightapp.runtime.sa.bluetooth.IntentModel;
import com.dornemex.xuntong.lightapp.runtime.sa.utils.AppPathUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.utils.ConfigUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.utils.MimeTypeUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.webview.WebViewBridge;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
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
 * 用于加载asset目录或者offline目录下的文件
 *
 */
public class HybridWebViewClient2 extends WebViewClient implements ActivityResultListener {

    //公共的
    protected Activity mActivity;
    /**
     * Stays null until setJsCallJava is called, and until then handleJsCall returns false for
     * every URL.
     */
    private JsCallJavaDispatcher mJsCallJava;
    /**
     * Shared with the JS dispatcher on each call; it gets activity results through
     * onActivityResult and is cleared in onDestroy together with intentHandler.
     */
    ActivityResultModel activityHandler = new ActivityResultModel();
    IntentModel intentHandler = new IntentModel();

    /**
     * Kept as given so the whole argument list can be passed on to the dispatcher, not only the
     * callbacks picked out of it.
     */
    private Object[] mArgs;
    private ErrorCallback errorListener;//错误回调用于通知
    private WebEventCallback pageListener;//页面回调用于通知

    private final String TAG = getClass().getSimpleName();
    /**
     * Used with find() on the HTTP status code as a string, so "404" or "503" match and "200" does
     * not.
     */
    private Pattern mPattern = Pattern.compile("^[4,5]{1}[0-9]{2}");

    /**
     * app缓存的配置
     */
    private AppItem hybridConfig;
    /**
     * 离线应用zip包解析
     */
    private ZipFile zipFile;

    /**
     * 初始化上下文中， 用于判断
     */
    public HybridWebViewClient2(Activity activity, Object... args) {
        mActivity = activity;
        mArgs = args;
        // An argument that implements both interfaces fills both fields, and a later argument of
        // the same type replaces an earlier one.
        for (Object arg:mArgs) {
            if (arg instanceof ErrorCallback) {
                errorListener = (ErrorCallback)arg;
            }
            if (arg instanceof WebEventCallback) {
                pageListener = (WebEventCallback)arg;
            }
        }
    }

    /**
     * 是否跳过拦截
     */
    public boolean shouldSkipIntercept() {
        return false;
    }

    /**
     * 拦截js调用
     * @param view
     * @param url
     * @return
     */
    public boolean handleJsCall(WebView view, String url) {
        // The return value tells the caller whether the dispatcher consumed the URL;
        // shouldOverrideUrlLoading stops on true.
        if (mJsCallJava != null)
            return mJsCallJava.handleTbsWebViewUrl(mActivity, view, url, activityHandler, intentHandler, mArgs);
        else
            return false;
    }

    /**
     * 初始化配置
     */
    public void initConfig(AppItem config) {
        //App缓存包信息
        hybridConfig = config;
        // Without a zip path, neither the zip nor the saved asset config is loaded, so zipFile
        // keeps whatever value it had before.
        if (hybridConfig != null && !TextUtils.isEmpty(hybridConfig.getZipPath())) {
            try {
                // If this throws, the error is only printed and zipFile stays unset, so
                // loadFromZip later returns null for every path.
                zipFile = new ZipFile(hybridConfig.getZipPath());
            } catch (ZipException e) {
                e.printStackTrace();
            }
            //读取到网络配置项
            String rootDir = AppPathUtils.getHybridDownloadDir();
            //asset, 缓存参数
            String key = WebAppManager.getInstance().getEnv().toString() + "_" + hybridConfig.getAppId() + "_" + hybridConfig.getVersion() + "_" + hybridConfig.getChannel();
            // The key is appended straight after rootDir with no separator; for example env PROD,
            // app a1, version 2 and channel c give "PROD_a1_2_c".
            String filePath = rootDir + key;
            AssetConfigEntity assetConfig = AppPathUtils.readAssetConfig(filePath);
            // When no saved config is found, the base path, first URL and routers already on
            // hybridConfig are left as they were.
            if (assetConfig != null) {
                //由服务器配置表指示，app缓存在App 中的 配置
                hybridConfig.setBaseServerPath(assetConfig.getInterceptPath());
                hybridConfig.setFirstLoadUrl(assetConfig.getAppIndex());
                // Routers are stored as JSON that keeps null fields; with no routers the field is
                // cleared, so routes from an earlier config do not carry over.
                if (assetConfig.getRouters() != null)
                    hybridConfig.setRouters(ConfigUtils.getSerializeNullsGson().toJson(assetConfig.getRouters()));
                else
                    hybridConfig.setRouters(null);
            }
        }
    }

    @Override
    public void doUpdateVisitedHistory(WebView webview, String url, boolean flag) {
        super.doUpdateVisitedHistory(webview, url, flag);
        // Called after super, with the same URL and flag the WebView passed in.
        if (pageListener != null) {
            pageListener.onUrlLoaded(url, flag);
        }
    }

    /**
     * 处理和intent的交互
     * @param context
     * @param intent
     */
    public void handleIntent(Context context, Intent intent) {
        if (intentHandler != null)
            intentHandler.dispatch(context, intent);
    }

    /**
     * 找到对应的文件
     * @param url
     * @return
     */
    public WebResourceResponse findAssetResponse(String url) {
        if (TextUtils.isEmpty(url))
            return null;

        //去除url的请求参数, url后的参数不参与文件定位
        if (url.indexOf("?") != -1) {
            url = url.substring(0, url.indexOf("?"));
        }

        //去除url的请求参数, url后的锚点参数不参与文件定位
        if (url.indexOf("#") != -1) {
            url = url.substring(0, url.indexOf("#"));
        }

        //不存在缓存, 存在就没有本地缓存的application
        if (hybridConfig == null)
            return null;

        //缓存拦截路径
        String start = hybridConfig.getBaseServerPath();
        //拦截域名？多元组
        if (!TextUtils.isEmpty(start) && !TextUtils.isEmpty(url) && url.startsWith(start)) {
            //相对路径：截取起始拦截路径之后的相对路径, 是zip包中加载文件的实际路径
            String path = url.substring(start.length());
            if (hybridConfig.isUnZip()) {
                //解压缓存
                String rootDir = hybridConfig.getAppDir();
                //先直接按路径加载, 加载不到再尝试路由
                WebResourceResponse response = loadFromDir(rootDir, path);
                // The routing rules are tried only when the exact path finds no file inside the
                // app directory.
                if (response == null) {
                    //尝试离线路由
                    response = loadFromDir(rootDir, applyRewriteRules(hybridConfig.getRouterList(), path));
                }
                return response;
            } else {
                //未解压，直接从zip包读取
                WebResourceResponse response = loadFromZip(path, MimeTypeUtils.getMimeType(url));
                if (response == null) {
                    //请求路径加载不到，尝试本地路由
                    String rewritten = applyRewriteRules(hybridConfig.getRouterList(), path);
                    // The MIME type is taken from the rewritten path, so a route that maps to
                    // "index.html" is served as HTML.
                    response = loadFromZip(rewritten, MimeTypeUtils.getMimeType(rewritten));
                }
                return response;
            }
        }
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards the result to the shared handler, which the dispatcher filled with any pending
        // requests.
        activityHandler.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * webView销毁
     */
    public void onDestroy() {
        // Clears both handlers so their pending entries go away when the WebView is torn down.
        if (activityHandler != null)
            activityHandler.clear();
        if (intentHandler != null)
            intentHandler.clear();
    }

    @Override
    public void onLoadResource(WebView webView, String s) {
        super.onLoadResource(webView, s);
        // Every sub-resource URL also goes to the JS dispatcher; the result is ignored because
        // loading cannot be cancelled from here.
        handleJsCall(webView, s);
        Logger.info(TAG, "onLoadResource url:" + s);
    }

    @Override
    public void onPageFinished(WebView webView, String s) {
        Logger.info(TAG, "onPageFinished url:" + s);
        super.onPageFinished(webView, s);
        if (pageListener != null) {
            // The listener runs before the bridge script is injected.
            pageListener.onPageFinished(s);
        }
        //注入 js桥接对象
        if (webView instanceof WebViewBridge) {
            // The bridge is injected only into WebViews that are WebViewBridge, and again after
            // each finished page load.
            BridgeScriptInjector.injectBridgeScript((WebViewBridge) webView, JsInjectionCallback.FILE);
        }
    }

    @Override
    public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
        Logger.info(TAG, "onPageStarted url:" + s);
        if (pageListener != null) {
            // The listener is told before super runs.
            pageListener.onPageStarted(s);
        }
        super.onPageStarted(webView, s, bitmap);
    }

    @Override
    public void onReceivedError(WebView webView, int i, String s, String s1) {
        super.onReceivedError(webView, i, s, s1);

        Logger.info(TAG, "onReceivedError errorCode:" + i + "  failingUrl:" + s1);

        //事件通知（-8 超时, -2 域名解析失败）
        if (errorListener != null && webView != null && webView.getUrl() != null && webView.getUrl().equals(s1)
                && (i == -8 || i == -2)) {
            // Only timeouts (-8) and DNS failures (-2) on the page now shown are reported; a
            // failing sub-resource has a different URL and is only logged.
            errorListener.onError(i, s1);
        }
    }

    @Override
    public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(webView, request, error);
        Logger.info(TAG, "onReceivedError errorCode:" + (error != null ? error.getErrorCode() : "") + "  failingUrl:" + (request != null && request.getUrl() != null ? request.getUrl().toString() : ""));

        //事件通知（-8 超时, -2 域名解析失败）
        if (errorListener != null && error != null && request != null && request.getUrl() != null && request.isForMainFrame()
            && (error.getErrorCode() == -8 || error.getErrorCode() == -2)) {
            // This newer overload tests isForMainFrame instead of comparing URLs, and reports the
            // same two codes, -8 and -2.
            errorListener.onError(error.getErrorCode(), request.getUrl().toString());
        }
    }

    @Override
    public void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
        super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
        if (webResourceResponse == null)
            return;
        String code = "" + webResourceResponse.getStatusCode();
        if (mPattern.matcher(code).find()) {

        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        if (handler != null) {
            // Whenever a handler is present, any SSL error cancels that load; super runs only when
            // no handler is given.
            handler.cancel();
        } else {
            super.onReceivedSslError(view, handler, error);
        }
    }

    public void setJsCallJava(JsCallJavaDispatcher jcj) {
        mJsCallJava = jcj;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {

        // Lookup order is local copies through resolveResponse, then ResourceInterceptor when
        // TeamSettings enables the image cache, then super. Both local steps run only on API 21 or
        // higher.
        Logger.info(TAG, "shouldInterceptRequest2 webResourceRequest:" + (webResourceRequest != null ? webResourceRequest.getUrl() : "null"));

        //本地缓存 or 远程缓存
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WebResourceResponse res = resolveResponse(webResourceRequest.getUrl().toString());
            if (res != null)
                return res;
            if (TeamSettings.isWebViewImageCache()) {
                res = ResourceInterceptor.getInstance().interceptRequest(webResourceRequest);
                if (res != null)
                    return res;
            }
        }

        return super.shouldInterceptRequest(webView, webResourceRequest);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest, Bundle bundle) {
        Logger.info(TAG, "shouldInterceptRequest3 webResourceRequest:" + (webResourceRequest != null ? webResourceRequest.getUrl() : "null"));
        // Unlike the overload above, this one checks for a null request and returns super's result
        // for it.
        if (webResourceRequest != null) {
            WebResourceResponse res = resolveResponse(webResourceRequest.getUrl().toString());
            if (res != null)
                return res;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && TeamSettings.isWebViewImageCache()) {
                res = ResourceInterceptor.getInstance().interceptRequest(webResourceRequest);
                if (res != null)
                    return res;
            }
        }
        return super.shouldInterceptRequest(webView, webResourceRequest, bundle);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, String s) {
        Logger.info(TAG, "shouldInterceptRequest1 url:" + s);
        WebResourceResponse res = resolveResponse(s);
        if (res == null) {
            if (TeamSettings.isWebViewImageCache()) {
                // The string overload uses interceptTencentUrl, since there is no request object
                // to give to interceptRequest.
                res = ResourceInterceptor.getInstance().interceptTencentUrl(s);
                if (res != null)
                    return res;
            }
            res = super.shouldInterceptRequest(webView, s);
        }
        return res;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Logger.info(TAG, "shouldOverrideUrlLoading url:" + url);

        // Offline package URLs are always consumed here without loading, because the intercept
        // hooks serve them when they are requested.
        if (OfflineManager.getInstance().isLocalResourceUrl(url)) {
            //应用离线包地址，直接拦截
            return true;
        } else if (handleJsCall(view, url)) {
            return true;
        } else if (url.startsWith("http")) {
            // Both http and https load in this same WebView and are not passed to the system.
            view.loadUrl(url);
            return true;
        } else if (url.startsWith("content:") || url.startsWith("file:")) {
            return super.shouldOverrideUrlLoading(view, url);
        } else {
            try {
                // Any other scheme is passed to the system as ACTION_VIEW; if no app can open it,
                // the error is logged and the URL is still consumed.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                view.getContext().startActivity(intent);
                return true;
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
                return true;
            }
        }
    }

    //region 内部方法

    /**
     * 从缓存目录加载文件
     * @param path
     * @return
     */
    private WebResourceResponse loadFromDir(String rootDir, String path) {
        // The path is joined to rootDir as a plain string, so rootDir "/d/app/" and "js/a.js" give
        // "/d/app/js/a.js".
        WebResourceResponse response = null;

        File file = new File(rootDir + path);
        if (file.exists()) {
            try {
                // A path such as "../x.js" that resolves outside rootDir returns null, and an
                // IOException while resolving paths leaves the response null.
                if (!isInsideDir(rootDir, file))
                    return null;
                FileInputStream inputStream = new FileInputStream(file);
                // The response is built only on API 11 or higher; the open stream is handed to the
                // WebView to read.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    response = new WebResourceResponse(MimeTypeUtils.getMimeType(rootDir + path), "utf-8", inputStream);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return response;
    }

    /**
     * 判断文件是否位于指定目录之内
     * @param rootDir
     * @param file
     * @return
     */
    private static boolean isInsideDir(String rootDir, File file) throws IOException {
        // Both sides are canonical, so ".." and links are resolved first. With base "/d/app",
        // "/d/app/js/a.js" passes, while "/d/appx/a.js" fails because the prefix ends in a
        // separator.
        String base = new File(String.valueOf(rootDir)).getCanonicalPath();
        String target = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.equals(base) || target.startsWith(prefix);
    }

    /**
     * 从压缩包加载资源
     * @param path 压缩内部路径
     * @param mime 响应类型
     * @return
     */
    private WebResourceResponse loadFromZip(String path, String mime) {
        WebResourceResponse response = null;

        // With no opened zip, every path returns null, and the caller then falls back to the
        // routing rules and later hooks.
        if (zipFile != null) {
            try {
                // The lookup needs the exact entry name, so a path that is not in the zip returns
                // null.
                FileHeader head = zipFile.getFileHeader(path);
                //压缩包内文件
                if (head != null) {
                    ZipInputStream stream = zipFile.getInputStream(head);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        response = new WebResourceResponse(mime, "utf-8", stream);
                    }
                }
            } catch (ZipException e) {
                e.printStackTrace();
            }
        }
        return response;
    }

    /**
     * 统一转换response, 赋予带app缓存能力
     * @param url
     * @return
     */
    private WebResourceResponse resolveResponse(String url) {
        //缓存策略，检查是否存在对应的zip缓存包
        WebResourceResponse res = null;
        // The first source that returns a response wins: offline package URLs, then public assets,
        // then this app's own package.
        if (OfflineManager.getInstance().isLocalResourceUrl(url)) {
            res = OfflineManager.getInstance().loadLocalResourceX5(url);
        }
        if (res == null) {
            res = AssetResourceManager.getInstance().loadPublicResourceX5(url);
            if (res == null) {
                res = findAssetResponse(url);
                if (res == null) {

                }
            }
        }
        return res;
    }

    /**
     * 应用第一条匹配的路由规则，均未匹配则返回原路径
     * @param rules
     * @param url
     * @return
     */
    private String applyRewriteRules(@NonNull List<Pair<String, String>> rules, @NonNull String url) {
        // Each rule's pattern is compiled on every call, and an invalid pattern throws out of this
        // method. An empty list returns the path unchanged.
        for (Pair<String, String> rule:rules) {
            //do matching
            Pattern p = Pattern.compile(rule.first);
            Matcher m = p.matcher(url);

            if(m.find()){
                m.reset();
                // Only the first match of the first matching rule is replaced, and "$1"-style
                // groups in rule.second work; rule ("^page/(.*)$", "index.html") turns "page/list"
                // into "index.html".
                url = m.replaceFirst(rule.second);
                break;
            }
        }
        return url;
    }

    //endregion

}
