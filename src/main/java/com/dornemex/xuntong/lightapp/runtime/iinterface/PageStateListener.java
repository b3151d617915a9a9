package com.dornemex.xuntong.lightapp.runtime.iinterface;

/**
 * 页面加载状态监听者
 *
 */
public interface PageStateListener {
	/**
	 * 加载开始
	 */
	public void onPageStarted(String url);
	/**
	 * 加载结束
	 */
	public void onPageFinished(String url);
}
