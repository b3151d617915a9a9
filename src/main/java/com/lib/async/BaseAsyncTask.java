package com.lib.async;

import android.os.AsyncTask;

import java.util.concurrent.Executor;

/**
 * A background task with untyped parameters, progress and result, started on a chosen executor.
 */
public abstract class BaseAsyncTask extends AsyncTask<Object, Object, Object> {

    /** Starts the task on the executor; a task runs once. */
    public final BaseAsyncTask executeOn(Executor executor, Object... params) {
        executeOnExecutor(executor, params);
        return this;
    }
}
