package com.dornemex.xuntong.lightapp.runtime.iinterface;

/**
 * 页面加载状态监听者
 *
 */
public interface ReadyListener {
	/**
	 * 完成WebView反馈加载
	 */
	void onLoadFinished();
}
