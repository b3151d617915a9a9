package com.galvonex.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The activities that are alive, grouped by their simple class name. ActivityLifecycleTracker
 * adds an activity when it resumes and drops it when it pauses while finishing.
 */
public final class ActivityTracker {

    private static final Map<String, List<Activity>> STACKS = new HashMap<>();

    private ActivityTracker() {
    }

    static synchronized void add(Activity activity) {
        String key = activity.getClass().getSimpleName();
        List<Activity> list = STACKS.get(key);
        if (list == null) {
            list = new ArrayList<>();
            STACKS.put(key, list);
        }
        if (!list.contains(activity)) {
            list.add(activity);
        }
    }

    static synchronized void remove(Activity activity) {
        String key = activity.getClass().getSimpleName();
        List<Activity> list = STACKS.get(key);
        if (list == null) {
            return;
        }
        for (Iterator<Activity> it = list.iterator(); it.hasNext(); ) {
            if (it.next() == activity) {
                it.remove();
            }
        }
        if (list.isEmpty()) {
            STACKS.remove(key);
        }
    }

    /** A copy: class simple name to the live activities of that class, oldest first. */
    public static synchronized Map<String, List<Activity>> getActivityStacks() {
        Map<String, List<Activity>> copy = new HashMap<>();
        for (Map.Entry<String, List<Activity>> entry : STACKS.entrySet()) {
            copy.put(entry.getKey(), new ArrayList<>(entry.getValue()));
        }
        return copy;
    }
}
