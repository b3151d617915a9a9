/*
 * Chrome client for the hybrid WebView. It carries JavaScript-to-native calls that pages send
 * through prompt(), shows alert() and geolocation dialogs, forwards progress and title to a
 * PageStateCallback, and runs file uploads. Bridge calls go first to the JsCallJavaDispatcher;
 * messages with the xuntong: prefix then go to the HybridWebViewClient or the
 * LightAppWebViewClient set through the setters. File choosing hands this object to
 * ActivityFileChooser as a FileChooserCallback, so the host must pass activity results to
 * onActivityResult, and the chosen files reach the pending WebView callback through
 * onReceiveValue. The host should call onDestroy so a waiting alert is released.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.webclient;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.hqy.yzj.R;
import com.dornemex.xuntong.lightapp.runtime.LightAppWebViewClient;
import com.dornemex.xuntong.lightapp.runtime.sa.common.JsCallJavaDispatcher;
import com.dornemex.xuntong.lightapp.runtime.sa.context.ActivityResultListener;
import com.dornemex.xuntong.lightapp.runtime.sa.context.FileChooserCallback;
import com.dornemex.xuntong.lightapp.runtime.sa.context.PageStateCallback;
import com.dornemex.xuntong.lightapp.runtime.sa.bluetooth.ActivityResultModel;
import com.dornemex.xuntong.lightapp.runtime.sa.utils.ActivityFileChooser;
import com.dornemex.xuntong.lightapp.runtime.sa.webview.WebViewBridge;
import com.galvonex.permission.PermissionUtils;
import com.galvonex.utils.Logger;

import java.util.Map;

import org.apache.commons.collections.map.HashedMap;

public class JsChromeClient extends WebChromeClient implements
        ActivityResultListener, FileChooserCallback {
    /**
     * Request code used when asking for the fine-location permission.
     */
    public static final int REQ_CODE_LOCATION = 100;

    private final String TAG = "ChromeClient";

    private LightAppWebViewClient mLightAppWebViewClient;
    private HybridWebViewClient mWebViewClient;
    private JsCallJavaDispatcher mJsCallJava;

    private PageStateCallback mProgress;

    /**
     * The builder is kept and reused for every alert; mJsAlertDialog and mOldJsResult track the
     * one alert that may be showing.
     */
    private AlertDialog.Builder builder = null;
    private AlertDialog mJsAlertDialog = null;
    private android.webkit.JsResult mOldJsResult = null;

    private Activity mActivity;

    /**
     * Passed to the dispatcher on each bridge call; setCallbackMap replaces it.
     */
    private Map<Class, Object> mCallbackMap = new HashedMap();

    private ActivityResultModel mActivityResultModel = new ActivityResultModel();

    private ActivityFileChooser mOpenFileChooserModel = new ActivityFileChooser();

    /**
     * Pending upload callbacks: the first serves the single-Uri openFileChooser path, the second
     * serves onShowFileChooser. Each is cleared once it receives a value.
     */
    private ValueCallback<Uri> mChromeUploadFileCallBack;
    private ValueCallback<Uri[]> mChromeUploadFileCallBack_v500;

    @Override
    public boolean hasValueCallback() {
        // True while either upload callback is still waiting for a result.
        return mChromeUploadFileCallBack != null || mChromeUploadFileCallBack_v500 != null;
    }

    public JsChromeClient(Activity activity, PageStateCallback progress) {
        mActivity = activity;
        this.mProgress = progress;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is offered to both the operation model and the file chooser, in that order.
        mActivityResultModel.onActivityResult(requestCode, resultCode, data);
        mOpenFileChooserModel.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConsoleMessage(String message, int lineNumber, String sourceID) {
        super.onConsoleMessage(message, lineNumber, sourceID);
        Logger.warn(TAG, "onConsoleMessage message:" + message + "   lineNumber:" + lineNumber + "  sourceID:" + sourceID);
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        return super.onConsoleMessage(consoleMessage);
    }

    public void onDestroy() {
        // Dismissing the dialog alone would leave the page's alert() call waiting, so the pending
        // result is also cancelled.
        if (mJsAlertDialog != null && mJsAlertDialog.isShowing()) {
            mJsAlertDialog.dismiss();
        }
        if (mOldJsResult != null) {
            mOldJsResult.cancel();
            mOldJsResult = null;
        }
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(final String origin,
                                                   final GeolocationPermissions.Callback callback) {
        // The permission request is not awaited. The dialog is shown at once, and the WebView
        // grant below depends only on the user's choice in it.
        boolean granted = PermissionUtils.hasPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION);
        if (!granted) {
            PermissionUtils.requestPermissions(mActivity, REQ_CODE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        }
        // Not cancelable, so the callback is always answered by one of the two buttons.
        new AlertDialog.Builder(mActivity)
                .setMessage(origin)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The third argument, false, means the grant is not retained, so the
                        // prompt comes back on the next request from this origin.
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
    public boolean onJsAlert(WebView view, String url, String message,
                             final android.webkit.JsResult result) {

        // The builder is created once, with the context of the first view that shows an alert, and
        // reused afterwards.
        if (builder == null) {
            builder = new AlertDialog.Builder(view.getContext());
        }
        builder.setMessage(message)
                .setPositiveButton(
                        R.string.btn_dialog_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                                result.confirm();
                            }
                        });

        builder.setCancelable(false);

        // Only one alert is kept. A new one closes the old dialog and cancels its result, so that
        // earlier alert() call returns.
        if (mJsAlertDialog != null && mJsAlertDialog.isShowing()) {
            mJsAlertDialog.dismiss();
        }

        if (mOldJsResult != null) {
            mOldJsResult.cancel();
            mOldJsResult = null;
        }

        mOldJsResult = result;
        mJsAlertDialog = builder.create();
        mJsAlertDialog.show();
        // True tells the WebView the alert is handled here and must wait for confirm or cancel.
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message,
                               final android.webkit.JsResult result) {
        return super.onJsConfirm(view, url, message, result);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message,
                              String defaultValue, JsPromptResult result) {
        Logger.info(TAG, "onJsPrompt  message:" + message);

        String mqString = view.getUrl();

        boolean flag = false;

        // The dispatcher gets the first chance. If it handles the message, the prompt is confirmed
        // without a value.
        if (mJsCallJava != null && mJsCallJava.handleCloudhubTbsWebView(view, mqString, message, mActivity,
                mActivityResultModel, mCallbackMap)) {

            result.confirm();
            flag = true;

        } else if (message != null && message.startsWith("xuntong:")) {
            // The prompt is confirmed before the call is handled, so the page's prompt() returns
            // at once.
            result.confirm();
            // If the view is not a WebViewBridge, or neither client is set, the call is dropped
            // but the prompt stays confirmed. HybridWebViewClient wins when both clients are set.
            if (view instanceof WebViewBridge) {
                if (mWebViewClient != null) {
                    mWebViewClient.handleJsCall(view, message);
                } else if (mLightAppWebViewClient != null) {
                    mLightAppWebViewClient.handleBridgeUrl(view, message);
                }
            }
            flag = true;
        } else {
            // Any other prompt gets the default WebView handling.
            flag = super.onJsPrompt(view, url, message, defaultValue, result);
        }

        return flag;
    }


    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);

        if (mProgress != null) {
            mProgress.onProgressChanged(newProgress);
        }
    }


    @Override
    public void onReceiveValue(Uri uri, Uri[] uris) {
        // Each callback that is set is invoked once, with the single Uri or the array, and then
        // cleared.
        if (this.mChromeUploadFileCallBack != null) {
            mChromeUploadFileCallBack.onReceiveValue(uri);
            mChromeUploadFileCallBack = null;
        }
        if (this.mChromeUploadFileCallBack_v500 != null) {
            mChromeUploadFileCallBack_v500.onReceiveValue(uris);
            mChromeUploadFileCallBack_v500 = null;
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);

        if (mProgress != null) {
            mProgress.onTitleChanged(title);
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView,
                                     ValueCallback<Uri[]> filePathCallback,
                                     WebChromeClient.FileChooserParams fileChooserParams) {
        // A callback still waiting from an earlier chooser is closed with null before it is
        // replaced, since WebView expects each one to be answered.
        if (this.mChromeUploadFileCallBack_v500 != null) {
            mChromeUploadFileCallBack_v500.onReceiveValue(null);
        }
        this.mChromeUploadFileCallBack_v500 = filePathCallback;
        boolean onlyImg = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && fileChooserParams.getAcceptTypes() != null && fileChooserParams.getAcceptTypes().length > 0) {
            String acceptType = fileChooserParams.getAcceptTypes()[0] == null ? "" : fileChooserParams.getAcceptTypes()[0];
            if (acceptType.equals("file/*")) {
                mOpenFileChooserModel.showFileSourceDialog(mActivity, ActivityFileChooser.cameraKind, this);
                onlyImg = true;
            } else if (acceptType.startsWith("video/")) {
                mOpenFileChooserModel.startVideoCapture(mActivity, acceptType.startsWith("video/*"), ActivityFileChooser.genericRequest, this);
                onlyImg = true;
            }

        }
        //该所有类型都选择图片
        if (!onlyImg) {
            // Reached for any other type, for no accept types, or below Lollipop.
            mOpenFileChooserModel.showImageSourceDialog(mActivity, ActivityFileChooser.cameraKind, this);
        }
        // Always true: the callback is kept and answered later through onReceiveValue.
        return true;

    }

    /**
     * Legacy single-file entry point; it always offers the image source dialog, whatever type is
     * asked for.
     */
    public void openFileChooser(ValueCallback<Uri> uploadFile) {
        this.mChromeUploadFileCallBack = uploadFile;
        mOpenFileChooserModel.showImageSourceDialog(mActivity, ActivityFileChooser.cameraKind, this);
    }

    /**
     * The accept type is dropped here, unlike in the three-argument form.
     */
    public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType) {
        openFileChooser(uploadFile);
    }


    @Override
    public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
        this.mChromeUploadFileCallBack = uploadFile;
        // Same type rules as onShowFileChooser. A null type is treated as empty and so falls
        // through to the image dialog.
        acceptType = acceptType == null ? "" : acceptType;
        if (acceptType.equals("file/*")) {
            mOpenFileChooserModel.showFileSourceDialog(mActivity, ActivityFileChooser.cameraKind, this);
        } else if (acceptType.startsWith("video/")) {
            mOpenFileChooserModel.startVideoCapture(mActivity, acceptType.startsWith("video/*"), ActivityFileChooser.genericRequest, this);
        } else {
            mOpenFileChooserModel.showImageSourceDialog(mActivity, ActivityFileChooser.cameraKind, this);
        }
    }


    public void setCallbackMap(Map<Class, Object> mCallbackMap) {
        this.mCallbackMap = mCallbackMap;
    }

    public void setJsCallJava(JsCallJavaDispatcher mJsCallJava) {
        this.mJsCallJava = mJsCallJava;
    }

    public void setLightAppWebViewClient(LightAppWebViewClient webViewClient) {
        this.mLightAppWebViewClient = webViewClient;
    }

    public void setWebViewClient(HybridWebViewClient webViewClient) {
        this.mWebViewClient = webViewClient;
    }
}
