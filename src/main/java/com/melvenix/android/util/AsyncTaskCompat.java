/*
 * Starts an AsyncTask on the shared thread-pool executor from Honeycomb on, so several tasks can
 * run in parallel; older releases fall back to plain execute.
 */
package com.melvenix.android.util;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

public final class AsyncTaskCompat {

    @SuppressLint("NewApi")
    public static <Params, Progress, Result> void executeCompat(AsyncTask<Params, Progress, Result> task,
            Params... params) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        }
        else {
            task.execute(params);
        }
    }
}
