/*
 * Drives a light-app WebView: it turns URLs with the xuntong: prefix into native bridge calls,
 * serves offline and bundled resources, reports load errors, and handles SSL prompts and foreign
 * schemes. A bridge URL seen in shouldOverrideUrlLoading or onLoadResource is queued on the
 * injected executor. handleBridgeCall then routes it to a factory handler, a method on
 * XuntongJSBridge or JsCallJavaDispatcher, and sendCallbackResult hands the JSON result back to
 * page script on the UI thread. Page-start and navigation callbacks share currentUrl, initialUrl,
 * firstUrl and finishPending to catch a redirect back to the first page and finish the activity.
 * Activity results go to the last plugin handler and fileChooserHandler, and new intents go to
 * intentHandler.
 */
package com.dornemex.xuntong.lightapp.runtime;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.util.TrackUtils;
import com.melvenix.android.ui.appcenter.WeakPresenter;
import com.melvenix.android.ui.portal.appcenter.ReportPresenter;
import com.dornemex.xuntong.lightapp.runtime.iinterface.ActivityResultListener;
import com.dornemex.xuntong.lightapp.runtime.iinterface.ResultCallback;
import com.dornemex.xuntong.lightapp.runtime.iinterface.XuntongJSBridge;
import com.dornemex.xuntong.lightapp.runtime.bridge.BaseBridgeHandler;
import com.dornemex.xuntong.lightapp.runtime.bridge.BridgeHandlerFactory;
import com.dornemex.xuntong.lightapp.runtime.sa.bluetooth.ActivityResultModel;
import com.dornemex.xuntong.lightapp.runtime.sa.bluetooth.IntentModel;
import com.dornemex.xuntong.lightapp.runtime.sa.common.BridgeScriptInjector;
import com.dornemex.xuntong.lightapp.runtime.sa.common.JsCallJavaDispatcher;
import com.dornemex.xuntong.lightapp.runtime.sa.common.JsInjectionCallback;
import com.dornemex.xuntong.lightapp.runtime.sa.common.task.PriorityTask;
import com.dornemex.xuntong.lightapp.runtime.sa.context.ErrorCallback;
import com.dornemex.xuntong.lightapp.runtime.sa.webview.WebViewBridge;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.galvonex.utils.Logger;
import com.galvonex.utils.PhoneUtils;

import java.lang.reflect.Method;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.regex.Pattern;

public class LightAppWebViewClient extends WebViewClient implements WeakPresenter.WeakPresenterCallback, ActivityResultListener {

    public static String schemePrefix = "xuntong:";
    public static int retryLimit = 3;
    protected LightAppActivity activity;

    /**
     * Handed to JsCallJavaDispatcher on each fallback dispatch and given every activity result.
     */
    ActivityResultModel fileChooserHandler = new ActivityResultModel();
    IntentModel intentHandler = new IntentModel();

    private XuntongJSBridge jsBridge;
    private ResultCallback pageListener;
    private ErrorCallback errorListener;
    private String currentUrl;
    /**
     * First non-bridge URL passed to shouldOverrideUrlLoading; set once and compared there to spot
     * a navigation back to it.
     */
    private String firstUrl = null;
    private boolean firstLoad = true;
    /**
     * URL of the first onPageStarted call; firstLoad keeps it from being overwritten.
     */
    private String initialUrl = "";
    /**
     * Set by setFinishPending and cleared by the next overridden navigation or finished page, so
     * the redirect-to-first-page check fires at most once per arming.
     */
    private boolean finishPending = false;
    private ReportPresenter errorReporter = new ReportPresenter();
    /**
     * Matches text starting with 4 or 5 followed by two digits: "404" and "503" match, while "200"
     * and "-1" do not.
     */
    private Pattern mPattern = Pattern.compile("^[4,5]{1}[0-9]{2}");
    /**
     * Null until setExecutor runs; until then bridge URLs are claimed but never executed.
     */
    private ThreadPoolExecutor executor = null;
    /**
     * Volatile because handleBridgeCall writes it on an executor thread while onActivityResult
     * reads it; only the most recent factory handler is kept.
     */
    private volatile BaseBridgeHandler pluginBridge = null;

    /**
     * Extra arguments passed to JsCallJavaDispatcher on each fallback dispatch; grown by
     * addPendingArg.
     */
    private Object[] pendingArgs = new Object[0];

    public LightAppWebViewClient(LightAppActivity activity) {
        this.activity = activity;
        jsBridge = new XuntongJSBridge(this.activity);
        errorReporter.register(this);
    }

