/*
 * Edits a job title in one of three modes chosen by intent extras: hand the typed text back to the
 * caller with no network call, save it for another person through a request that carries a person
 * id, or save it for the current user. onCreate reads the extras, fills the input with the
 * starting title, then either shows the role list passed in the intent as read-only tags with
 * saving hidden, or fetches roles from the server and shows them as tags. Tapping a tag copies its
 * text into the input. The title bar's right button runs the save path for the active mode, and
 * each successful save returns the title through setResult before finishing.
 */
package com.melvenix.android.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.view2.LineLinearLayout;
import com.melvenix.android.ui.view2.MyFlowLayout;
import com.melvenix.android.ui.view2.TitleBar;
import com.dornemex.eas.eclite.message.openserver.EmptyResponse2;
import com.dornemex.eas.eclite.message.openserver.SetJobTitleReq;
import com.dornemex.eas.eclite.support.net.BaseResponse;
import com.dornemex.eas.eclite.support.net.NetRequestHelper;
import com.dornemex.eas.eclite.support.dialog.DialogUtils;
import com.dornemex.eas.eclite.ui.callback.ResultCallback;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.openaccess.request.EmptyResponse;
import com.dornemex.openaccess.request.JobTitleRequest;
import com.dornemex.openaccess.request.RoleListResponse;
import com.dornemex.openaccess.request.SetJobTitleRequest;
import com.dornemex.store.prefs.AppPrefs;

import java.util.List;

/**
 * 我的职位
 */
public class SetMyJobActivity extends SwipeBackActivity {
    protected TitleBar titleBar = null;
    EditText jobNameInput = null;
    /**
     * Starting title from the "extra_setjob" extra; onCreate replaces it with "" when
     * StringUtils2.isEmpty reports it empty, so the length and equals calls made on it have a
     * value.
     */
    String originalJobName = null;

    MyFlowLayout flowLayout = null;

    /**
     * Five tag backgrounds; addRoleTag picks an index from 0 to length-1 at random for each new
     * tag.
     */
    int[] cornerBackgrounds = {
            R.drawable.corner_view, R.drawable.corner_view1, R.drawable.corner_view2, R.drawable.corner_view3,
            R.drawable.corner_view4};

    /**
     * Role names passed by the caller; only shown as tags when fromRoleInfo is set.
     */
    List<String> roleInfo;
    /**
     * The input area, hidden in role-only mode so the screen just lists roles.
     */
    LineLinearLayout setJobLayout;

    /**
     * 超级管理员设置用户岗位
     */
    private boolean fromManager = false;

    /**
     * Target person for the manager save, read from the "PersonId" extra and sent only by
     * savePersonJobTitle.
     */
    private String personId;

    /**
     * 返回岗位值，不进行网络请求的编辑模式。如果为true，则其他字段代表的功能不能用到
     */
    private boolean needResultOnly = false;

    /**
     * 是否只显示roleInfo中的角色信息
     */
    private boolean fromRoleInfo = false;

