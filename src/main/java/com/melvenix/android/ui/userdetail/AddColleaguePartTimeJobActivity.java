/*
 * Lets the user pick a department and then a job title, saves them to the server as a part-time
 * job for the person id passed in, and on success returns the new job to the caller. onCreate
 * reads the person id and wires the views. The department picker's result arrives in
 * onActivityResult, which stores orgId and orgName and unlocks the job row; the job row then opens
 * the job-title picker. The title bar's save button passes the stored fields to savePartTimeJob,
 * which checks them, sends the request and, on success, finishes with a JobInfo built from the
 * same fields.
 */
package com.melvenix.android.ui.userdetail;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.fragment.SetMyJobActivity;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.SystemUtils;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.eas.eclite.message.openserver.EmptyResponse2;
import com.dornemex.eas.eclite.message.openserver.ParttimeJobRequest;
import com.dornemex.eas.eclite.model.group.JobInfo;
import com.dornemex.eas.eclite.support.net.BaseResponse;
import com.dornemex.eas.eclite.support.net.NetRequestHelper;
import com.dornemex.eas.eclite.ui.callback.ResultCallback;
import com.dornemex.eas.eclite.ui.invites.DepartmentSelectActivity;
import com.dornemex.eas.eclite.support.dialog.DialogUtils;
import com.dornemex.eas.eclite.support.dialog.ToastDisplay;
import com.dornemex.eas.eclite.ui.util.StringUtils;

public class AddColleaguePartTimeJobActivity extends SwipeBackActivity implements View.OnClickListener {

    private LinearLayout deptLayout;
    private LinearLayout jobLayout;
    private TextView deptNameText;
    private TextView jobTitleText;
    private TextView jobTitleLabel;

    /**
     * Id of the colleague the job is added for, read once in onCreate and sent in every save
     * request.
     */
    private String personId;

    /**
     * Set together from the department picker's result; save checks and sends orgId, while orgName
     * only feeds the row label and the returned JobInfo.
     */
    private String orgId;
    private String orgName;
    /**
     * Set from the job picker's result; it stays null until a job is picked, and save rejects a
     * null or empty title.
     */
    private String jobTitle;

    /**
     * Request codes that onActivityResult uses to tell the two pickers' results apart; they must
     * stay distinct, and being final fields set to constants they can serve as switch case labels.
     */
    public final int jobRequestCode = 1;

    public final int deptRequestCode = 2;

    private void initViews() {
        deptLayout = (LinearLayout) findViewById(R.id.layout_parttimejob_dept);
        jobLayout = (LinearLayout) findViewById(R.id.layout_parttimejob_job);
        jobTitleLabel = (TextView) findViewById(R.id.tv_parttime_jobtitle_left);
        deptNameText = (TextView) findViewById(R.id.tv_parttimejob_dept);
        jobTitleText = (TextView) findViewById(R.id.tv_parttimejob_job);

        deptLayout.setOnClickListener(this);
        jobLayout.setOnClickListener(this);

        // The job row stays disabled until a department has been chosen
        jobLayout.setEnabled(false);
        jobLayout.setFocusable(false);
        jobLayout.setClickable(false);
        // The label stays greyed with fc2 until a department result switches it to fc1.
        jobTitleLabel.setTextColor(getResources().getColor(R.color.fc2));
    }

    private void openDeptSelect() {
        Intent intent = new Intent(AddColleaguePartTimeJobActivity.this,
                DepartmentSelectActivity.class);
        startActivityForResult(intent, deptRequestCode);
    }

    private void openJobSelect() {
        Intent intent = new Intent(AddColleaguePartTimeJobActivity.this, SetMyJobActivity.class);
        // Flag passed to the job picker; the title is read back from the intent_job_result extra.
        intent.putExtra("intent_only_need_result", true);
        startActivityForResult(intent, jobRequestCode);
    }

    /**
     * Builds the JobInfo returned to the caller from the fields the pickers last set, marked as a
     * part-time job (isPartJob 1) and not an org header (isOrgHeader 0).
     */
    private JobInfo buildPartTimeJob() {
        JobInfo jobInfo = new JobInfo();
        jobInfo.orgName = orgName;
        jobInfo.jobTitle = jobTitle;
        jobInfo.orgId = orgId;
        jobInfo.isPartJob = 1;
        jobInfo.isOrgHeader = 0;
        return jobInfo;
    }

