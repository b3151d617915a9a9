/*
 * A WebChromeClient for light-app pages that logs console output and shows JS alerts in a single
 * native dialog. It plays full-screen video in landscape, forwards page titles to the activity,
 * and answers every file-chooser request with no file. mJsAlertDialog and mOldJsResult hold the
 * one pending alert, so a new alert or onDestroy can dismiss it and cancel its JsResult.
 * videoView, parentView and videoCallBack together track the custom view that is showing.
 */
package com.dornemex.xuntong.lightapp.runtime;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.hqy.yzj.R;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsChromeClient;

/**
 * 轻应用用到的chrome客户端对象.<br>
 * 需要的适用于处理js的地方.
 */
public class LightAppWebViewChromeClient extends JsChromeClient {
    private static String TAG = "LightApp";
    private LightAppActivity activity;
    private AlertDialog.Builder builder = null;
    private AlertDialog mJsAlertDialog = null;
    private JsResult mOldJsResult = null;
    public static final int REQ_CODE_LOCATION = 100;
    private View videoView=null;
    private ViewGroup parentView;
    private CustomViewCallback videoCallBack;

    /**
     * 构造函数
     * @param activity 对象
     */
    public LightAppWebViewChromeClient(LightAppActivity activity) {
        super(activity, null);
        this.activity = activity;
    }

    public View getVideoView(){
    	return this.videoView;
    }
    /**
     * 重写打印日志
     * @param consoleMessage 日志
     * @return 布尔
     */
    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        Log.d(TAG, consoleMessage.message() + " -- From line "
                + consoleMessage.lineNumber() + " of "
                + consoleMessage.sourceId());
        // Returning true marks the message as handled by this client.
        return true;
    }

    @Override
    public void onDestroy(){ //关闭时，若显示JsDialog则需要隐藏
        // Dismisses an open alert and cancels its JsResult, so the page's waiting alert() call
        // returns.
        if (mJsAlertDialog != null && mJsAlertDialog.isShowing()){
            mJsAlertDialog.dismiss();
        }
        if (mOldJsResult != null) {
            mOldJsResult.cancel();
            mOldJsResult = null;
        }
    }

    /**
     * 重写拦截地址权限
     * @param origin 地址
     * @param callback 权限
     */
    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        super.onGeolocationPermissionsShowPrompt(origin, callback);
    }

    @Override
	public void onHideCustomView() {
		// Does nothing unless a video view is showing. Otherwise it restores the title bar and
		// portrait orientation, removes the view from the layout it was added to, and tells the
		// WebView the view is gone.
		if (videoView!=null) {
			activity.getTitleBar().setVisibility(View.VISIBLE);
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			parentView.removeView(videoView);
			videoView=null;
			videoCallBack.onCustomViewHidden();		
		}
	}

    /**
     * 重写监听所有的alert.
     * @param view 对象
     * @param url 地址
     * @param message 消息
     * @param result 结果
     * @return 布尔
     */
    @Override
    public boolean onJsAlert(WebView view, String url, String message,
    		final JsResult result) {
        if (message != null) {
            Log.i(TAG, message);
        }

        // The builder is made once from the first WebView's context and reused. Message and button
        // are replaced on every call, and the OK listener confirms only the JsResult of its own
        // call.
        if (builder == null) {
            builder = new AlertDialog.Builder(view.getContext());
        }
        builder.setMessage(message).setPositiveButton(R.string.btn_dialog_ok, 
	           new AlertDialog.OnClickListener() {
	               @Override
	               public void onClick(DialogInterface dialog, int which) {
	                   dialog.dismiss();
	            result.confirm();
	               }
	           });
        // Not cancelable, so only the OK button confirms the result.
        builder.setCancelable(false);

        // Only one alert is shown at a time: an earlier dialog is closed and its JsResult
        // cancelled before the new one replaces it.
        if (mJsAlertDialog != null && mJsAlertDialog.isShowing()){
            mJsAlertDialog.dismiss();
        }
        if (mOldJsResult != null) {
            mOldJsResult.cancel();
            mOldJsResult = null;
        }
        mOldJsResult = result;     //存入当前的result，可以关闭
        mJsAlertDialog = builder.create();
        mJsAlertDialog.show();
        return true;
    }

    /**
     * 重写透出标题
     * @param view 对象
     * @param title 标题
     */
    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        activity.setTitleIfEmpty(title);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // Returning false tells the WebView this client will not invoke filePathCallback.
        return false;
    }

    @Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		// Orientation and title bar change even when a view is already showing. In that case the
		// new view is refused at once through its callback, and the first view stays.
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		activity.getTitleBar().setVisibility(View.GONE);
		if (videoView!=null) {
			callback.onCustomViewHidden();
		}else {
			// The video view is added to the shell layout and kept with its callback until
			// onHideCustomView removes it.
			parentView=(ViewGroup) activity.findViewById(R.id.layout_xtshell);
			parentView.addView(view);
            videoView=view;
            videoCallBack=callback;
		}		
	}
    /**
     * openFileChoose回调方法, 直接返回空结果
     * @param uploadMsgs uploadMsg
     **/
    @Override
    public void openFileChooser(ValueCallback<Uri> uploadMsgs) {
        // A null value ends the upload request with no file chosen.
        uploadMsgs.onReceiveValue(null);
    }

    /**
     * openFileChoose回调方法, 直接返回空结果
     */
    @Override
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
        // acceptType is ignored, and the request is answered with no file.
        this.openFileChooser(uploadMsg);
    }

    /**
     * openFileChoose回调方法, 直接返回空结果
     */
    @Override
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        // acceptType and capture are ignored, and the request is answered with no file.
        this.openFileChooser(uploadMsg);
    }
}
