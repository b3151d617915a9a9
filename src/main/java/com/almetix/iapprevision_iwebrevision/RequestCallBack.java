package com.almetix.iapprevision_iwebrevision;

/**
 * Told by iAppRevision to try a failed request again, or to give up.
 */
public interface RequestCallBack {
    void repeat();

    void cancel(boolean cancel);
}
