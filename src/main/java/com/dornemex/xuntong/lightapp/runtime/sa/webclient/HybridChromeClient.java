/*
 * Handles browser-chrome events for an X5 web view: JavaScript alerts and prompts, geolocation
 * prompts, file choosing, and progress and title changes. A prompt message goes first to the
 * JsCallJavaDispatcher. If the dispatcher does not take it, a message starting with "xuntong:"
 * goes to the prompt handler or the fallback handler, and anything else gets the default chrome
 * behaviour. A file request stores the page's value callback and opens a chooser through
 * ActivityFileChooser, passing this object as the FileChooserCallback; the result is later
 * delivered in onReceiveValue. The host must forward onActivityResult here so that both the file
 * chooser and the dispatcher's ActivityResultModel receive results, and must call onDestroy to
 * close any alert still showing.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.webclient;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.hqy.yzj.R;
import com.dornemex.xuntong.lightapp.runtime.sa.context.FileChooserCallback;
import com.dornemex.xuntong.lightapp.runtime.sa.context.PageStateCallback;
import com.dornemex.xuntong.lightapp.runtime.sa.common.JsCallJavaDispatcher;
import com.dornemex.xuntong.lightapp.runtime.sa.utils.ActivityFileChooser;
import com.dornemex.xuntong.lightapp.runtime.sa.bluetooth.ActivityResultModel;
import com.dornemex.xuntong.lightapp.runtime.sa.webview.WebViewBridge;
import com.dornemex.xuntong.lightapp.runtime.webview.JsPromptHandler;
import com.dornemex.xuntong.lightapp.runtime.sa.context.ActivityResultListener;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.galvonex.permission.PermissionUtils;
import com.galvonex.utils.Logger;

import java.util.Map;

import org.apache.commons.collections.map.HashedMap;

/**
 * Bridges X5 chrome callbacks to the host activity and acts as its own file-chooser callback, so
 * chosen files come back through onReceiveValue.
 */
@TargetApi(11)
/**
 * 基于X5内核的WebChromeClient
 *
 */
public class HybridChromeClient extends WebChromeClient implements ActivityResultListener, FileChooserCallback {
    /**
     * Log tag shared by the console and prompt logging.
     */
    private final String TAG = "ChromeClientX5";
    private Activity mActivity;
    private JsCallJavaDispatcher mJsCallJava;
    /**
     * Pending single-file callback set by openFileChooser; it is cleared once a value is
     * delivered.
     */
    private ValueCallback<Uri> uploadMessage = null;
    /**
     * Pending multi-file callback set by onShowFileChooser; it is cleared once a value is
     * delivered, and replaced (after being answered with null) when a new request arrives.
     */
    private ValueCallback<Uri[]> uploadMessageArray = null;
    private PageStateCallback mProgress;
    /**
     * Created lazily on the first alert and reused, so every alert after that shares the context
     * of the first alert's web view.
     */
    private AlertDialog.Builder builder = null;
    /**
     * The alert currently on screen and its unanswered result, kept so that a newer alert or
     * onDestroy can dismiss the dialog and cancel the result.
     */
    private AlertDialog mJsAlertDialog = null;
    private JsResult pendingJsResult = null;
    /**
     * Gets "xuntong:" prompt messages that the dispatcher did not take; it is tried before
     * fallbackHandler.
     */
    private HybridWebViewClient2 promptHandler;
    /**
     * Used for "xuntong:" messages only when promptHandler is null.
     */
    private JsPromptHandler fallbackHandler;



    private ActivityResultModel mActivityResultModel = new ActivityResultModel();
    
    /**
     * Handed to the dispatcher on every prompt; setCallbackMap replaces the whole map rather than
     * merging into it.
     */
    private Map<Class, Object> mCallbackMap = new HashedMap();

    /**
     * Runs the camera, file and video pickers and reports back through this object's
     * onReceiveValue.
     */
    private ActivityFileChooser mOpenFileChooserModel = new ActivityFileChooser();
    /**
     * mProgressBar may be null; the progress and title callbacks check it before use.
     */
    public HybridChromeClient(Activity activity, PageStateCallback mProgressBar) {
        mActivity = activity;
        mProgress = mProgressBar;
    }

    public void setFallbackHandler(JsPromptHandler fallbackHandler) {
        this.fallbackHandler = fallbackHandler;
    }
    
