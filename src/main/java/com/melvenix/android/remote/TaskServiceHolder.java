/*
 * Process-wide, lazily created holder through which flushTasks and cancelTask reach a remote
 * StatusService. A RemoteException from either call is printed and swallowed, so callers never
 * learn whether the remote side acted.
 */
package com.melvenix.android.remote;

import android.os.RemoteException;

import com.melvenix.android.service.status.StatusService;

/**
 * Holds the remote StatusService; calls are skipped while it is unset.
 */
public class TaskServiceHolder {

    private static TaskServiceHolder instance = null;
    private StatusService taskService = null;

    public static TaskServiceHolder getInstance() {
        if (instance == null) {
            synchronized (TaskServiceHolder.class) {
                if (instance == null) {
                    instance = new TaskServiceHolder();
                }
            }
        }
        return instance;
    }

    public void flushTasks() {
        if (taskService != null) {
            try {
                //刷新任务
                taskService.flush();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Must be set before flushTasks or cancelTask do anything; passing null turns both back into
     * no-ops.
     */
    public void setTaskService(StatusService taskService) {
        this.taskService = taskService;
    }

    public void cancelTask(String taskId) {
        if (taskService != null) {
            try {
                //取消任务
                taskService.cancelTask(taskId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

}
