/*
 * Per-task download listener, stored and called by DownloadTaskBuilder under its task id.
 */
package com.melvenix.android.remote;

public interface DownloadCallback {

    void onTaskFinished(String taskId, int state, int type, long loaded, long total);

    void onTaskStateChanged(String taskId, int state, int needProxy);

}
