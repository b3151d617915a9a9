package com.dornemex.xuntong.lightapp.runtime.iinterface;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.dornemex.xuntong.lightapp.runtime.ActivityJSBridge;
import com.dornemex.xuntong.lightapp.runtime.LightAppActivity;
import com.dornemex.xuntong.lightapp.runtime.LightAppEventArgs;
import com.dornemex.xuntong.lightapp.runtime.LightAppEventData;
import com.dornemex.xuntong.lightapp.runtime.sa.context.ErrorCallback;

/**
 * Wv is the WebView type, T the JS bridge (which must take activity results), and V the chrome
 * client.
 */
public abstract class WebViewDelegate<Wv, T extends ActivityResultListener, V> implements ActivityResultListener{
	protected LightAppActivity activity;
	protected T jsBridge;
	protected V chromeClient;
	/**
	 * 实际的WebView
	 */
	protected Wv webViewType;

	public WebViewDelegate(LightAppActivity activity) {
		super();
		this.activity = activity;
	}

	/**
	 * 绑定JS与Native的桥梁
	 */
	public abstract void bindJsBridge(ResultCallback resultCallback);

	/**
	 * 获取h5页头标题
	 */
	public abstract String getTitle2();


	/**
	 * 初始化WebView
	 */
	public abstract boolean initWebView(int contentId, LightAppActivity activity, Object... objects);

	/**
	 * 退出全屏播放
	 */
	public abstract boolean exitFullScreen();

	/**
	 * 获取WebView的实例对象
	 */
	public abstract Wv getWebViewObject();

	/**
	 * 分发Event
	 */
	public abstract void dispatchEvent(LightAppEventData lightAppEventData,
							  LightAppEventArgs lightAppEventArgs, boolean fireOnView);

	/**
	 * 分发Action
	 */
	public abstract void dispatchAction(ErrorCallback errorCallback);

	/**
	 * 分发ActivityResult
	 */
	public abstract void dispatchResult(ActivityJSBridge activityJSBridge);

	/**
	 * 描述调用canGoBack
	 */
	public abstract boolean canGoBack();

	/**
	 * 描述调用canGoForward
	 */
	public abstract boolean canGoForward();

	/**
	 * 设置刷新事件
	 */
	public abstract void setRefreshEnabled(boolean isEnabled);

	/**
	 * 获取加载的Url
	 */
	public abstract String getUrl();

	/**
	 * goBack回退
	 */
	public abstract void goBack();

	/**
	 * goForward，同浏览器的前进
	 */
	public abstract void goForward();

	/**
	 * 判断是否有回调
	 */
	public abstract boolean hasValueCallback();

	/**
	 * 处理当前Intent
	 */
	public abstract void handleIntent(Context context, Intent intent);

	/**
	 * 加载URL
	 */
	public abstract void loadUrl(String url);

	/**
	 * 处理ActivityResult结果
     */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		// jsBridge must be set first, or this throws. The chrome client is told second, and only
		// if it implements ActivityResultListener.
		jsBridge.onActivityResult(requestCode, resultCode, data);
		if (chromeClient instanceof com.dornemex.xuntong.lightapp.runtime.sa.context.ActivityResultListener) {
			com.dornemex.xuntong.lightapp.runtime.sa.context.ActivityResultListener resultListener =
					(com.dornemex.xuntong.lightapp.runtime.sa.context.ActivityResultListener) chromeClient;
			resultListener.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 销毁
	 */
	public abstract void onDestroy();

	/**
	 * 当接收到值
	 */
	public abstract void onReceiveValue(Uri uri, Uri[] uris);

	/**
	 * 刷新WebView
	 */
	public abstract void reload();

	/**
	 * Tells the page's web view that the user pressed back; the view drops what it set up for the
	 * page (the wide viewport).
	 */
	public void setBackPressed(boolean pressed) {
	}

	/**
	 * Whether the page took the back press itself; the web view takes none, so the activity goes
	 * back in the history.
	 */
	public boolean isBackHandled() {
		return false;
	}

	/**
	 * OnLongClickListener
     */
	public abstract void setOnLongClickListener(View.OnLongClickListener listener);

	/**
	 * OnTouchListener
	 */
	public abstract void setOnTouchListener(View.OnTouchListener listener);
}
