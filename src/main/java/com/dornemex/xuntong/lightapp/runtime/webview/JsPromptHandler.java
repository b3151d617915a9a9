/*
 * Runs a light app's X5 WebView, mainly by turning page URLs that start with "xuntong:" into
 * native calls. dispatchXuntongUrl queues each such call on the injected executor.
 * handleBridgeCall then tries a factory-made handler first, then a reflected XuntongJSBridge
 * method, then JsCallJavaDispatcher. callbackToJs posts the JSON result back to the page as a
 * javascript: URL. Resource requests are served from the offline package or from shared assets,
 * and non-web links open through system intents. Load and HTTP errors go to ReportPresenter and to
 * the listeners, and SSL errors wait for the user's choice. setTaskExecutor must be called first,
 * or bridge calls are dropped.
 */
package com.dornemex.xuntong.lightapp.runtime.webview;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.ui.appcenter.WeakPresenter;
import com.melvenix.android.ui.portal.appcenter.ReportPresenter;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.dornemex.xuntong.lightapp.runtime.ActivityJSBridge;
import com.dornemex.xuntong.lightapp.runtime.AssetResourceManager;
import com.dornemex.xuntong.lightapp.runtime.LightAppActivity;
import com.dornemex.xuntong.lightapp.runtime.LightAppEventArgs;
import com.dornemex.xuntong.lightapp.runtime.LightAppEventData;
import com.dornemex.xuntong.lightapp.runtime.OfflineManager;
import com.dornemex.xuntong.lightapp.runtime.bridge.BaseBridgeHandler;
import com.dornemex.xuntong.lightapp.runtime.bridge.BridgeHandlerFactory;
import com.dornemex.xuntong.lightapp.runtime.iinterface.ActivityResultListener;
import com.dornemex.xuntong.lightapp.runtime.iinterface.ResultCallback;
import com.dornemex.xuntong.lightapp.runtime.iinterface.XuntongJSBridge;
import com.dornemex.xuntong.lightapp.runtime.sa.bluetooth.ActivityResultModel;
import com.dornemex.xuntong.lightapp.runtime.sa.bluetooth.IntentModel;
import com.dornemex.xuntong.lightapp.runtime.sa.common.BridgeScriptInjector;
import com.dornemex.xuntong.lightapp.runtime.sa.common.JsCallJavaDispatcher;
import com.dornemex.xuntong.lightapp.runtime.sa.common.JsInjectionCallback;
import com.dornemex.xuntong.lightapp.runtime.sa.common.task.PriorityTask;
import com.dornemex.xuntong.lightapp.runtime.sa.context.ErrorCallback;
import com.dornemex.xuntong.lightapp.runtime.sa.webview.WebViewBridge;
import com.tencent.smtt.export.external.interfaces.HttpAuthHandler;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.galvonex.utils.Logger;
import com.galvonex.utils.PhoneUtils;

import java.lang.reflect.Method;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.regex.Pattern;

/*JSBridge基本通过 webViewClient 的shouldOverrideUrlLoading(WebView view, String url)  拦截*/
public class JsPromptHandler extends WebViewClient implements WeakPresenter.WeakPresenterCallback, ActivityResultListener {

    protected LightAppActivity activity;
    protected WebView webView;
    private XuntongJSBridge jsBridge;
    ActivityResultModel activityResultHandler = new ActivityResultModel();
    IntentModel xuntongReceiver = new IntentModel();
    private String firstUrl = null;
    /**
     * Stays true only until the first onPageStarted, which copies that URL into firstPageUrl once.
     */
    private boolean firstPage = true;
    private String firstPageUrl = "";
    /**
     * Set from outside and cleared by any override check or page finish, so it lasts for one
     * navigation at most; see shouldOverrideUrlLoading.
     */
    private boolean pendingFinish = false;
    private ReportPresenter errorReporter = new ReportPresenter();
    /**
     * Matches status strings whose first character is 4, 5 or a comma, followed by two digits:
     * "404" and "502" match, "302" does not.
     */
    private Pattern mPattern = Pattern.compile("^[4,5]{1}[0-9]{2}");
    private String currentUrl;
    private ThreadPoolExecutor taskExecutor = null;
    /**
     * Volatile because handleBridgeCall writes it on an executor thread, while onActivityResult
     * reads it on the UI thread; it holds only the most recent factory-made handler.
     */
    private volatile BaseBridgeHandler bridgeHandler = null;
    /**
     * Grown one slot at a time by addExtraArg and handed to JsCallJavaDispatcher for every
     * fallback call.
     */
    private Object[] extraArgs = new Object[0];
    public JsPromptHandler(LightAppActivity activity) {
        super();
        this.activity = activity;
        // Unwraps the X5 view from the activity's wrapper; callbackToJs posts results to this
        // view, and this happens even when a different view triggered the call.
        this.webView = (WebView) this.activity.webView.getWebViewObject();
        jsBridge = new XuntongJSBridge(this.activity);
        // Registers this object as the reporter's callback, so report results come back through
        // the WeakPresenter callback.
        errorReporter.register(this);
    }

