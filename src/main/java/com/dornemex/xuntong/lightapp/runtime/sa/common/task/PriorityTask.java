/*
 * Wraps a Runnable with an int priority so it can wait in a PriorityBlockingQueue. compareTo
 * orders by ascending priority, so the queue hands out the lowest number first. Equal priorities
 * compare as 0, so their order is not guaranteed.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.common.task;

import android.support.annotation.NonNull;

/**
 * 可以在 PriorityBlockingQueue 中排队的 Runnable。
 */
public class PriorityTask implements Comparable, Runnable {
    private Runnable mRunnable;
    private int mPriority;

    public PriorityTask(int priority, @NonNull Runnable runnable) {
        mPriority = priority;
        mRunnable = runnable;
    }

    public int compare(@NonNull PriorityTask other) {
        if (getPriority() == other.getPriority()) {
            return 0;
        }
        return getPriority() > other.getPriority() ? 1 : -1;
    }

    @Override
    public int compareTo(@NonNull Object obj) {
        // The cast means that comparing with any object other than a PriorityTask throws
        // ClassCastException.
        return compare((PriorityTask) obj);
    }

    public int getPriority() {
        return mPriority;
    }

    @Override
    public void run() {
        if (null != mRunnable) {
            mRunnable.run();
        }
    }
}
