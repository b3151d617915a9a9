/*
 * Keeps one person's part-time jobs and submits new ones to the server. onCreate must run first:
 * it creates the list, keeps only the jobs from allJobs whose isPartJob is 1, and reports them
 * through listCallback. Because of this, listCallback must be set before onCreate. submit checks
 * its input and sends a request carrying personId, so setPersonId should come before it. On
 * success, submit builds a local JobInfo and hands it to itemCallback. onActivityResult appends a
 * job that comes back from another screen and reports the whole list again. The context must be an
 * Activity, because the network call casts it.
 */
package com.melvenix.android.ui.userdetail.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.ui.userdetail.callback.PartTimeJobCallback;
import com.melvenix.android.ui.userdetail.callback.PartTimeJobListCallback;
import com.melvenix.android.util.ToastUtils;
import com.dornemex.eas.eclite.message.openserver.EmptyResponse2;
import com.dornemex.eas.eclite.message.openserver.ParttimeJobRequest;
import com.dornemex.eas.eclite.model.group.JobInfo;
import com.dornemex.eas.eclite.support.net.BaseResponse;
import com.dornemex.eas.eclite.support.net.NetRequestHelper;
import com.dornemex.eas.eclite.ui.callback.ResultCallback;
import com.melvenix.android.util.StringUtils2;

import java.util.ArrayList;
import java.util.List;

public class PartTimeJobPresenter {

    private Context context;
    /**
     * The full job list given at construction; it is read only once, by onCreate.
     */
    private List<JobInfo> allJobs;
    private String personId;
    /**
     * Null until onCreate runs, so onActivityResult ignores any result that arrives before then.
     */
    private List<JobInfo> partTimeJobs;
    PartTimeJobCallback itemCallback;
    PartTimeJobListCallback listCallback;

    public PartTimeJobPresenter(Context context, List<JobInfo> allJobs) {
        this.context = context;
        this.allJobs = allJobs;
    }

    /**
     * Appends the entries whose isPartJob is 1 to the existing list. A null input leaves the list
     * unchanged, but listCallback is still called, so listCallback must be non-null here.
     */
    private void filterPartTimeJobs(List<JobInfo> jobs) {
        if (jobs != null) {
            for (JobInfo item : jobs) {
                if (1 == item.isPartJob) {
                    partTimeJobs.add(item);
                }
            }
        }

        listCallback.onJobsLoaded(partTimeJobs);
    }

    /**
     * Builds the local record for a job the server has accepted: it is marked part-time (1) and
     * not an organization header (0).
     */
    private JobInfo createPartTimeJob(String jobTitle, String orgId, String orgName) {
        JobInfo jobInfo = new JobInfo();
        jobInfo.orgName = orgName;
        jobInfo.jobTitle = jobTitle;
        jobInfo.orgId = orgId;
        jobInfo.isPartJob = 1;
        jobInfo.isOrgHeader = 0;

        return jobInfo;
    }

    public void submit(final TextView textView, final String jobTitle, final String orgId, final String orgName, final int type) {
        // orgId is checked before jobTitle, so when both are empty only the department toast is
        // shown and nothing is sent.
        if (StringUtils2.isNullOrEmpty(orgId)) {
            ToastUtils.showShortToast(context, context.getResources().getString(R.string.setparttimedept_empty_toast));
            return;
        }
        if (StringUtils2.isNullOrEmpty(jobTitle)) {
            ToastUtils.showShortToast(context, context.getResources().getString(R.string.setparttimejobtitle_empty_toast));
            return;
        }
        ParttimeJobRequest request = new ParttimeJobRequest();
        request.orgId = orgId;
        request.jobTitle = jobTitle;
        request.personId = personId;

        // The cast throws if the presenter was built with a context that is not an Activity.
        NetRequestHelper.execute4((Activity) context, request, new EmptyResponse2(), new ResultCallback() {
            @Override
            public void onResult(Object data) {
                BaseResponse response = (BaseResponse) data;
                handleSubmitResult(response);
            }

            public void handleSubmitResult(BaseResponse result) {
                // On success the job is built from the captured arguments and goes only to
                // itemCallback; partTimeJobs is not changed here. A type of 1 means onJobSet;
                // every other value means onJobAdded.
                if (result.isSuccess()) {
                    JobInfo info = createPartTimeJob(jobTitle, orgId, orgName);

                    if (type == 1) {
                        itemCallback.onJobSet(textView, info);
                    } else {
                        itemCallback.onJobAdded(textView, info);
                    }
                } else {
                    ToastUtils.showShortToast(context, result.getError());
                }
            }
        });
    }

    public void setItemCallback(PartTimeJobCallback itemCallback) {
        this.itemCallback = itemCallback;
    }

    public void setListCallback(PartTimeJobListCallback listCallback) {
        this.listCallback = listCallback;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    /**
     * requestCode and resultCode are not checked, so any result intent that carries the extra adds
     * a job to the list.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            JobInfo partTimeJob = (JobInfo) data.getSerializableExtra("select_parttimejob_result");

            if (partTimeJobs != null && partTimeJob != null) {
                partTimeJobs.add(partTimeJob);
                listCallback.onJobsLoaded(partTimeJobs);
            }
        }
    }

    public void onCreate() {
        // Each call replaces the list, so calling onCreate again drops earlier additions and
        // filters allJobs again.
        partTimeJobs = new ArrayList<>();

        filterPartTimeJobs(allJobs);
    }
}
