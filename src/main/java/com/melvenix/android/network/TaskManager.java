package com.melvenix.android.network;

import com.melvenix.android.task.RequestExecutor;

/**
 * Local background jobs (database, files): the same runner as RequestManager, under the task
 * callback name. {@code TaskManager.request(data, new TaskCallback<T>() {run, success, fail})}.
 */
public class TaskManager {

    private static TaskManager instance;

    private TaskManager() {
    }

    public static synchronized TaskManager getInstance() {
        if (instance == null) {
            instance = new TaskManager();
        }
        return instance;
    }

    public RequestExecutor getExecutor() {
        return RequestManager.getInstance().getExecutor();
    }

    public static <T> int request(T data, TaskCallback<T> callback) {
        return RequestManager.request(data, callback);
    }

    public static abstract class TaskCallback<T> extends RequestManager.RequestCallback<T> {
    }
}
