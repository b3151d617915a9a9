/*
 * A chrome client for the light-app web view, built on HybridChromeClient. JavaScript alerts
 * appear in a single non-cancelable dialog, and only the newest pending JsResult is kept, so an
 * older one is cancelled when a new alert arrives. onDestroy dismisses that dialog and cancels any
 * leftover result. Full-screen video switches to landscape, hides the title bar and attaches the
 * video view to layout_xtshell, and onHideCustomView undoes these steps. Console messages are
 * logged, and geolocation prompts ask for location permission when it is missing, then show the
 * requesting origin in an allow-or-deny dialog.
 */
package com.dornemex.xuntong.lightapp.runtime.webview;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.hqy.yzj.R;
import com.dornemex.xuntong.lightapp.runtime.LightAppActivity;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.HybridChromeClient;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.WebView;
import com.galvonex.permission.PermissionUtils;

/**
 * 实现类似h5网页的对话框
 */
public class LightAppWebChromeClient extends HybridChromeClient {

    /**
     * Typed as LightAppActivity because the full-screen handling needs its title bar and
     * orientation control.
     */
    private LightAppActivity activity;

    public LightAppWebChromeClient(LightAppActivity activity) {
	super(activity, null);
	this.activity = activity;
    }

    private AlertDialog.Builder builder = null;
    private static String TAG = "LightApp";
    private AlertDialog mJsAlertDialog = null;
    private JsResult jsResult = null;

    @Override
    public boolean onJsAlert(final WebView view, String url, String message, final JsResult result) {
	if (null != message) {
	    Log.i(TAG, message);
	}

	// The builder is created once, from the first alert's view context, and reused. Each alert
	// overwrites its message and button.
	if (null == builder) {
	    builder = new AlertDialog.Builder(view.getContext());

	}

	builder.setMessage(message)
		.setPositiveButton(R.string.btn_dialog_ok, new DialogInterface.OnClickListener() {
	    @Override
	    public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		result.confirm();
	    }
	});
	builder.setCancelable(false);

	// A new alert replaces any dialog that is still showing.
	if (null != mJsAlertDialog && mJsAlertDialog.isShowing()) {
	    mJsAlertDialog.dismiss();
	}

	// The replaced alert's result is cancelled before the new result is stored, so at most one
	// result is held at a time.
	if (null != jsResult) {
	    jsResult.cancel();
	    jsResult = null;
	}

	jsResult = result;

	mJsAlertDialog = builder.create();
	mJsAlertDialog.show();

	// Returning true tells the WebView the alert is handled, so it shows no default dialog.
	return true;
    }

    private View videoView;
    private IX5WebChromeClient.CustomViewCallback customViewCallback;
    private ViewGroup parentView;

    // 横屏时候进入全屏
    @Override
    public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
	// Landscape and the hidden title bar are applied before the check below, so they also take
	// effect when a second view is turned away.
	activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	activity.getTitleBar().setVisibility(View.GONE);

	// Only one custom view is held at a time. A second request is told straight away that its view
	// is hidden.
	if (null != videoView) {
	    callback.onCustomViewHidden();
	} else {

	    // The container is remembered so that onHideCustomView removes the view from the same
	    // parent.
	    parentView = (ViewGroup) activity.findViewById(R.id.layout_xtshell);
	    parentView.addView(view);
	    videoView = view;
	    customViewCallback = callback;
	}
    }

    // 退出全屏
    @Override
    public void onHideCustomView() {
	// The guard makes repeated hide calls do nothing. Exiting always restores portrait rather than
	// the earlier orientation.
	if (null != videoView) {

	    activity.getTitleBar().setVisibility(View.VISIBLE);
	    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    parentView.removeView(videoView);
	    videoView = null;
	    // The callback is notified only after the view has been removed and the field cleared.
	    customViewCallback.onCustomViewHidden();
	}

    }

    @Override
    public void onDestroy() {
	if (null != mJsAlertDialog && mJsAlertDialog.isShowing()) {
	    mJsAlertDialog.dismiss();
	}
	// Cancelling here keeps the page from waiting on an alert whose dialog is gone.
	if (null != jsResult) {
	    jsResult.cancel();
	    jsResult = null;
	}
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {

	super.onReceivedTitle(view, title);
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
	// Logged in the form "message -- From line N of source".
	Log.d(TAG, consoleMessage.message() + " -- From line " + consoleMessage.lineNumber() + " of " + consoleMessage.sourceId());
	// Returning true marks the message as handled.
	return true;
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissionsCallback callback) {
	// The permission request is sent without waiting for its result, and the dialog below is shown
	// either way.
	if (!PermissionUtils.hasPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
	    PermissionUtils.requestPermissions(activity, 100, Manifest.permission.ACCESS_FINE_LOCATION);
	}

	new AlertDialog.Builder(activity)
		.setMessage(origin)
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
	    @Override
	    public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// The arguments grant access for this origin and do not ask the WebView to remember the
		// choice.
		callback.invoke(origin, true, false);
	    }
	})
		.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
	    @Override
	    public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		callback.invoke(origin, false, false);
	    }
	})
		.setCancelable(false)
		.show();
    }

    /**
     * Returns null unless a full-screen view is attached, so callers can use it to tell whether
     * video is full screen.
     */
    public View getVideoView() {
	return this.videoView;
    }
}
