/*
 * Routes requests that web pages send as URLs to native operation classes. URLs starting with
 * xuntong: go from handleTbsWebViewUrl through dispatchAsync to the static runOperation, which
 * parses the URL and asks OperationFactory for a BaseOperation. URIs with the cloudhub scheme go
 * from handleCloudhubTbsWebView through handleUri to dispatchOperation, which picks a class from
 * the operationClasses table by its namespace.function name. Both paths run on the shared executor
 * rather than the caller's thread. An operation that is a UrlListProvider runs only after
 * PermissionManager grants the permissions it lists.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.common;

import android.app.Activity;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Pair;
import android.webkit.WebView;

import com.hqy.yzj.R;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.dornemex.xuntong.lightapp.runtime.jsbridge.JsBridgeException;
import com.dornemex.xuntong.lightapp.runtime.sa.common.task.PriorityTask;
import com.dornemex.xuntong.lightapp.runtime.sa.context.UrlListProvider;
import com.dornemex.xuntong.lightapp.runtime.sa.bluetooth.ActivityResultModel;
import com.dornemex.xuntong.lightapp.runtime.sa.bluetooth.IntentModel;
import com.dornemex.xuntong.lightapp.runtime.sa.bluetooth.PermissionManager;
import com.dornemex.xuntong.lightapp.runtime.jsbridge.operation.BaseOperation;
import com.dornemex.xuntong.lightapp.runtime.jsbridge.operation.JsBridgeOperation;
import com.dornemex.xuntong.lightapp.runtime.jsbridge.operation.OperationFactory;
import com.dornemex.xuntong.lightapp.runtime.jsbridge.operation.cloudoffice.CheckAppAuthOperation;
import com.dornemex.xuntong.lightapp.runtime.jsbridge.operation.cloudoffice.HttpRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.page.ConfigOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.ui.ChangeNavBarStyleOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.ui.ShowToastOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.utils.XuntongSchemeParser;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsResponse;
import com.dornemex.xuntong.lightapp.runtime.sa.webview.WebViewBridge;
import com.galvonex.utils.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * JS调用Java的分发器
 */

public class JsCallJavaDispatcher<T extends JsBridgeOperation> {
    private final String TAG = "JsCallJava";
    private static String SCHEME_PREFIX = "xuntong:";
    private ThreadPoolExecutor executor = null;
    /**
     * Maps "namespace.function" names to operation classes. The constructor fills the built-in
     * entries and registerOperation adds or replaces more. A fresh instance is created from the
     * class for every call, so operations keep no state between requests.
     */
    private Map<String, Class> operationClasses = new HashMap<>();

    public JsCallJavaDispatcher(@NonNull ThreadPoolExecutor executor) {
        this.executor = executor;
        // config and runtime.auth both resolve to ConfigOperation, so the two names share one
        // implementation.
        operationClasses.put("config", ConfigOperation.class);
        operationClasses.put("runtime.auth", ConfigOperation.class);
        operationClasses.put("cloudoffice.request", HttpRequest.class);

        operationClasses.put("ui.changeNavStyle", ChangeNavBarStyleOperation.class);
        operationClasses.put("ui.toast", ShowToastOperation.class);

        operationClasses.put("cloudoffice.checkAppAuth", CheckAppAuthOperation.class);
    }

    private void dispatchAsync(Activity activity,
                               WebViewBridge webViewBridge, String url, ActivityResultModel activityResultModel,
                               IntentModel intentModel, Object... args) {
        // Queues runOperation on the executor inside a PriorityTask with priority 0, so the
        // WebView callback that received the URL returns without waiting for the operation.
        executor.execute(new PriorityTask(0, new Runnable() {
            @Override
            public void run() {
                runOperation(activity, webViewBridge, url, activityResultModel, intentModel, args);
            }
        }));
    }