    /**
     * Runs on an executor thread, and the method name parsed from the URL picks the route. A
     * factory handler is tried first. Otherwise it looks up, by reflection, a method on jsBridge
     * with that name taking (LightAppEventData, LightAppEventArgs).
     */
    private void handleBridgeCall(WebView webView, String url) {
        LightAppEventData eventData = new LightAppEventData();
        LightAppEventArgs eventArgs = new LightAppEventArgs();
        BaseBridgeHandler handler = null;
        try {
            eventData.parse(url);
            TrackUtils.reportWithLabel("calljsbridgename", eventData.getMethod());
            handler = BridgeHandlerFactory.createHandler(activity, eventData.getMethod());
            if (handler != null) {
                // Kept so that later activity results reach this handler.
                pluginBridge = handler;
                handler.start(eventData, eventArgs);
            } else {
                Method method = jsBridge.getClass().getDeclaredMethod(eventData.getMethod(), LightAppEventData.class, LightAppEventArgs.class);
                method.invoke(jsBridge, eventData, eventArgs);
            }
        } catch (NoSuchMethodException ex){
            if(webView instanceof WebViewBridge){
                if(JsCallJavaDispatcher.runOperation(activity, ((WebViewBridge)webView), url, fileChooserHandler, intentHandler, pendingArgs)) {
                    return;
                }
            }
            eventArgs.setSuccess(false);
            eventArgs.setErrorCode(404);
            eventArgs.setError(CursorUtils.getStringById(R.string.has_no_bridge));
        } catch (Throwable ex) {
            Logger.debug("LightAppWebViewClient", "on exception", ex);
            eventArgs.fail(ex.getMessage());
        }
        // A result marked pending is not sent from this call.
        sendCallbackResult(eventData, eventArgs, !eventArgs.isPending());
    }

    /**
     * 内部资源处理
     */
    private WebResourceResponse interceptLocalResource(String url) {
        // Offline URLs are tried first. Any URL not answered there, including an offline file that
        // cannot be read, falls back to the bundled-asset lookup by last path segment.
        WebResourceResponse localResoruceResponse = null;
        if (OfflineManager.getInstance().isLocalResourceUrl(url)) {
            localResoruceResponse = OfflineManager.getInstance().loadLocalResource(url);
        }
        if (localResoruceResponse == null) {
            localResoruceResponse = AssetResourceManager.getInstance().loadPublicResource(url);
            if (localResoruceResponse == null) {
            }
        }
        return localResoruceResponse;
    }

