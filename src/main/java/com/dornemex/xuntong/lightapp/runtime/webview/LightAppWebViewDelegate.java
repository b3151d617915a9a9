/*
 * Wraps a Tencent smtt (X5) WebView for a light-app activity. initWebView finds the view by id,
 * applies its settings, and installs a JsPromptHandler as the web view client and a
 * LightAppWebChromeClient as the chrome client. Both of these share one thread pool and a
 * JsCallJavaDispatcher. Most other methods forward to the view, the handler or the chrome client,
 * so initWebView must run first or they throw on null. A file chooser parks its ValueCallback in a
 * public upload field until onReceiveValue delivers the picked URIs once and clears it. onDestroy
 * tears down the view first, then the handler and the chrome client.
 */
package com.dornemex.xuntong.lightapp.runtime.webview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.hqy.yzj.R;
import com.melvenix.android.config.SessionConfig;
import com.melvenix.android.prefs.TeamSettings;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.xuntong.lightapp.runtime.ActivityJSBridge;
import com.dornemex.xuntong.lightapp.runtime.LightAppActivity;
import com.dornemex.xuntong.lightapp.runtime.LightAppEventArgs;
import com.dornemex.xuntong.lightapp.runtime.LightAppEventData;
import com.dornemex.xuntong.lightapp.runtime.iinterface.ResultCallback;
import com.dornemex.xuntong.lightapp.runtime.iinterface.WebViewDelegate;
import com.dornemex.xuntong.lightapp.runtime.sa.common.JsBridgeManager;
import com.dornemex.xuntong.lightapp.runtime.sa.common.JsCallJavaDispatcher;
import com.dornemex.xuntong.lightapp.runtime.sa.context.BackCallback;
import com.dornemex.xuntong.lightapp.runtime.sa.context.ErrorCallback;
import com.dornemex.xuntong.lightapp.runtime.sa.webview.UserAgentProvider;
import com.dornemex.xuntong.lightapp.runtime.sa.webview.WebViewBridge;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class LightAppWebViewDelegate extends WebViewDelegate<WebView, JsPromptHandler, LightAppWebChromeClient> {


	private WebView       webView;
	/**
	 * The pending single-URI callback set by openFileChooser; onReceiveValue answers it and clears
	 * it.
	 */
	public ValueCallback<Uri>     uploadMessage;
	/**
	 * The pending multi-URI callback from onShowFileChooser; a new chooser first answers the old
	 * one with null so it is not left waiting.
	 */
	public ValueCallback<Uri[]>   uploadMessageArray;

	/**
	 * Handed to the JS handler as an extra argument and also fired by setBackPressed(true).
	 * Turning the wide viewport off undoes the true set in initWebView; before the view exists it
	 * does nothing.
	 */
	private BackCallback wideViewListener = new BackCallback() {

		@Override
		public void onBackPressed() {
			if (webView != null) {
				webView.getSettings().setUseWideViewPort(false);
			}
		}
	};
	/**
	 * Shared by the dispatcher and the JS handler. The priority queue has no bound (128 is only
	 * its starting capacity), so new tasks are always queued. The pool therefore keeps its one
	 * core thread rather than growing toward processors*2+1, which would be 17 on an 8-core
	 * device.
	 */
	private ThreadPoolExecutor threadPool = new ThreadPoolExecutor(
			1,
			Runtime.getRuntime().availableProcessors() * 2 + 1,
			60,
			TimeUnit.SECONDS,
			new PriorityBlockingQueue<Runnable>(128),
			new ThreadFactory() {
				private final AtomicInteger threadNumber = new AtomicInteger();

				@Override
				public Thread newThread(@NonNull Runnable r) {
					// Threads are named WebViewThreadPool#0, #1 and so on, with the counter
					// starting at zero.
					return new Thread(r, "WebViewThreadPool#" + threadNumber.getAndIncrement());
				}
			});
	/**
	 * Built with the shared pool when the object is created; initWebView later gives it to the
	 * chrome client and registers operation names on it.
	 */
	private JsCallJavaDispatcher mJsCallJava = new JsCallJavaDispatcher(threadPool);

	public LightAppWebViewDelegate(LightAppActivity activity) {
		super(activity);
	}

	@Override
	public String getTitle2(){
		return webView.getTitle();
	}

	@Override
	public void setBackPressed(boolean pressed) {
		if (pressed) {
			wideViewListener.onBackPressed();
		}
	}

	@Override
	public void bindJsBridge(ResultCallback callback) {
		jsBridge.setPageListener(callback);
	}


	@Override
	public boolean initWebView(int contentId, LightAppActivity activity, Object... objects) {
		// The view must already be in the activity's layout under contentId. If it is missing,
		// setup aborts with an exception instead of returning false.
		webView = (WebView) activity.findViewById(contentId);
		if (webView == null) {
			throw new IllegalArgumentException("webview can not inited, null....");
		}


		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

			// Remote content debugging follows the team setting. It is set either way, so an
			// earlier true is turned off when the setting is off.
			if (TeamSettings.isWebViewRemoteDebug()) {
				WebView.setWebContentsDebuggingEnabled(true);
			} else {
				WebView.setWebContentsDebuggingEnabled(false);
			}
		}

		/** Set up webview's client. */
		jsBridge = new JsPromptHandler(activity);

		webView.getSettings().setJavaScriptEnabled(true);
		// The JS handler is created just above so it can serve as web view client here; it must
		// exist before the chrome client gets it as fallback further down.
		webView.setWebViewClient(jsBridge);

		//代码中使用setUserAgentString()方法设置webView的UserAgent
		webView.getSettings().setUserAgentString(UserAgentProvider.getUserAgent() + webView.getSettings().getUserAgentString());
		//设置是否支持缩放
		webView.getSettings().setSupportZoom(true);
		//设置是否支持显示缩放按钮
		webView.getSettings().setBuiltInZoomControls(true);
		//设置网页布局类型
		webView.getSettings().setUseWideViewPort(true);
		// 关闭密码保存
		webView.getSettings().setSavePassword(false);

		//背景颜色
		webView.setBackgroundColor(this.activity.getResources().getColor(R.color.bg1));
		//设置网页布局类型：
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

		// 隐藏缩放按钮，并移除系统默认注入的JS接口
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			webView.getSettings().setDisplayZoomControls(false);
			webView.removeJavascriptInterface("accessibility");
			webView.removeJavascriptInterface("accessibilityTraversal");
			webView.removeJavascriptInterface("searchBoxJavaBridge_");
		}

		// 禁止文件访问
		webView.getSettings().setAllowFileAccess(false);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			webView.getSettings().setAllowFileAccessFromFileURLs(false);
			webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
		}

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
			try {
				// The call sits in a try block so that settings lacking this method are skipped
				// without failing setup.
				webView.getSettings().setMediaPlaybackRequiresUserGesture(true);
			} catch (NoSuchMethodError e) {
			}
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Mode 1 blocks loading http content into https pages.
			webView.getSettings().setMixedContentMode(1);
		}

		WebSettings webSettings = webView.getSettings();
        /* 设置字体大小 */
		webSettings.setMinimumFontSize(8);
		webSettings.setMinimumLogicalFontSize(8);
		webSettings.setDefaultFontSize(16);
		webSettings.setDefaultFixedFontSize(13);

		//加载网页自适应大小
		webSettings.setLoadWithOverviewMode(true);

		/** 开启DOM Storage */
		webSettings.setDomStorageEnabled(true);

		webSettings.setAppCacheMaxSize(10 * 1024 * 1024/** 单位是字节，这里代表10M */);
		final String cachePrefix = this.activity.getApplicationContext().getDir("lightapp", Context.MODE_PRIVATE).getPath();
		// The cache path is per user: <lightapp dir>/<openId>/<open_eid>, and each empty part
		// falls back to defaultOpenId or defaultEid. For example, an openId of u1 with an empty
		// open_eid gives .../u1/defaultEid.
		String appCachePath = cachePrefix + File.separator + (!TextUtils.isEmpty(CurrentUser.get().openId) ? CurrentUser.get().openId : "defaultOpenId") + File.separator + (!TextUtils.isEmpty(CurrentUser.get().open_eid) ? CurrentUser.get().open_eid : "defaultEid");
		webSettings.setAppCachePath(appCachePath);
		webSettings.setAppCacheEnabled(true);

		webSettings.setDatabaseEnabled(true);
		// Uses the same layout under a database folder; this path is used only for the geolocation
		// database below.
		String databasePath = cachePrefix + File.separator + "database" + File.separator + (!TextUtils.isEmpty(CurrentUser.get().openId) ? CurrentUser.get().openId : "defaultOpenId") + File.separator + (!TextUtils.isEmpty(CurrentUser.get().open_eid) ? CurrentUser.get().open_eid : "defaultEid");

		//定位设置
		webSettings.setGeolocationEnabled(true);
		webSettings.setGeolocationDatabasePath(databasePath);

		//文件下载监听
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String s, String s1, String s2, String s3, long l) {
				try {
					// The download URL goes to whatever app handles ACTION_VIEW for it. A failure,
					// such as no handler being found, is printed and the download is dropped.
					Uri uri = Uri.parse(s);
					Intent intent = new Intent(
							Intent.ACTION_VIEW,
							uri);
					LightAppWebViewDelegate.this.activity.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// This subclass forwards load progress and page titles to the activity and picks the
		// activity's picker from the accept type.
		chromeClient = new LightAppWebChromeClient(activity){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				activity.updateProgress(newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				activity.setTitleIfEmpty(title);
			}

			@Override
			public void openFileChooser(ValueCallback<Uri> uploadMsg,
										String acceptType, String capture) {
				uploadMessage = uploadMsg;
				// A null accept type is treated as empty, which falls through to initViews.
				if(acceptType == null){
					acceptType = "";
				}

				if(acceptType.equals("file/*")){
					activity.initData();
				}else if (acceptType.startsWith("video/")) {
					activity.recordVideo(acceptType.startsWith("video/*"), 28);
				}else{
					activity.initViews();
				}
			}



			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {

				// Answers a still-pending earlier chooser with null before replacing it.
				if (uploadMessageArray != null) {
					uploadMessageArray.onReceiveValue(null);
				}
				uploadMessageArray = filePathCallback;

				// Only the first accept type decides, by the same rules as openFileChooser; no
				// types, or a null first type, falls through to initViews. The method always
				// returns true, so the page waits for onReceiveValue.
				if (fileChooserParams.getAcceptTypes() != null && fileChooserParams.getAcceptTypes().length > 0) {
					String type = fileChooserParams.getAcceptTypes()[0] == null ? "" : fileChooserParams.getAcceptTypes()[0];
					if (type.equals("file/*")) {
						activity.initData();
						return true;
					} else if (type.startsWith("video/")) {// 如果限定了类型为video
						activity.recordVideo(type.startsWith("video/*"), 28);
						return true;
					}
				}
				activity.initViews();
				return true;
			}
		};
		webView.setWebChromeClient(chromeClient);
		// When the view is a WebViewBridge, the chrome client uses that view's callback map.
		if (webView instanceof WebViewBridge) {
			WebViewBridge bridgeWebView = (WebViewBridge) webView;
			chromeClient.setCallbackMap(bridgeWebView.getCallbacks());
		}

		chromeClient.setJsCallJava(mJsCallJava);
		// Registers each operation name that JsBridgeManager holds at this moment; names added
		// later are not registered by this loop.
		for (String operation: JsBridgeManager.getInstance().getOperationMap().keySet()) {
			mJsCallJava.registerOperation(operation);
		}

		// Extra arguments reach the handler in this order: the chrome client, the wide-view back
		// callback, then each caller object. Null or empty varargs add nothing.
		jsBridge.addExtraArg(chromeClient);
		jsBridge.addExtraArg(wideViewListener);
		if (objects != null && objects.length > 0) {
			for (Object object : objects) {
				jsBridge.addExtraArg(object);
			}
		}
		// The handler becomes the chrome client's fallback and gets the same pool the dispatcher
		// uses, so JS work from both runs on one executor.
		chromeClient.setFallbackHandler(jsBridge);
		jsBridge.setTaskExecutor(threadPool);

		// 记录X5内核扩展是否可用
		SessionConfig.isReady = webView.getX5WebViewExtension() != null;
		// Every path that reaches this point returns true; failure is signalled only by the
		// exception thrown earlier.
		return true;
	}


	@Override
	public boolean exitFullScreen() {
		boolean result = false;
		// Returns true only when the chrome client reports a video view, after hiding it;
		// otherwise nothing changes.
		if(chromeClient != null && chromeClient.getVideoView() != null){
			chromeClient.onHideCustomView();
			result = true;
		}

		return result;
	}


	@Override
	public WebView getWebViewObject() {
		return getWebView();
	}


	@Override
	public boolean canGoBack(){
		// Requires initWebView to have run. A null view throws here, just as it does in
		// canGoForward, getUrl, goBack, goForward, loadUrl and the listener setters.
		return webView.canGoBack();
	}


	@Override
	public boolean canGoForward(){
		return webView.canGoForward();
	}


	@Override
	public void setOnLongClickListener(View.OnLongClickListener listener) {
		webView.setOnLongClickListener(listener);
	}


	@Override
	public void setOnTouchListener(View.OnTouchListener listener) {
		webView.setOnTouchListener(listener);
	}


	@Override
	public void reload() {
		// Unlike the other forwarding methods, this one is skipped quietly before initWebView.
		if (webView!=null) {
			webView.reload();
		}
	}

	@Override
	public void setRefreshEnabled(boolean isEnabled) {
		if(jsBridge != null){
			jsBridge.setPendingFinish(true);
		}
	}


	@Override
	public String getUrl() {
		return webView.getUrl();
	}


	public WebView getWebView() {
		return webView;
	}


	@Override
	public void onReceiveValue(Uri uri, Uri[] uris) {
		// Each pending callback gets its own value (uri or uris) exactly once and is then cleared,
		// so hasValueCallback turns false. A callback that is not pending is left alone.
		if(uploadMessage != null){
			uploadMessage.onReceiveValue(uri);
			uploadMessage = null;
		}

		if(uploadMessageArray != null){
			uploadMessageArray.onReceiveValue(uris);
			uploadMessageArray = null;
		}

	}


	@Override
	public void onDestroy() {
		try {
			// Loading stops and the view leaves its parent before destroy. Any exception, such as
			// a null view before initWebView, is printed and skips the remaining steps, including
			// teardown of the handler and the chrome client.
			webView.stopLoading();
			// 先从父容器移除WebView
			ViewGroup parent = (ViewGroup) webView.getParent();
			if (parent != null) {
				parent.removeView(webView);
			}
			webView.clearHistory();
			webView.destroy();
			jsBridge.onDestroy();
			chromeClient.onDestroy();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	public void goBack(){
		webView.goBack();
	}


	@Override
	public void goForward(){
		webView.goForward();
	}


	@Override
	public boolean hasValueCallback() {
		// True while either chooser is still waiting for a result.
		return uploadMessage != null || uploadMessageArray != null;
	}


	@Override
	public void handleIntent(Context context, Intent intent) {
		if (jsBridge != null) {
			// Before initWebView the intent is ignored.
			jsBridge.forwardBroadcast(context, intent);
		}
	}


	@Override
	public void loadUrl(String url) {
		webView.loadUrl(url);
	}


	@Override
	public void dispatchEvent(LightAppEventData lightAppEventData,
							  LightAppEventArgs lightAppEventArgs, boolean fireOnView) {
		// Events reach the page through the JS handler.
		jsBridge.callbackToJs(lightAppEventData, lightAppEventArgs, fireOnView);
	}


	@Override
	public void dispatchAction(ErrorCallback errorCallback) {
		// The action is only registered here: the handler keeps the error callback.
		this.jsBridge.setErrorListener(errorCallback);
	}


	@Override
	public void dispatchResult(ActivityJSBridge activityJSBridge) {
		// Likewise, this only stores the activity bridge on the handler.
		this.jsBridge.setActivityBridge(activityJSBridge);
	}

}