    private void dispatchOperation(WebViewBridge webViewBridge, String url,
                                   String nameSpace, String function,
                                   String callbackId, String data,
                                   Activity activity,
                                   ActivityResultModel activityResultModel,
                                   Map<Class<T>, Object> params) {
        // Builds the lookup key: nameSpace "ui" with function "toast" gives "ui.toast", while an
        // empty or null nameSpace leaves just the function name. A name missing from the table is
        // ignored with no reply to the page.
        String operationName = (TextUtils.isEmpty(nameSpace) ? "" : nameSpace + ".") + function;
        if (operationClasses.containsKey(operationName)) {
            final Class operationClass = operationClasses.get(operationName);
            try {
                // The class needs an accessible no-argument constructor; otherwise newInstance
                // throws and the catch blocks below only log it.
                final T operation = (T) operationClass.newInstance();
                // A UrlListProvider is executed only from the success callback of
                // requestPermissions2, which receives the list from getUrlList. On denial, the
                // page gets a failed response with the no_permission text and code "1" through the
                // same callbackId.
                if (operation instanceof UrlListProvider) {
                    PermissionManager.getInstance().requestPermissions2(activity, 0, new PermissionManager.PermissionCallback() {
                        @Override
                        public void onSuccess() {
                            // params holds per-operation arguments keyed by the operation class;
                            // when there is no entry for this class, null is passed to execute.
                            operation.execute(webViewBridge, url, callbackId, data, activity, activityResultModel, params.get(operationClass));
                        }

                        @Override
                        public void onDenied() {
                            JsCallDispatcher.getInstance().callback(webViewBridge, callbackId, JsBridgeOperation.buildResponse(false, CursorUtils.getString(R.string
                                    .no_permission), "1", null));
                        }
                    }, ((UrlListProvider) operation).getUrlList());
                } else {
                    ((JsBridgeOperation) operation).execute(webViewBridge, url, callbackId, data, activity, activityResultModel, params.get(operationClass));
                }
            } catch (InstantiationException e) {
                // Every failure is only printed and logged, with a null message logged as an empty
                // string, and no response is sent back to the page.
                e.printStackTrace();
                Logger.error(TAG, e.getMessage() == null ? "" : e.getMessage());
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                Logger.error(TAG, e.getMessage() == null ? "" : e.getMessage());
            } catch (JsBridgeException e) {
                e.printStackTrace();
                Logger.error(TAG, e.getMessage() == null ? "" : e.getMessage());
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                Logger.error(TAG, throwable.getMessage() == null ? "" : throwable.getMessage());
            }
        }
    }

