/*
 * Counts started activities minus stopped ones, so it can tell when the app as a whole enters or
 * leaves the foreground. One shared instance is registered with the first Application passed in.
 * The listener hears onForeground when the count goes from 0 to 1 and onBackground when it drops
 * back to 0, and it must be set before the first activity starts.
 */
package com.galvonex.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class ForeOrBackgroundChecker implements Application.ActivityLifecycleCallbacks {

    public interface ForeOrBackgroundListener {
        void onForeground(Activity activity);

        void onBackground(Activity activity);
    }

    private static ForeOrBackgroundChecker instance;
    private ForeOrBackgroundChecker.ForeOrBackgroundListener listener;
    public int mCount = 0;

    public ForeOrBackgroundChecker() {
    }

    public static ForeOrBackgroundChecker getInstance(Application application) {
        if(instance == null) {
            instance = new ForeOrBackgroundChecker();
            application.registerActivityLifecycleCallbacks(instance);
        }

        return instance;
    }

    public void setListener(ForeOrBackgroundChecker.ForeOrBackgroundListener listener) {
        this.listener = listener;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // When activity A opens B, B starts, taking the count to 2, before A stops, taking it back
        // to 1, so no callback fires between screens.
        ++this.mCount;
        if(this.mCount == 1) {
            Logger.fine("YZJForeOrBackgroundChecker", "hour onActivityStarted");
            this.listener.onForeground(activity);
        }

    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        --this.mCount;
        if(this.mCount == 0) {
            Logger.fine("YZJForeOrBackgroundChecker", "hour onActivityStopped");
            this.listener.onBackground(activity);
        }

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
