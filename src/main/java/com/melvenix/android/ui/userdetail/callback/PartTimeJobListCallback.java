/*
 * Receives the whole current list of part-time jobs each time it is loaded or grows.
 */
package com.melvenix.android.ui.userdetail.callback;

import com.dornemex.eas.eclite.model.group.JobInfo;

import java.util.List;

public interface PartTimeJobListCallback {

    void onJobsLoaded(List<JobInfo> partTimeJobList);
}
