/*
 * Callbacks for connection outcomes: established, dropped, failed or timed out.
 */
package com.hpplay.listener;

/**
 * 投屏连接事件
 */
public interface ConnectListener {
	public void onConnected();

	public void onDisconnected();
	
	public void onConnectFailed();
	
	public void onConnectTimeout();
}
