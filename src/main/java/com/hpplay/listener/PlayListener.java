/*
 * Callbacks fired when playback starts, pauses, stops or reports an error.
 */
package com.hpplay.listener;

/**
 * 播放状态相关事件
 */
public interface PlayListener {
    void onPlayStart();

    void onPlayPause();

    void onPlayStop();

    void onPlayError();
}
