/*
 * Receives a successfully submitted part-time job with its text view, as either an added or a set
 * job.
 */
package com.melvenix.android.ui.userdetail.callback;

import android.widget.TextView;

import com.dornemex.eas.eclite.model.group.JobInfo;

public interface PartTimeJobCallback {

    void onJobAdded(TextView view, JobInfo info);

    void onJobSet(TextView view, JobInfo info);
}