    public void setPromptHandler(HybridWebViewClient2 promptHandler) {
        this.promptHandler = promptHandler;
    }
    
    @Override
    public boolean hasValueCallback() {
        // True while either kind of file callback is still waiting for a result.
        return uploadMessage != null || uploadMessageArray != null ? true : false;
    }

    /**
     * Every result goes to both models, so dispatcher-started activities and file pickers can
     * share one host forwarding path.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mActivityResultModel.onActivityResult(requestCode, resultCode, data);
        mOpenFileChooserModel.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        Logger.warn(TAG,
                "onConsoleMessage message:" + consoleMessage.message() + "   lineNumber:" + consoleMessage.lineNumber()
                        + "  sourceID:" + consoleMessage.sourceId());
        return super.onConsoleMessage(consoleMessage);
    }

    /**
     * Closes a showing alert and cancels its JsResult, so the page's script is not left waiting
     * after the view goes away.
     */
    public void onDestroy() {
        if (mJsAlertDialog != null && mJsAlertDialog.isShowing()) {
            mJsAlertDialog.dismiss();
        }
        if (pendingJsResult != null) {
            pendingJsResult.cancel();
            pendingJsResult = null;
        }
    }

    /**
     * Answers a geolocation prompt with a dialog that shows the requesting origin; OK grants
     * access and Cancel denies it, and neither choice is remembered (the last argument is false).
     */
    @Override
    public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissionsCallback callback) {
        //定位闪退的错误的崩溃，需要检查定位的权限
        if (!PermissionUtils.hasPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION)) {
            PermissionUtils.requestPermission(mActivity, 100, Manifest.permission.ACCESS_FINE_LOCATION);
        }
        // The dialog opens at once, without waiting for the runtime permission answer requested
        // with code 100 just above. Since it cannot be cancelled, the callback is invoked only
        // through one of the two buttons.
        new AlertDialog.Builder(mActivity)
                .setMessage(origin)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.invoke(origin, true, false);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.invoke(origin, false, false);
                    }
                })
                .setCancelable(false)
                .show();
    }

    @Override
    public void onHideCustomView() {
        super.onHideCustomView();
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult jsResult) {
        // The builder keeps the context of the first view that raised an alert.
        if (this.builder == null) {
            this.builder = new AlertDialog.Builder(view.getContext());
        }
        // The positive button confirms the JsResult of this particular call, which unblocks the
        // page's alert().
        this.builder.setMessage(message).setPositiveButton(R.string.btn_dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                jsResult.confirm();
            }
        });
        //不响应back事件
        this.builder.setCancelable(false);

        // Only one alert is kept open: the previous dialog is dismissed and its result cancelled
        // before the new one is tracked.
        if (mJsAlertDialog != null && mJsAlertDialog.isShowing()) {
            mJsAlertDialog.dismiss();
        }
        if (pendingJsResult != null) {
            pendingJsResult.cancel();
            pendingJsResult = null;
        }
        // pendingJsResult stays set after OK is pressed, so onDestroy or the next alert calls
        // cancel() on it as well.
        pendingJsResult = jsResult;
        mJsAlertDialog = builder.create();
        mJsAlertDialog.show();
        // Returning true tells X5 that this client has shown the alert itself.
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView webView, String s, String s1, JsResult jsResult) {
        return super.onJsConfirm(webView, s, s1, jsResult);
    }

    /**
     * Routes prompt() calls in a fixed order: the dispatcher, then the "xuntong:" prefix, then the
     * superclass. Every branch that handles a message confirms the prompt first, because an
     * unanswered prompt blocks the page.
     */
    @Override
    public boolean onJsPrompt(WebView webView, String s, String message, String s2, JsPromptResult jsPromptResult) {
        Logger.info(TAG, "onJsPrompt  message:" + message);
        boolean processResult = false;
        String rawUrl = webView.getUrl();
        // The dispatcher also receives this client's ActivityResultModel, so activities it starts
        // report back through onActivityResult.
        if ((mJsCallJava != null && mJsCallJava.handleCloudhubTbsWebView(webView, rawUrl, message, mActivity, mActivityResultModel, mCallbackMap))) {
            processResult = true;
            // Warning： 每个消息必须返回结果，否则h5被阻塞
            jsPromptResult.confirm();
        } else if (message != null && message.startsWith("xuntong:")) {
            // Warning： 每个消息必须返回结果，否则h5被阻塞
            jsPromptResult.confirm();
            // The prompt is already confirmed and true is returned even when the view is not a
            // WebViewBridge or neither handler is set; in those cases no handler runs.
            if (webView instanceof WebViewBridge) {
                if (promptHandler != null) {
                    promptHandler.handleJsCall(webView, message);
                } else if (fallbackHandler != null) {
                    fallbackHandler.dispatchXuntongUrl(webView, message);
                }
            }
            processResult = true;
        } else {
            // Any other message, including a null one, gets X5's default prompt behaviour.
            processResult = super.onJsPrompt(webView, s, message, s2, jsPromptResult);
        }
        return processResult;
    }

    @Override
    public void onProgressChanged(WebView webView, int i) {
        super.onProgressChanged(webView, i);
        // Progress is passed on as X5 reports it, after the superclass has handled it.
        if (mProgress != null) {
            mProgress.onProgressChanged(i);
        }
    }

    /**
     * Each pending callback gets its own argument (uri for the single-file form, results for the
     * array form) and is then cleared, so a page callback fires only once.
     */
    @Override
    public void onReceiveValue(Uri uri, Uri[] results) {
        if (uploadMessage != null) {
            uploadMessage.onReceiveValue(uri);
            uploadMessage = null;
        }
        if (uploadMessageArray != null) {
            uploadMessageArray.onReceiveValue(results);
            uploadMessageArray = null;
        }
    }
    @Override
    public void onReceivedTitle(WebView webView, String s) {
        super.onReceivedTitle(webView, s);
        if (mProgress != null) {
            mProgress.onTitleChanged(s);
        }

    }
    @Override
    public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {
        super.onShowCustomView(view, customViewCallback);
    }

    /**
     * Chooses a picker from the first accept type and always returns true, which makes this client
     * responsible for later calling filePathCallback through onReceiveValue.
     */
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // An earlier request that is still open is answered with null before being replaced, so
        // its page call completes.
        if (uploadMessageArray != null) {
            uploadMessageArray.onReceiveValue(null);
        }
        uploadMessageArray = filePathCallback;
        if(fileChooserParams.getAcceptTypes()!=null){
            // A missing first entry, or an empty array, becomes "", which falls through to the
            // image picker.
            String acceptTypes = fileChooserParams.getAcceptTypes().length > 0 ? fileChooserParams.getAcceptTypes()[0] == null ? "" : fileChooserParams.getAcceptTypes()[0] : "";
            if (acceptTypes.equals("file/*")) {
                mOpenFileChooserModel.showFileSourceDialog(this.mActivity, ActivityFileChooser.cameraKind, this);
                return true;
            }
            if (acceptTypes.startsWith("video/")) {
                mOpenFileChooserModel.startVideoCapture(this.mActivity, acceptTypes.startsWith("video/*"),
                        ActivityFileChooser.genericRequest, this);
                return true;
            }
        }
        // Also reached when getAcceptTypes() returns null, or for types such as "image/png".
        mOpenFileChooserModel.showImageSourceDialog(this.mActivity, ActivityFileChooser.cameraKind, this);
        return true;
    }

    /**
     * Single-URI form of the chooser, with the same routing as onShowFileChooser. Here a null
     * acceptType becomes "" and therefore selects the image picker.
     */
    @Override
    public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
        uploadMessage = valueCallback;
        acceptType = acceptType == null ? "" : acceptType;
        if (acceptType.equals("file/*")) {
            mOpenFileChooserModel.showFileSourceDialog(this.mActivity, ActivityFileChooser.cameraKind, this);
        } else if (acceptType.startsWith("video/")) {
            mOpenFileChooserModel.startVideoCapture(this.mActivity, acceptType.startsWith("video/*"),
                    ActivityFileChooser.genericRequest, this);
        } else {
            mOpenFileChooserModel.showImageSourceDialog(this.mActivity, ActivityFileChooser.cameraKind, this);
        }
    }

    /**
     * The dispatcher receives the map given here on each prompt that follows.
     */
    public void setCallbackMap(Map<Class, Object> callbackMap) {
        mCallbackMap = callbackMap;
    }
    public void setJsCallJava(JsCallJavaDispatcher jsCallJave) {
        mJsCallJava = jsCallJave;
    }
}