    //处理xt开头的消息  将回调结果发送到web  JS
    private void handleBridgeCall(WebView view, String url) {
        // Runs on the executor thread. A handler that reports itself pending gets no callback
        // here, because evaluate is passed as !isPending.
        LightAppEventData fromJS = new LightAppEventData();
        LightAppEventArgs appArgs = new LightAppEventArgs();
        BaseBridgeHandler handler = null;
        try {
            fromJS.parse(url);
            TrackUtils.reportWithLabel("calljsbridgename", fromJS.getMethod());
            // A non-null handler is stored before start so that onActivityResult can route results
            // to it while it waits.
            handler = BridgeHandlerFactory.createHandler(activity, fromJS.getMethod());
            if (handler != null) {
                bridgeHandler = handler;
                handler.start(fromJS, appArgs);
            } else {
                // getDeclaredMethod finds only methods declared on the XuntongJSBridge class
                // itself with exactly the (LightAppEventData, LightAppEventArgs) signature; an
                // inherited or overloaded name leads to NoSuchMethodException.
                Method method = jsBridge.getClass().getDeclaredMethod(fromJS.getMethod(), LightAppEventData.class, LightAppEventArgs.class);
                method.invoke(jsBridge, fromJS, appArgs);
            }
        } catch (NoSuchMethodException e) {
            //如果未找到方法 尝试其他分发
            if (view instanceof WebViewBridge) {
                // When the dispatcher handles the URL, the method returns without calling back, so
                // replying to the page is left to that operation.
                boolean isHandled = JsCallJavaDispatcher.runOperation(activity, (WebViewBridge) view, url, activityResultHandler, xuntongReceiver, extraArgs);
                if (isHandled) {
                    return;
                }
            }
            // Neither route knew the method, so the page receives a failure with code 404 and a
            // localized message.
            appArgs.setSuccess(false);
            appArgs.setErrorCode(404);
            appArgs.setError(CursorUtils.getStringById(R.string.has_no_bridge));
        } catch (Throwable e) {
            // Any other failure, including exceptions thrown inside the reflected method, becomes
            // a failed result that is still sent back below.
            appArgs.fail(e.getMessage());
        }
        callbackToJs(fromJS, appArgs, !appArgs.isPending());
    }
    //shouldInterceptRequest 检查 并访问本地资源
    private WebResourceResponse interceptLocalResource(String url) {
        // Tries the offline package only for URLs it claims, then shared public assets; a null
        // result tells the caller to fall back to the default loading.
        WebResourceResponse ret = null;
        //从轻应用包取离线资源
        if (OfflineManager.getInstance().isLocalResourceUrl(url)) {
            ret = OfflineManager.getInstance().loadLocalResourceX5(url);
        }

        if (ret == null) {
            //从公共资源取资源
            ret = AssetResourceManager.getInstance().loadPublicResourceX5(url);
        }

        if (ret == null) {
            //交给默认处理
            ret = null;
        }

        return ret;
    }
    //调用 JS的  handleMessageFromXT(id, m);方法
    public void callbackToJs(LightAppEventData fromJS, LightAppEventArgs toJS, boolean evaluate) {
        if (evaluate) {
            // Both values go into the script unquoted, so the id must already be a valid JS
            // literal. For example, id 7 and {"success":true} give
            // javascript:XuntongJSBridge.handleMessageFromXT(7,{"success":true}).
            final String id = fromJS.getCallbackId();
            final String m = toJS.toJson();
            // Posting moves loadUrl onto the view's UI thread, since this method is called from
            // executor threads.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    String js = String.format("javascript:XuntongJSBridge.handleMessageFromXT(%s,%s)", id, m);
                    Logger.info("LightAppWebViewClientX5", "result:" + js);
                    webView.loadUrl(js);
                }
            });
        }
    }

    public void setPageListener(ResultCallback pageListener) {
        this.pageListener = pageListener;
    }

    public void setErrorListener(ErrorCallback listener) {
        this.errorListener = listener;
    }

    private ResultCallback pageListener;
    private ErrorCallback errorListener;

    public void setTaskExecutor(ThreadPoolExecutor exe) {
        taskExecutor = exe;
    }
    //处理 xuntong: 开头的 JS 调用，返回是否为此类 url
    public boolean dispatchXuntongUrl(final WebView view, final String url) {
        // The return value only reflects the scheme, so it is true even when the call is dropped
        // because the executor is missing or shut down, or the activity is finishing.
        boolean isXuntongUrl = url.startsWith(xuntongScheme);
        if (isXuntongUrl) {//1. js->java
            try {
                if (null != taskExecutor && !taskExecutor.isShutdown() && !activity.isFinishing()) {
                    // Each bridge call is wrapped with priority 0 before being queued.
                    taskExecutor.execute(new PriorityTask(0, new Runnable() {
                        @Override
                        public void run() {
                            handleBridgeCall(view, url);
                        }
                    }));
                }
            } catch (Exception e) {
                // Errors from execute, such as a rejected task, are only logged, and the URL still
                // counts as handled.
                Logger.error("LightAppWebViewClientX5", "LightAppWebViewClient:" + e.getMessage());
            }
        }
        return isXuntongUrl;
    }

    public void addExtraArg(Object arg) {
        // Copies into an array one slot longer; for example, with 2 args the new array has length
        // 3 and arg goes to index 2.
        Object[] newExtra = new Object[extraArgs.length + 1];
        for (int i = 0; i < extraArgs.length; ++i) {
            newExtra[i] = extraArgs[i];
        }
        newExtra[extraArgs.length] = arg;

        extraArgs = newExtra;
    }

    public void setActivityBridge(ActivityJSBridge ac) {
        jsBridge.setActivityJSBridge(ac);
    }

    public void setPendingFinish(boolean pendingFinish) {
        this.pendingFinish = pendingFinish;
    }

    public void forwardBroadcast(Context context, Intent intent) {
        if (null != xuntongReceiver) {
            xuntongReceiver.dispatch(context, intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to both the latest factory handler and the shared model, so each must
        // ignore request codes that are not its own.
        if (null != bridgeHandler) {
            bridgeHandler.onActivityResult(requestCode, resultCode, data);
        }
        if (null != activityResultHandler) {
            activityResultHandler.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onDestroy() {
        // Clears the result model and the broadcast model; bridgeHandler is left as it is.
        if (null != activityResultHandler) {
            activityResultHandler.clear();
        }
        if (null != xuntongReceiver) {
            xuntongReceiver.clear();
        }
    }

    @Override
    public void onLoadResource(WebView webView, String url) {
        super.onLoadResource(webView, url);
        Logger.info("LightAppWebViewClientX5", "onLoadResource url:" + url);
        // Bridge URLs loaded as subresources, such as an iframe src, are dispatched here as well
        // as in shouldOverrideUrlLoading.
        dispatchXuntongUrl(webView, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        Logger.info("LightAppWebViewClientX5", "onPageFinished url:" + url);
        super.onPageFinished(view, url);
        // A finished load cancels any pending finish request.
        pendingFinish = false;

        // Reports the finished page through pageListener's onError method, while onPageStarted
        // uses onSuccess.
        if(pageListener!= null){
            pageListener.onError(view, url);
        }
        if (view instanceof WebViewBridge) {
            // Injects the bridge script again after every finished page, so each new document gets
            // the bridge.
            BridgeScriptInjector.injectBridgeScript((WebViewBridge) view, JsInjectionCallback.FILE);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Logger.info("LightAppWebViewClientX5", "onPageStarted url:" + url);
        // Title popup and default-back state are reset only when the URL differs from the previous
        // start, not on the first page or on a reload of the same URL.
        if(currentUrl!=null && !currentUrl.equals(url)){
            if (null != jsBridge) {
                jsBridge.resetTitlePopAndDefBack();
            }
        }
        currentUrl = url;
        if(firstPage){
            firstPageUrl = url;
            firstPage = false;
        }
        super.onPageStarted(view, url, favicon);
        if(pageListener!= null){
            pageListener.onSuccess(view, url, favicon);
        }
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        super.onReceivedError(webView, errorCode, description, failingUrl);
        Logger.info("LightAppWebViewClientX5", "onReceivedError errorCode:" + errorCode + "  failingUrl:" + failingUrl);
        // The listener fires only for codes -8 and -2, and only when the failing URL is the page
        // currently shown; the reporter below is called for every error.
        if(errorListener!= null && webView.getUrl()!= null && webView.getUrl().equals(failingUrl) && (errorCode == -8 || errorCode == -2 )){
            errorListener.onError(errorCode, failingUrl);
        }
        errorReporter.reportApp("-1",activity.getAppId() , CurrentUser.get().openId , failingUrl);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        // Below API level M this variant neither logs nor reports nor notifies.
        if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.M){
            Logger.info("LightAppWebViewClientX5", "onReceivedError errorCode:" + (error != null ? error.getErrorCode() : "") + "  failingUrl:" + (request != null && request.getUrl() != null ? request.getUrl().toString() : ""));

            errorReporter.reportApp("-1",activity.getAppId() , CurrentUser.get().openId , request != null && request.getUrl() != null ? request.getUrl().toString() : "");
            // Only main-frame requests with codes -8 or -2 reach the listener, so failing
            // subresources never trigger it.
            if(errorListener!= null && request != null && request.getUrl() != null && error != null && request.isForMainFrame() && (error.getErrorCode() == -8 || error.getErrorCode() == -2)){
                errorListener.onError(error.getErrorCode(), request.getUrl().toString());
            }
        }
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView webView, HttpAuthHandler httpAuthHandler, String host, String realm) {
        super.onReceivedHttpAuthRequest(webView, httpAuthHandler, host, realm);
    }

    @Override
    public void onReceivedHttpError(WebView webView, WebResourceRequest request, WebResourceResponse response) {
        super.onReceivedHttpError(webView, request, response);
        // For example, a 404 response is reported with "404" as its code, while a 200 or 302
        // response is ignored.
        if(response!= null && mPattern.matcher(response.getStatusCode() + "").find()){
            errorReporter.reportApp(response.getStatusCode() + "",activity.getAppId() , CurrentUser.get().openId , request != null && request.getUrl() != null ? request.getUrl().toString() : "");
        }
    }

    @Override
    public void onReceivedSslError(final WebView webView, final SslErrorHandler handler, SslError error) {
        // The phone number is masked before it goes into the tracking label.
        TrackUtils.reportException("X5WebView-onReceivedSslError/" + PhoneUtils.maskPhone(CurrentUser.get().defaultPhone) + "/" + webView.getUrl());
        // With no error details the connection is cancelled without asking the user.
        if (null == error) {
            if (null != handler) {
                handler.cancel();
            }
            return;
        }
        int id = -1;
        // Each primary error code picks its own message resource, and any code outside 0 to 5
        // falls back to a generic certificate message.
        switch (error.getPrimaryError()) {
            case 2:
                id = R.string.error_ssl_idmismatch;
                break;
            case 4:
                id = R.string.error_ssl_date_invalid;
                break;
            case 1:
                id = R.string.error_ssl_expired;
                break;
            case 3:
                id = R.string.error_ssl_untrusted;
                break;
            case 0:
                id = R.string.error_ssl_not_yet_valid;
                break;
            case 5:
                id = R.string.error_ssl_invalid;
                break;
            default:
                id = R.string.error_ssl_cert_invalid;
                break;
        }
        AlertDialog xDialog;
        xDialog = new AlertDialog.Builder(webView.getContext()).create();
        xDialog.setTitle(R.string.error_ssl);
        // The dialog cannot be dismissed without a choice, so the handler always gets exactly one
        // of proceed or cancel.
        xDialog.setCancelable(false);
        xDialog.setCanceledOnTouchOutside(false);
        xDialog.setMessage(MelvenixApplication.getContext().getString(id));
        xDialog.setButton(android.content.DialogInterface.BUTTON_POSITIVE, MelvenixApplication.getContext().getString(R.string.error_ssl_continue), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                handler.proceed();
            }
        });
        xDialog.setButton(android.content.DialogInterface.BUTTON_NEGATIVE, MelvenixApplication.getContext().getString(R.string.error_ssl_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                handler.cancel();
            }
        });
        xDialog.show();
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
        Logger.info("LightAppWebViewClientX5", "shouldInterceptRequest webResourceRequest:" + (webResourceRequest != null ? webResourceRequest.getUrl() : "null"));
        WebResourceResponse ret = null;

        // Unlike the log line above, this assumes the request is not null.
        Uri uri = webResourceRequest.getUrl();
        String url = uri.toString();

        ret = interceptLocalResource(url);

        if (ret == null) {
            ret = super.shouldInterceptRequest(webView, webResourceRequest);
        }

        return ret;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest, Bundle bundle) {
        WebResourceResponse ret = null;

        String url = webResourceRequest.getUrl().toString();
        // This variant checks only the shared public assets and skips the offline package.
        ret = AssetResourceManager.getInstance().loadPublicResourceX5(url);

        if (ret == null) {
            //交给默认处理
            ret = super.shouldInterceptRequest(webView, webResourceRequest, bundle);
        }
        return ret;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
        Logger.info("LightAppWebViewClientX5", "shouldInterceptRequest url:" + url);
        WebResourceResponse ret = null;

        ret = interceptLocalResource(url);

        if (ret == null) {
            ret = super.shouldInterceptRequest(webView, url);
        }
        return ret;
    }
    //url非java调用，即将跳转到其他应用或网页
    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        Logger.info("LightAppWebViewClientX5", "shouldOverrideUrlLoading url:" + url);
        // Starts as true, so local resource URLs and bridge URLs are blocked from normal
        // navigation.
        boolean isHandle = true;

        //离线资源
        if (!OfflineManager.getInstance().isLocalResourceUrl(url) &&
                !dispatchXuntongUrl(webView, url)) {
            // With a finish pending, navigating back to the first URL that went through this
            // check, while the view still shows the first started page, stops loading and closes
            // the activity instead.
            if (url != null && url.equals(firstUrl) && firstPageUrl.equals(webView.getUrl()) && pendingFinish) {
                webView.stopLoading();
                activity.finish();
                pendingFinish = false;
            } else {
                pendingFinish = false;
                // Records the first ordinary URL seen here once; later URLs never replace it.
                if (url != null && !url.startsWith(xuntongScheme) && firstUrl == null) {
                    firstUrl = url;
                }
                //普通页面加载
                if (null == url) {
                    isHandle = super.shouldOverrideUrlLoading(webView, url);
                } else if (url.startsWith("http") || url.startsWith("content:") || url.startsWith("file:")) {
                    isHandle = super.shouldOverrideUrlLoading(webView, url);
                } else {
                    // 如果非页面跳转，则直接跳转到系统的其他页面处理
                    try {
                        // Any other scheme, such as tel: or a custom app scheme, is sent to the
                        // system; the method still returns true, so the WebView does not load it,
                        // and a failed launch is only logged.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        activity.startActivity(intent);
                    } catch (Exception ex) {
                        Log.e("LightAppWebViewClientX5", ex.getMessage());
                    }
                }
            }
        }

        return isHandle;
    }

    public static int maxRetryCount = 3;
    /**
     * Static and non-final, so a change affects every instance's bridge detection.
     */
    public static String xuntongScheme = "xuntong:";
}
