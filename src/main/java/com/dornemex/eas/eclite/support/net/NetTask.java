/*
 * Runs a chain of ApiRequests one after another, each on its own AsyncTask, and passes every
 * result to one NetCallback on the main thread. enqueue links each new RequestTask to the previous
 * last one. start shows progress and runs the first task, and each finished task starts its
 * nextTask only when handle returns true. destroy cancels the running task and drops the queue and
 * callbacks. setCallbacks must precede start, because handle is called with no null check.
 */
package com.dornemex.eas.eclite.support.net;

import android.os.AsyncTask;

import com.dornemex.eas.eclite.ui.callback.ProgressListener;
import com.galvonex.networksdk.request.ApiRequest;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class NetTask {

    public class RequestTask {
        ApiRequest request;
        RequestTask nextTask;
        AsyncTask<ApiRequest, Integer, NetworkResponse2> asyncTask;

        public RequestTask(ApiRequest request, NetworkResponse2 response) {
            this.request = request;
        }

        private void onCancel() {
            if (asyncTask != null) asyncTask.cancel(true);
        }

        public void execute() {
            asyncTask = new AsyncTask<ApiRequest, Integer, NetworkResponse2>() {

                protected NetworkResponse2 performRequest(ApiRequest... params) {
                    // Set on the background thread as the request begins, so destroy can cancel
                    // whichever task is running.
                    NetTask.this.currentTask = RequestTask.this;
                    return RequestManager.getInstance().executeSync(RequestTask.this.request);
                }

                @Override
                protected NetworkResponse2 doInBackground(ApiRequest... params) {
                    return performRequest(params);
                }

                protected void handleResult(NetworkResponse2 result) {
                    try {
                        // false stops the chain after hiding progress, without calling destroy; an
                        // exception hides progress, reports to onError and destroys the NetTask.
                        if (!callback.handle(request, result, NetTask.this)) {
                            if (loadingView != null) loadingView.hideProgress();
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (loadingView != null) loadingView.hideProgress();
                        if (callback != null) callback.onError(e);
                        NetTask.this.destroy();
                        return;
                    }
                    if (nextTask != null) {
                        nextTask.execute();
                    } else {
                        NetTask.this.destroy();
                    }
                }

                @Override
                protected void onPostExecute(NetworkResponse2 networkResponse2) {
                    handleResult(networkResponse2);
                }
            }.execute(request);
        }
    }

    private LinkedList<RequestTask> taskQueue = new LinkedList<>();
    private Map<String, Object> context = new HashMap<>();

    private NetCallback<NetworkResponse2> callback;
    private ProgressListener loadingView;
    private RequestTask currentTask;


    public RequestTask getCurrentTask() {
        return currentTask;
    }

    public NetTask start() {
        // On an empty queue nothing runs and no progress is shown.
        if (!taskQueue.isEmpty()) {
            if (loadingView != null) loadingView.showProgress();
            RequestTask first = taskQueue.getFirst();
            first.execute();
        }
        return this;
    }

    public NetTask setCallbacks(NetCallback<NetworkResponse2> callback, ProgressListener loadingView) {
        this.callback = callback;
        this.loadingView = loadingView;
        return this;
    }

    public NetTask enqueue(ApiRequest request,  NetworkResponse2 response) {
        RequestTask task = new RequestTask(request, response);
        RequestTask last = taskQueue.isEmpty() ? null : taskQueue.getLast();
        // Example: enqueue A then B sets A.nextTask to B, so B runs only after A's callback
        // returns true.
        if (last != null) last.nextTask = task;
        taskQueue.add(task);
        return this;
    }

    public void destroy() {
        // cancel(true) interrupts the running AsyncTask. The queue, context map and listeners are
        // then cleared, so the chain cannot continue.
        if (getCurrentTask() != null) getCurrentTask().onCancel();
        taskQueue.clear();
        context.clear();
        callback = null;
        loadingView = null;
    }
}