    /**
     * Runs from onCreate before the extras are parsed; the right-button handler reads
     * needResultOnly, fromManager and originalJobName when tapped, not here, so they hold the
     * parsed values by then.
     */
    @Override
    protected void setupTitleBar() {
        this.titleBar = (TitleBar) this.findViewById(R.id.titlebar);
        this.titleBar.setBtnStyleDark(true);

        final String backBtnText = this
                .getString(R.string.nav_back);
        Intent intent = getIntent();
        if (null != intent) {
            String strtitle = intent
                    .getStringExtra("BUNDLE_TITLEBAR_TITLE");
            if (!TextUtils.isEmpty(strtitle)) {
            }
        }
        // The back button shows only its icon, with empty text.
        this.titleBar.setLeftBtnIconAndText(
                R.drawable.selector_nav_btn_back_dark, "");
        titleBar.setRightBtnText(this.getString(R.string.extfriend_save_remark));
        // onCreate replaces this title with the roles title in role-only mode.
        this.titleBar.setTopTitle(R.string.contact_colleague_myjob);
        this.titleBar.setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetMyJobActivity.this.finish();
            }
        });
        this.titleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Result-only mode returns the trimmed text under "intent_job_result" and skips
                // the blank check and the network, so a blank input comes back as an empty string.
                if (needResultOnly) {
                    Intent intent = new Intent();
                    intent.putExtra("intent_job_result", jobNameInput.getText().toString().trim());
                    setResult(RESULT_OK, intent);
                    finish();
                    return;
                }
                // Manager mode: blank input shows the empty-title dialog and stays open; otherwise
                // the trimmed text is saved for personId.
                if (fromManager) {
                    if (StringUtils2.isBlank(jobNameInput.getText().toString().trim())) {
                        DialogUtils.showDialog(SetMyJobActivity.this, null,
                                getString(R.string.contact_colleague_job_is_empty),
                                getString(R.string.confirm), null);
                    } else {
                        savePersonJobTitle(jobNameInput.getText().toString().trim());
                    }

                } else {
                    if (StringUtils2.isBlank(jobNameInput.getText().toString().trim())) {
                        DialogUtils.showDialog(SetMyJobActivity.this, null,
                                getString(R.string.contact_colleague_job_is_empty),
                                getString(R.string.confirm), null);
                    } else {
                        // Compares the untrimmed input with the starting title; when they match,
                        // the screen closes without a request or setResult, so the caller gets
                        // RESULT_CANCELED.
                        if (originalJobName
                                .equals(jobNameInput.getText().toString())) {
                            // 没有修改
                            finish();
                        } else {

                            // Only the trimmed text is sent, e.g. "  Sales " is saved as "Sales".
                            saveJobTitle(jobNameInput.getText().toString().trim());
                        }
                    }
                }

            }
        });
    }

    /**
     * 拉取角色信息，拉取成功后流式布局显示
     */
    private void loadRoles() {

        // The role request is authenticated only by the open token from AppPrefs.
        JobTitleRequest myrequest = new JobTitleRequest();
        myrequest.setToken(AppPrefs.getInstance().getOpenToken());

        NetRequestHelper.execute2(myrequest, new RoleListResponse(),
                new ResultCallback() {
                    @Override
                    public void onResult(Object result) {
                        onResponse((BaseResponse) result);
                    }

                    public void onResponse(BaseResponse baseResponse) {
                        RoleListResponse response = (RoleListResponse) baseResponse;
                        // A null or empty role list adds no tags; otherwise each role goes through
                        // addRoleTag in server order.
                        if (response.getRoles() != null
                                && response.getRoles().size() > 0) {
                            for (int i = 0; i < response.getRoles().size(); i++) {
                                addRoleTag(response.getRoles().get(i));
                            }
                        }
                    }

                });
    }

    /**
     * 批量添加岗位tag
     */
    private void addRoleTags(List<String> roleInfos) {
        // Null or empty input adds nothing; each element goes through addRoleTag, which itself
        // drops empty names.
        if (roleInfos != null && roleInfos.size() > 0) {
            for (int i = 0; i < roleInfos.size(); i++) {
                addRoleTag(roleInfos.get(i));
            }
        }
    }

    /**
     * 添加岗位tag
     */
    private void addRoleTag(String tagName) {
        // Empty names are skipped so no blank tag appears.
        if (!StringUtils2.isEmpty(tagName)) {
            TextView tag = new TextView(this);
            tag.setTextColor(tag.getResources().getColor(R.color.fc6));
            tag.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            // The 52 is a raw pixel height, since LayoutParams sizes are in pixels rather than dp.
            tag.setLayoutParams(new MyFlowLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 52));
            tag.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

            // 随机取背景
            double positionInArray = Math
                    .random() * cornerBackgrounds.length;
            // Math.random() is in [0,1), so the product is below 5 and truncation gives 0 to 4;
            // e.g. 0.93 * 5 = 4.65 becomes 4, the last background.
            int position = (int) positionInArray;
            tag.setText(tagName);
            tag.setBackgroundResource(cornerBackgrounds[position]);
            tag.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Replaces the input with the tag's text; the next line puts the cursor after
                    // its last character.
                    jobNameInput.setText(tag.getText().toString());
                    jobNameInput.setSelection(tag.getText().toString().length());
                }
            });

            // flowLayout is assigned in onCreate before addRoleTags or loadRoles can run, so it is
            // set whenever a tag is added.
            flowLayout.addView(tag);
        }
    }

    /**
     * 保存jobtitle
     */
    private void saveJobTitle(String jobTitle) {

        // Sends the current user's new title with the open token; success returns it and closes,
        // failure shows the server-error dialog and keeps the screen open for another try.
        SetJobTitleRequest request = new SetJobTitleRequest();
        request.setToken(AppPrefs.getInstance().getOpenToken());
        request.setJobTitle(jobTitle);

        NetRequestHelper.execute2(request, new EmptyResponse(),
                new ResultCallback() {
                    @Override
                    public void onResult(Object result) {
                        onResponse((BaseResponse) result);
                    }

                    public void onResponse(BaseResponse baseResponse) {
                        EmptyResponse response = (EmptyResponse) baseResponse;
                        if (response.isSuccess()) {
                            Intent intent = new Intent();
                            // The current-user path returns the title under "jobname", while the
                            // manager path uses "JOBNAME"; callers must read the key of the mode
                            // they started.
                            intent.putExtra("jobname", jobTitle);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        } else {
                            DialogUtils.showDialog(SetMyJobActivity.this,
                                    null,
                                    getString(R.string.contact_error_server),
                                    getString(R.string.confirm), null);
                        }

                    }
                });
    }

    /**
     * 超级管理员设置用户岗位
     */
    private void savePersonJobTitle(String jobTitle) {

        // The manager request carries the token, the target personId read in onCreate and the new
        // title.
        SetJobTitleReq request = new SetJobTitleReq();
        request.token = AppPrefs.getInstance().getOpenToken();
        request.personId = personId;
        request.jobTitle = jobTitle;

        NetRequestHelper.execute2(request, new EmptyResponse2(),
                new ResultCallback() {
                    @Override
                    public void onResult(Object result) {
                        onResponse((BaseResponse) result);
                    }

                    public void onResponse(BaseResponse baseResponse) {
                        // Success is read from the base response, so no cast to EmptyResponse2 is
                        // needed here.
                        if (baseResponse.isSuccess()) {
                            Intent intent = new Intent();
                            // The manager path returns the title under "JOBNAME".
                            intent.putExtra("JOBNAME", jobTitle);

                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        } else {
                            DialogUtils.showDialog(SetMyJobActivity.this,
                                    null,
                                    getString(R.string.contact_error_server),
                                    getString(R.string.confirm), null);
                        }

                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.act_setmyjob);
        // Must follow setContentView, since setupTitleBar looks up the title bar view inside this
        // layout.
        this.setupTitleBar();

        jobNameInput = (EditText) this.findViewById(R.id.input_jobname);
        Intent intent = getIntent();
        originalJobName = intent
                .getStringExtra("extra_setjob");
        fromManager = intent.getBooleanExtra("FromManager", false);
        personId = intent.getStringExtra("PersonId");

        // needResultOnly takes precedence in the save handler, so manager and current-user saving
        // never run while it is set.
        needResultOnly = intent.getBooleanExtra("intent_only_need_result", false);
        fromRoleInfo = intent.getBooleanExtra("intent_is_from_roleinfo", false);
        roleInfo = intent.getStringArrayListExtra("intent_roleinfo_data");

        // A missing or empty extra becomes "", which keeps the setSelection call below and the
        // later equals check working.
        if (StringUtils2.isEmpty(originalJobName)) {
            originalJobName = "";
        }

        jobNameInput.setText(originalJobName);
        jobNameInput.setSelection(originalJobName.length());

        flowLayout = (MyFlowLayout) findViewById(R.id.myflowlayout);
        setJobLayout = (LineLinearLayout) findViewById(R.id.set_job_lay);
        // Role-only mode shows the passed roles, hides the input and the save button and retitles
        // the screen, with no network request; any other mode fetches roles from the server
        // instead.
        if (fromRoleInfo) {
            addRoleTags(roleInfo);
            setJobLayout.setVisibility(View.GONE);
            titleBar.getTopRightBtn().setVisibility(View.GONE);
            this.titleBar.setTopTitle(R.string.contact_colleague_roles);
        } else {
            loadRoles();
        }
    }

}