    /**
     * The department is checked before the title, so with neither chosen only the department toast
     * shows; either failed check returns before any request is made.
     */
    private void savePartTimeJob(String jobTitle, String orgId) {
        if (StringUtils.isEmpty(orgId)) {
            ToastUtils.showShortToast(this, getResources().getString(R.string.setparttimedept_empty_toast));
            return;
        }
        if (StringUtils.isEmpty(jobTitle)) {
            ToastUtils.showShortToast(this, getResources().getString(R.string.setparttimejobtitle_empty_toast));
            return;
        }

        ParttimeJobRequest request = new ParttimeJobRequest();
        request.orgId = orgId;
        request.jobTitle = jobTitle;
        request.personId = personId;
        // The callback receives the response object and casts it to BaseResponse before handling
        // it.
        NetRequestHelper.execute4(AddColleaguePartTimeJobActivity.this,
                request, new EmptyResponse2(),
                new ResultCallback() {
                    @Override
                    public void onResult(Object result) {
                        handleResult((BaseResponse) result);
                    }

                    public void handleResult(BaseResponse packet) {
                        if (packet.isSuccess()) {
                            TrackUtils.reportWithLabel("contact_memcard_pluralism", getResources().getString(R.string.parttimejob_save_success));
                            Intent resultIntent = new Intent();
                            // The caller receives the saved job under select_parttimejob_result,
                            // built from the same fields that were just sent.
                            resultIntent.putExtra("select_parttimejob_result", buildPartTimeJob());
                            setResult(RESULT_OK, resultIntent);
                            finish();
                        } else {
                            String errorMsg = packet.getError();
                            // A null or blank server message is replaced with the generic server
                            // error text, so the dialog always has something to show.
                            if (StringUtils2.isNullOrBlank(errorMsg)) {
                                errorMsg = SystemUtils.getString2(R.string.request_server_error);
                            }
                            ToastDisplay.showOkDialog(AddColleaguePartTimeJobActivity.this, errorMsg);
                        }
                    }
                }
        );
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or a result with no data changes nothing, so earlier choices are
        // kept.
        if (data != null && resultCode == RESULT_OK) {
            switch (requestCode) {
                case jobRequestCode:
                    // A missing or empty title still overwrites jobTitle, and the row then shows
                    // the unset text; a save after that is rejected.
                    jobTitle = data.getStringExtra("intent_job_result");
                    if (StringUtils.isEmpty(jobTitle)) {
                        jobTitleText.setText(getString(R.string.navorg_unsetting));
                    } else {
                        jobTitleText.setText(jobTitle);
                    }
                    break;
                case deptRequestCode:
                    // Both name and id are replaced; if department_id is missing, orgId becomes
                    // null and save refuses it.
                    orgName = data.getStringExtra("department_name");
                    orgId = data.getStringExtra("department_id");
                    if (StringUtils.isEmpty(orgName)) {
                        deptNameText.setText(getString(R.string.navorg_unsetting));
                    } else {
                        deptNameText.setText(orgName);
                    }
                    // Any department result unlocks the job row, even when the name came back
                    // empty.
                    jobLayout.setEnabled(true);
                    jobLayout.setFocusable(true);
                    jobLayout.setClickable(true);
                    jobTitleLabel.setTextColor(getResources().getColor(R.color.fc1));
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_parttimejob_dept:
                openDeptSelect();
                break;
            case R.id.layout_parttimejob_job:
                openJobSelect();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_colleague_addparttime_jobandname);
        personId = getIntent().getStringExtra("add_parttime_job_personid");
        initTitleBar(this);
        initViews();
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        titleBar.setBtnStyleDark(true);
        titleBar.setLeftBtnIconAndText(R.drawable.selector_nav_btn_back_dark, "");
        titleBar.setTopTitle(R.string.contact_colleague_add_parttime_job_deptment);
        titleBar.setTopLeftClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }
        );
        titleBar.setRightBtnText(R.string.enterprise_save);
        titleBar.setTopRightClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the current fields; nothing reaches the server until this button
                        // is tapped.
                        savePartTimeJob(jobTitle, orgId);
                    }
                }
        );
    }
}
