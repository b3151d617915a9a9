package com.galvonex.utils;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Told by the Application when an activity resumes or pauses: keeps the resumed one and the
 * live-activity stacks of ActivityTracker.
 */
public final class ActivityLifecycleTracker {

    private static final ActivityLifecycleTracker INSTANCE = new ActivityLifecycleTracker();

    private WeakReference<Activity> resumed = new WeakReference<>(null);

    private ActivityLifecycleTracker() {
    }

    public static ActivityLifecycleTracker getInstance() {
        return INSTANCE;
    }

    public void onActivityResumed(Activity activity) {
        resumed = new WeakReference<>(activity);
        ActivityTracker.add(activity);
    }

    public void onActivityPaused(Activity activity) {
        if (resumed.get() == activity) {
            resumed = new WeakReference<>(null);
        }
        if (activity.isFinishing() || activity.isChangingConfigurations()) {
            ActivityTracker.remove(activity);
        }
    }

    /** The activity in front, or null between a pause and the next resume. */
    public Activity getResumedActivity() {
        return resumed.get();
    }
}