    /**
     * 发送回调
     */
    public void sendCallbackResult(final LightAppEventData data, LightAppEventArgs args, boolean next) {
        if (next) {
            final String callbackId = data.getCallbackId();
            final String argsJson = args.toJson();
            // Posted to the UI thread because WebView calls must run there, and this method is
            // reached from executor threads.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Both values are inserted as raw script, so the callback id must already be a
                    // valid expression: id 7 and args JSON J give
                    // javascript:XuntongJSBridge.handleMessageFromXT(7,J).
                    String s = String.format("javascript:XuntongJSBridge.handleMessageFromXT(%s,%s)",
                            callbackId, argsJson);
                    activity.webView.loadUrl(s);
                }
            });
        }
    }

    public void setPageListener(ResultCallback pageListener) {
        this.pageListener = pageListener;
    }

    public void setErrorListener(ErrorCallback errorListener) {
        this.errorListener = errorListener;
    }

    public void setExecutor(ThreadPoolExecutor executor) {
        this.executor = executor;
    }

    /**
     * Copies into an array one element longer instead of changing the old one, so a dispatch
     * already holding the old array is unaffected; adding a and then b gives [a, b].
     */
    public void addPendingArg(Object arg) {
        Object[] newArgs = new Object[pendingArgs.length+1];
        for(int index=0; index<pendingArgs.length; index++) {
            newArgs[index] = pendingArgs[index];
        }
        newArgs[pendingArgs.length] = arg;
        pendingArgs = newArgs;
    }

    /**
     * Returns true for every URL starting with schemePrefix, so the WebView never loads a bridge
     * URL itself. This holds even when the executor is missing or shut down, the activity is
     * finishing, or submission throws; in those cases the call is simply dropped.
     */
    public boolean handleBridgeUrl(final WebView webView, final String url) {
        boolean handled = false;
        if (url.startsWith(schemePrefix)) {
            try {
                if(executor != null && !executor.isShutdown()
                    && !activity.isFinishing()){
                    // Wrapped as a PriorityTask with priority 0; the bridge call runs later, off
                    // the caller's thread.
                    executor.execute(new PriorityTask(0, new Runnable() {
                        @Override
                        public void run() {
                            handleBridgeCall(webView, url);
                        }
                    }));
                }
            } catch (Exception ex) {
                Logger.error("LightAppWebViewClient", "LightAppWebViewClient:" + ex.getMessage());
            }
            handled = true;
        }
        return handled;
    }

    public void setActivityBridge(ActivityJSBridge bridge) {
        jsBridge.setActivityJSBridge(bridge);
    }

    public void setFinishPending(boolean finish) {
        this.finishPending = finish;
    }

    public void onNewIntent(final Context context, final Intent intent) {
        if(intentHandler != null){
            intentHandler.dispatch(context, intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The latest plugin handler sees the result first, then the file chooser model.
        if(pluginBridge != null){
            pluginBridge.onActivityResult(requestCode, resultCode, data);
        }
        if(fileChooserHandler != null){
            fileChooserHandler.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void  onDestroy(){
        if(fileChooserHandler != null){
            fileChooserHandler.clear();
        }
        if(intentHandler != null){
            intentHandler.clear();
        }
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
        Logger.debug("LightAppWebViewClient", "onLoadResource url:" + url);
        // Bridge URLs can also arrive as resource loads, so they are dispatched here as well as in
        // shouldOverrideUrlLoading.
        handleBridgeUrl(view, url);
    }


    @Override
    public void onPageFinished(WebView view, String url) {
        Logger.info("LightAppWebViewClient", "onPageFinished url:" + url);
        super.onPageFinished(view, url);
        // A finished page disarms the redirect-to-first-page check.
        finishPending = false;
        if (pageListener != null) {
            // The listener's onError is the callback invoked when a page finishes, while onSuccess
            // is invoked from onPageStarted.
            pageListener.onError(view, url);
        }
        if (view instanceof WebViewBridge) {
            // Injects the bridge script after every finished page, for WebViewBridge views only.
            BridgeScriptInjector.injectBridgeScript(((WebViewBridge) view),
                    JsInjectionCallback.FILE);
        }
    }

    @Override
    public void onPageStarted(WebView view, final String url, Bitmap favicon) {
        Logger.info("LightAppWebViewClient", "onPageStarted url:" + url);
        // Moving to a different URL resets the title popup and default back set by the previous
        // page; restarting the same URL keeps them.
        if (currentUrl != null && !currentUrl.equals(url) && jsBridge!=null) {
            jsBridge.resetTitlePopAndDefBack();
        }
        currentUrl = url;
        // Only the first page start sets initialUrl.
        if(firstLoad){
            initialUrl = url;
            firstLoad = false;
        }
        super.onPageStarted(view, url, favicon);
        if (pageListener != null) {
            pageListener.onSuccess(view, url, favicon);
        }
    }

    @Override
    public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
        super.onReceivedClientCertRequest(view, request);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        Logger.info("LightAppWebViewClient", "onReceivedError errorCode:" + errorCode + "  failingUrl:" + failingUrl);
        // The listener hears only failures of the page currently shown, and only timeouts or host
        // lookup failures.
        if (null != errorListener && view != null && view.getUrl() != null && view.getUrl().equals(failingUrl)) {
            if (errorCode == ERROR_TIMEOUT || errorCode == ERROR_HOST_LOOKUP ) {
                errorListener.onError(errorCode, failingUrl);
            }
        }
        // Reported only when the decimal text of the code matches mPattern.
        if ((mPattern.matcher(errorCode + "")).find()) {
            errorReporter.reportApp(errorCode + "", activity.getAppId(), CurrentUser.get().openId, failingUrl);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Logger.info("LightAppWebViewClient", "onReceivedError errorCode:" + ((error!=null) ? error.getErrorCode() : "")
                    + "  failingUrl:" + ((request!=null && request.getUrl() != null) ? request.getUrl().toString() : ""));
            // Every error is reported, with -1 in place of the real error code.
            errorReporter.reportApp(-1+"", activity.getAppId(), CurrentUser.get().openId,
                    (request!=null&&request.getUrl() != null) ? request.getUrl().toString() : "");
            if (null != errorListener && request != null && request.getUrl() != null
                    && error != null) {
                // Only main-frame failures with the timeout code or -2 reach errorListener;
                // sub-resource failures are only reported.
                if(request.isForMainFrame() && (error.getErrorCode() == ERROR_TIMEOUT
                        || error.getErrorCode() == -2)) {
                    errorListener.onError(error.getErrorCode(), request.getUrl().toString());
                }
            }
        }
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        super.onReceivedHttpAuthRequest(view, handler, host, realm);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Only statuses matching mPattern are reported: 404 is, 200 is not.
            if (null != errorResponse && null != request && (mPattern.matcher(errorResponse.getStatusCode() + "")).find()) {
                errorReporter.reportApp(errorResponse.getStatusCode() + "", activity.getAppId(), CurrentUser.get().openId, request.getUrl() != null ? request.getUrl().toString() : "");
            }
        }
    }


    @Override
    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
        // Tracked before any check, with the user's phone number masked and the page URL attached.
        TrackUtils.reportException("WebView-onReceivedSslError/"+PhoneUtils.maskPhone(CurrentUser.get().defaultPhone)+"/"+view.getUrl());
        // Without error details the load is cancelled and no dialog is shown.
        if (error == null) {
            if (handler != null)
                handler.cancel();
            return;
        }

        int messageId;
        // Maps the primary error to a message; any unlisted code uses the generic
        // invalid-certificate text.
        switch (error.getPrimaryError()) {
            case SslError.SSL_DATE_INVALID:
                messageId = R.string.error_ssl_date_invalid;
                break;
            case SslError.SSL_EXPIRED:
                messageId = R.string.error_ssl_expired;
                break;
            case SslError.SSL_IDMISMATCH:
                messageId = R.string.error_ssl_idmismatch;
                break;
            case SslError.SSL_INVALID:
                messageId = R.string.error_ssl_invalid;
                break;
            case SslError.SSL_NOTYETVALID:
                messageId = R.string.error_ssl_not_yet_valid;
                break;
            case SslError.SSL_UNTRUSTED:
                messageId = R.string.error_ssl_untrusted;
                break;
            default:
                messageId = R.string.error_ssl_cert_invalid;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        AlertDialog dialog = builder.create();
        dialog.setTitle(R.string.error_ssl);
        // Neither back nor a touch outside dismisses the dialog, so the handler is settled through
        // one of the two buttons.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage(MelvenixApplication.getContext().getString(messageId));
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, MelvenixApplication.getContext().getString(R.string.error_ssl_continue),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        handler.proceed();
                    }
                });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                MelvenixApplication.getContext().getString(R.string.error_ssl_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });
        dialog.show();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        WebResourceResponse response = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            response = interceptLocalResource(request.getUrl().toString());
            if (response != null) {
                return response;
            }
        }
        response = super.shouldInterceptRequest(view, request);
        return response;
    }


    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // String-URL entry point: same local lookup, and a null result falls back to the default
        // handling.
        WebResourceResponse response = interceptLocalResource(url);
        return (response == null) ? super.shouldInterceptRequest(view, url) : response;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Offline resource URLs are claimed so the WebView never navigates to them; their
            // content is served through shouldInterceptRequest instead.
            if (OfflineManager.getInstance().isLocalResourceUrl(request.getUrl().toString())) {
                return true;
            }
        }
        return super.shouldOverrideUrlLoading(view, request);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Logger.debug("LightAppWebViewClient", "shouldOverrideUrlLoading url:" + url);

        // Offline resource URLs are never navigated to.
        if (OfflineManager.getInstance().isLocalResourceUrl(url)) {
            return true;
        }

        boolean isBridge = handleBridgeUrl(view, url);
        if (isBridge)
            return true;

        // With firstUrl A, the view still showing initialUrl A and finishPending set, another
        // navigation to A stops loading and closes the activity instead of reloading.
        if (url != null && url.equals(firstUrl) //加载了一个首地址，再次重定向到首地址，则finish
                && initialUrl.equals(view.getUrl())
                && finishPending){ //进入了一个新的页面，则后面不再判断重定向到首地址的情况
            view.stopLoading();
            activity.finish();
            finishPending = false;
            return true;
        }
        // Any other navigation disarms the check, so it applies only to the navigation right after
        // setFinishPending(true).
        finishPending = false;

        // Records the first non-bridge URL once.
        if(url != null && !url.startsWith(schemePrefix) && firstUrl == null) {
            firstUrl = url;
        }

        if (url == null)
            return super.shouldOverrideUrlLoading(view, url);

        // Web, content and file URLs load in the WebView. Any other scheme is handed to the system
        // as an ACTION_VIEW intent, so a tel: link opens another app.
        if (url.startsWith("http") || url.startsWith("content:")
                || url.startsWith("file:")) {
            return super.shouldOverrideUrlLoading(view, url);
        } else {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        android.net.Uri.parse(url));
                activity.startActivity(intent);
            } catch (Exception ex) {
                Log.e("LightAppWebViewClient", ex.getMessage());
            }

            // Claimed even when starting the intent fails, so the WebView never tries to load an
            // unknown scheme.
            return true;
        }
    }
}
