/*
 * AsyncTask base that shows the listener's progress before running and hides it afterwards; the
 * show is skipped when the activity is finishing.
 */
package com.dornemex.eas.eclite.ui.callback;

import android.app.Activity;
import android.os.AsyncTask;

import com.melvenix.android.util.ActivityUtils;

public abstract class ProgressTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    protected ProgressListener progressListener;
    protected Activity activity;

    public ProgressTask(Activity activity, ProgressListener listener) {
        this.activity = activity;
        // A null listener gets a dialog listener; pass ProgressListener.NO_OP for no indicator.
        progressListener = listener == null ? new ProgressListener.DialogProgressListener(activity) : listener;
    }

    @Override
    protected void onPostExecute(Result result) {
        if (progressListener != null) {
            progressListener.hideProgress();
        }
        if (ActivityUtils.isActivityFinishing(activity)) return;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (ActivityUtils.isActivityFinishing(activity)) return;
        if (progressListener != null) {
            progressListener.showProgress();
        }
    }
}