    /**
     * Handles one xuntong: URL and always returns true. XuntongSchemeParser splits the URL into a
     * pair: first names the operation for OperationFactory, and second is checked for emptiness,
     * passed to handleMessageFromXT with each error reply and handed to handleRequest with the
     * whole pair.
     */
    public static boolean runOperation(final Activity activity,
                                       final WebViewBridge webViewBridge,
                                       final String url,
                                       ActivityResultModel activityResultModel,
                                       IntentModel intentModel,
                                       Object... args) {
        final Pair<String, String> pair = XuntongSchemeParser.parseXuntongScheme(url);

        final BaseOperation operation = OperationFactory.create(activity, pair.first, args);
        // When OperationFactory finds nothing, the reply uses has_no_bridge with code "404". When
        // pair.second is empty, the reply uses input_params_can_not_regnize with code "1". Either
        // way, the operation is not run.
        if (operation == null) {
            //没找到实现类
            JsCallDispatcher.getInstance().handleMessageFromXT(webViewBridge, pair.second,
                    JsResponse.encodeResult(false, CursorUtils.getString(R.string.has_no_bridge), "404", null));
        } else if (TextUtils.isEmpty(pair.second)) {
            //没解析到参数
            JsCallDispatcher.getInstance().handleMessageFromXT(webViewBridge, pair.second,
                    JsResponse.encodeResult(false, CursorUtils.getString(R.string.input_params_can_not_regnize), "1", null));
        } else {
            // The models and the bridge must be set before handleRequest, including on the deferred
            // permission path.
            operation.setActivityResultModel(activityResultModel);
            operation.setIntentModel(intentModel);
            operation.setWebView(webViewBridge);
            // On denial, the page gets the no_permission text with code "1" instead of a result.
            if (operation instanceof UrlListProvider) {
                PermissionManager.getInstance().requestPermissions2(activity, 0, new PermissionManager.PermissionCallback() {
                    @Override
                    public void onSuccess() {
                        operation.handleRequest(url, pair);
                    }

                    @Override
                    public void onDenied() {
                        JsCallDispatcher.getInstance().handleMessageFromXT(webViewBridge, pair.second,
                                JsResponse.encodeResult(false, CursorUtils.getString(R.string.no_permission), "1", null));
                    }
                }, ((UrlListProvider) operation).getUrlList());
            } else {
                // Anything thrown by handleRequest is only printed, so the page gets no error
                // reply on this path. The try does not wrap the permission branch above.
                try {
                    operation.handleRequest(url, pair);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * @param uri                 要被解析的uri
     * @param activity            Activity的对象
     * @param activityResultModel 处理onActivityResult回调
     */
    public void handleUri(WebViewBridge webViewBridge, String originUrl,
                          Uri uri, Activity activity, ActivityResultModel activityResultModel,
                          Map<Class<T>, Object> params) {
        String nameSpace = uri.getHost();
        String function = "";
        if (uri.getPathSegments() != null && uri.getPathSegments().size() > 0) {
            function = uri.getPathSegments().get(0);
        }
        String callbackId = String.valueOf(uri.getPort());
        String data = uri.getQuery();

        Logger.info(TAG, "call |=| nameSpace:" + nameSpace + " | "
                + "function:" + function + " | "
                + "callbackId:" + callbackId + " | "
                + "data:" + data);

        dispatchOperation(webViewBridge, originUrl, nameSpace, function, callbackId, data, activity, activityResultModel, params);
    }

    /**
     * 针对系统WebView处理xuntong:协议的URL
     *
     * @param activity            Activity
     * @param webView             WebView
     * @param url                 URL
     * @param activityResultModel ActivityResult的回调model
     * @return boolean
     */
    public boolean handleTbsWebViewUrl(Activity activity, WebView webView, String url,
                                       ActivityResultModel activityResultModel, IntentModel intentModel, Object... args) {
        // Accepts only URLs that begin with the case-sensitive prefix xuntong: while the activity
        // is not finishing. true means the request was queued on the executor, not that it has
        // run; a view that is not a WebViewBridge is declined with false.
        if (url.startsWith(SCHEME_PREFIX) && !activity.isFinishing()) {
            WebViewBridge webViewBridge = null;
            if (webView instanceof WebViewBridge) {
                webViewBridge = (WebViewBridge) webView;
                dispatchAsync(activity, webViewBridge, url, activityResultModel, intentModel, args);
            } else {
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same checks, queuing and return values as the overload above, for the com.tencent.smtt.sdk
     * WebView type.
     */
    public boolean handleTbsWebViewUrl(Activity activity, com.tencent.smtt.sdk.WebView webView, String url,
                                       ActivityResultModel activityResultModel, IntentModel intentModel, Object... args) {
        if (url.startsWith(SCHEME_PREFIX) && !activity.isFinishing()) {
            WebViewBridge webViewBridge = null;
            if (webView instanceof WebViewBridge) {
                webViewBridge = (WebViewBridge) webView;
                dispatchAsync(activity, webViewBridge, url, activityResultModel, intentModel, args);
            } else {
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * 针对系统WebView处理cloudhub协议的URL
     *
     * @param webView             WebView
     * @param selfUrl             WebView context的URL
     * @param uriStr              URL
     * @param activity            Activity
     * @param activityResultModel ActivityResult的回调model
     * @param params              operation 参数
     * @return boolean 是否已处理
     */
    public boolean handleCloudhubTbsWebView(@NonNull final WebView webView,
                                            @NonNull final String selfUrl,
                                            @NonNull final String uriStr,
                                            @NonNull final Activity activity,
                                            ActivityResultModel activityResultModel,
                                            Map<Class<T>, Object> params) {
        // Returns true for every URI whose scheme is exactly cloudhub. This includes the case
        // where nothing is queued because the view is not a WebViewBridge or the executor is null
        // or shut down. An empty string or any other scheme gives false.
        boolean isProcessed = false;

        if (TextUtils.isEmpty(uriStr)) {
            isProcessed = false;
        } else {
            final Uri uri = Uri.parse(uriStr);
            if (uri != null && uri.getScheme() != null && uri.getScheme().equals("cloudhub")) {
                isProcessed = true;
                if (webView instanceof WebViewBridge &&
                        executor != null && !executor.isShutdown()) {
                    // The URI parsed here is reused by handleUri on the pool thread, so the string
                    // is parsed only once.
                    executor.execute(new PriorityTask(0, new Runnable() {
                        @Override
                        public void run() {
                            handleUri((WebViewBridge) webView, selfUrl, uri, activity, activityResultModel, params);
                        }
                    }));
                }
            }
        }
        return isProcessed;
    }

    /**
     * Same logic and return values as the overload above, for the com.tencent.smtt.sdk WebView
     * type.
     */
    public boolean handleCloudhubTbsWebView(@NonNull final com.tencent.smtt.sdk.WebView tbsWebView,
                                            @NonNull final String selfUrl,
                                            @NonNull final String uriStr,
                                            @NonNull final Activity activity,
                                            final ActivityResultModel activityResultModel,
                                            final Map<Class<T>, Object> params) {
        boolean isProcessed = false;

        if (TextUtils.isEmpty(uriStr)) {
            isProcessed = false;
        } else {
            final Uri uri = Uri.parse(uriStr);
            if (uri != null && uri.getScheme() != null && uri.getScheme().equals("cloudhub")) {
                isProcessed = true;
                if (tbsWebView instanceof WebViewBridge &&
                        executor != null && !executor.isShutdown()) {
                    executor.execute(new PriorityTask(0, new Runnable() {
                        @Override
                        public void run() {
                            handleUri((WebViewBridge) tbsWebView, selfUrl, uri, activity, activityResultModel, params);
                        }
                    }));
                }
            }
        }

        return isProcessed;
    }

    /**
     * 注册指定operation 用来框架外注入operation
     *
     * @param operation operation名称
     */
    public void registerOperation(String operation) {
        // The class comes from JsBridgeManager's registry under the same name. put replaces any
        // existing entry for that name, built-in ones included.
        operationClasses.put(operation, JsBridgeManager.getInstance().getOperationClass(operation));
    }
}
