/*
 * Callbacks for changes of playing state, for stopping, and for mute state.
 */
package com.hpplay.listener;

/**
 * 状态监听事件
 */
public interface StateListener {

	public void onPlayingChanged(boolean isPlaying);

	public void onStopped();

	public void onMuteChanged(boolean isMute);
}
