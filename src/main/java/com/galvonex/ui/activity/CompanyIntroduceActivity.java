/*
 * Shows the details of one company network passed in through the launching Intent and lets the
 * user apply to join it. onCreate reads the extras, binds the header views, and then requests the
 * member list, whose result fills a horizontal CompanyPersonAdapter. updateJoinState shapes the
 * bottom area from the network's unstatus and joinable fields. It offers either a join button that
 * sends a JoinNetworkApplyRequest or, for a pending application, remind and cancel actions. A
 * successful application records the new status through MyCompanyDao and ends in finishJoinFlow,
 * which opens the user's company screen. companyContact is the state every step reads, and when it
 * is missing the activity finishes.
 */
package com.galvonex.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.dailog.CommonDialog;
import com.melvenix.android.dao.MyCompanyDao;
import com.melvenix.android.domain.CompanyNetwork;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.OsInfo;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.eas.eclite.message.openserver.JoinNetworkApplyRequest;
import com.dornemex.eas.eclite.message.openserver.JoinRequestRemindReq;
import com.dornemex.eas.eclite.message.openserver.JoinRequestRemindResp;
import com.dornemex.eas.eclite.message.openserver.NetworkInfoResponse;
import com.dornemex.eas.eclite.support.dialog.DialogUtils;
import com.dornemex.eas.eclite.support.net.BaseResponse;
import com.dornemex.eas.eclite.support.net.NetRequestHelper;
import com.dornemex.eas.eclite.ui.callback.ResultCallback;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.galvonex.account.login.activity.CreateEnterpriseActivity;
import com.galvonex.account.register.AccountChecks;
import com.galvonex.model.PersonInfo;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.request.PersonsByNetworkIdRequest;
import com.galvonex.ui.adapter.CompanyPersonAdapter;

import java.util.ArrayList;
import java.util.List;

public class CompanyIntroduceActivity extends SwipeBackActivity {
    private ImageView logoImage;
    private TextView nameText;
    private TextView numberText;
    private TextView timeText;
    private EditText descriptionEdit;

    private RecyclerView memberRecycler;
    private CompanyPersonAdapter memberAdapter;

    private Button joinButton;
    private TextView statusHint;
    private Button rejoinButton;
    private TextView cancelApplyText;

    private MyCompanyDao companyDao = null;

    /**
     * Starts at -1 but is overwritten by readIntentExtras, which uses 0 when the extra is absent.
     * Only 1 and 2 change the apply request's type.
     */
    private int fromType = -1;
    private String fromWhere = null;
    private CompanyNetwork companyContact = null;

    private ScrollView scrollView;//实现软键盘弹出状态输入框定位监听

    private List<PersonInfo> members=new ArrayList<>();

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        titleBar.setTopTitle(R.string.find_company_details_title);
        // The right button is hidden, and a long network name in the title is cut off with an
        // ellipsis at the end.
        titleBar.setRightBtnStatus(View.INVISIBLE);
        TextView textView = titleBar.getTopTitleView();

        if (textView != null) {
            textView.setEllipsize(TextUtils.TruncateAt.END);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_company_introduce);
        initTitleBar(this);

        companyDao = new MyCompanyDao(this);

        // Must run first, because initViews, bindCompanyInfo and requestMembers all read
        // companyContact, which is set only here.
        readIntentExtras(getIntent());
        initViews();

        bindCompanyInfo(companyContact);
        // Runs after bindCompanyInfo because that method creates memberAdapter, which the success
        // callback writes into.
        requestMembers();

        scrollView = (ScrollView) findViewById(R.id.company_introduce_scroll);
        OsInfo.scrollToBottomOnKeyboard(scrollView);//在弹出软键盘以后，保持显示输入框内容，相对屏幕有输入框显示
    }

    private void initViews() {
        logoImage = (ImageView) findViewById(R.id.company_introduce_image);
        nameText = (TextView) findViewById(R.id.company_introduce_name);
        numberText = (TextView) findViewById(R.id.company_introduce_number);
        timeText = (TextView) findViewById(R.id.company_introduce_time);
        descriptionEdit = (EditText) findViewById(R.id.company_introduce_edit_description);
        memberRecycler = (RecyclerView) findViewById(R.id.company_introduce_recycleview);
        // The member strip is disabled and is only a horizontal preview of people.
        memberRecycler.setEnabled(false);

        joinButton = (Button) findViewById(R.id.company_introduce_btn_join);
        joinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyToJoin(companyContact);
            }
        });
        statusHint = (TextView) findViewById(R.id.company_status_hint);
        cancelApplyText = (TextView) findViewById(R.id.company_cancle_apply);
        rejoinButton = (Button) findViewById(R.id.company_introduce_btn_rejoin);
        // Depends on statusHint, cancelApplyText and rejoinButton having been looked up just
        // above.
        updateJoinState(companyContact);
    }


    //获取工作圈成员列表
    private void requestMembers(){
        // When the contact is null the activity has already been told to finish, so no request is
        // sent.
        if (companyContact == null) {
            return;
        }
        PersonsByNetworkIdRequest request = new PersonsByNetworkIdRequest(new NetworkResponse2.RequestCallback<List<PersonInfo>>(){

            @Override
            protected boolean isCanceled() {
                // Once the activity is finishing, the request counts as cancelled, so results that
                // arrive after the screen closes are not delivered to the adapter.
                return CompanyIntroduceActivity.this.isFinishing();
            }


            @Override
            protected void onError(NetworkException e) {
            }

            @Override
            protected void onSuccess(List<PersonInfo> result) {
                memberAdapter.setPersons(result);
            }
        });

        // With no networkId, the request is sent without setting one.
        if (companyContact.networkId != null) {
            request.setNetWorkId(companyContact.networkId);
        }

        RequestManager.getInstance().executeAsync(request);
    }

    private void bindCompanyInfo(CompanyNetwork network) {
        // readIntentExtras already calls finish for a missing network; this guard keeps the view
        // binding below from reading fields of null.
        if (network == null) {
            finish();
            return;
        }

        ImageLoader.loadImageDefaultSize(this, network.networkPhotoUrl, logoImage, R.drawable.changeteam_tip_placeholder);
        nameText.setText(network.networkName);
        // The registration date and the user count are each placed into a format string resource.
        timeText.setText(String.format(getString(R.string.ext_244), network.regdate));
        numberText.setText(String.format(getString(R.string.ext_245), network.usercount));

        memberAdapter=new CompanyPersonAdapter(this);
        LinearLayoutManager gridLayoutManager = new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false);
        memberRecycler.setLayoutManager(gridLayoutManager);
        memberRecycler.setAdapter(memberAdapter);
    }

    /**
     * The default layout state, with the join button enabled and the description input visible, is
     * kept when unstatus matches neither case and the network is joinable.
     */
    private void updateJoinState(CompanyNetwork network) {
        if (ActivityUtils.isActivityFinishing(this))
            return;
        if (network == null) {
            finish();
            return;
        }

        // Already a member: the join button and input disappear and the hint shows whatever text
        // the layout gives it. The input uses INVISIBLE, so it still takes up its space.
        if ("JOINED".equals(network.unstatus)) {
            joinButton.setVisibility(View.GONE);
            descriptionEdit.setVisibility(View.INVISIBLE);//input section
            statusHint.setVisibility(View.VISIBLE);
        } else if ("APPLYED".equals(network.unstatus)) {
            joinButton.setVisibility(View.GONE);
            descriptionEdit.setVisibility(View.GONE);
            statusHint.setText(R.string.ext_247);
            statusHint.setVisibility(View.VISIBLE);
            rejoinButton.setVisibility(View.VISIBLE);
            cancelApplyText.setVisibility(View.VISIBLE);

            rejoinButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendRemindRequest(companyContact);
                }
            });

            cancelApplyText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //本人取消加入申请
                    AccountChecks.getInstance().leaveNetwork(CompanyIntroduceActivity.this,companyContact,true);
                }
            });
        } else if (!network.joinable) {
            descriptionEdit.setVisibility(View.GONE);
            statusHint.setVisibility(View.VISIBLE);
            statusHint.setText(R.string.find_company_details_tips_unjoinable);
            joinButton.setEnabled(false);
        }
    }

    private void applyToJoin(CompanyNetwork cc) {
        if (cc == null)
            return;

        JoinNetworkApplyRequest joinNetworkApplyRequest = new JoinNetworkApplyRequest();
        joinNetworkApplyRequest.networkid = cc.networkId;
        // The request type records where the user came from; for any other fromType, type is not
        // set.
        if (fromType == 2) {
            joinNetworkApplyRequest.type = "SEARCH";
        } else if (fromType == 1) {
            joinNetworkApplyRequest.type = "CONTACT";
        }
        // The optional description typed by the user, with surrounding whitespace removed, goes
        // along as the application message.
        String msg = descriptionEdit.getText().toString().trim();
        joinNetworkApplyRequest.msg = msg;

        NetRequestHelper.execute4(this, joinNetworkApplyRequest, new NetworkInfoResponse(), new ResultCallback() {
            @Override
            public void onResult(Object result) {
                handleResponse((BaseResponse) result);
            }

            public void handleResponse(BaseResponse response) {
                // Only error code 100031 marks the network as joined. It updates the stored row,
                // shows a toast and moves straight on. Every other success code, 100030 included,
                // saves the network as APPLYED and shows the validation dialog, whose confirm
                // button then runs finishJoinFlow.
                if (response.isOk()) {
                    if (response.getErrorCode() == 100031) { // 已经在网络中
                        companyContact.unstatus = "JOINED";
                        companyDao.updateNetwork(companyContact);
                        ToastUtils.showShortToast(CompanyIntroduceActivity.this, getString(R.string.ext_246));
                        finishJoinFlow();
                    } else if (response.getErrorCode() == 100030) { // 需要验证的网络
                        companyContact.unstatus = "APPLYED";
                        companyDao.save(companyContact);
                        showValidateDialog(true,companyContact);
                    } else {
                        companyContact.unstatus = "APPLYED";
                        companyDao.save(companyContact);
                        showValidateDialog(true,companyContact);
                    }
                } else {
                    // A failed request only shows the server's error text; companyContact and the
                    // stored data are left unchanged.
                    ToastUtils.showShortToast(CompanyIntroduceActivity.this, response.getError());
                }
            }
        });

    }


    private void sendRemindRequest(CompanyNetwork network) {
        if (network == null) {
            return;
        }

        //提醒管理员接口
        JoinRequestRemindReq remind = new JoinRequestRemindReq();
        remind.networkid = network.networkId;

        NetRequestHelper.execute4(this, remind, new JoinRequestRemindResp(), new ResultCallback() {
            @Override
            public void onResult(Object result) {
                handleResponse((BaseResponse) result);
            }

            public void handleResponse(BaseResponse response) {
                // The reminder request may finish after the user has left the screen, so nothing
                // is shown on a finishing activity.
                if (!ActivityUtils.isActivityFinishing(CompanyIntroduceActivity.this)) {
                    if (response.isOk()) {
                        DialogUtils.showNoticeDialog(CompanyIntroduceActivity.this,
                                getString(R.string.company_remind_dialog_title),
                                buildRemindMessage(network),
                                CursorUtils.getStringById(R.string.confirm),
                                null);
                    } else {
                        ToastUtils.showShortToast(CompanyIntroduceActivity.this, response.getError());
                    }
                }
            }
        });
    }

    /**
     * Fills the reminder text with the manager names joined by CompanyNetwork.SPLIT_STRING, or
     * with an empty string when the network is null.
     */
    private String buildRemindMessage(CompanyNetwork network) {
        return network == null ? getString(R.string.company_validate_dialog_tips_remind, "") : getString(R.string.company_validate_dialog_tips_remind, CompanyNetwork.getManagersOrUsersStrs(network.managers, CompanyNetwork.SPLIT_STRING));
    }

    /**
     * Chooses the manager or colleague tip resource and fills it with managers or users joined the
     * same way. Both callers in applyToJoin pass true, so the manager tip is the one used.
     */
    private String buildValidateMessage(boolean manager, CompanyNetwork network) {
        int multiplier = manager ? R.string.company_validate_dialog_tips_manager : R.string.company_validate_dialog_tips_colleague;
        return network == null ? getString(multiplier, "") : getString(multiplier, CompanyNetwork.getManagersOrUsersStrs(manager ? network.managers : network.users, CompanyNetwork.SPLIT_STRING));
    }

    // 在多个情况下使用
    private void showValidateDialog(boolean manager, CompanyNetwork network) {
        // Nothing is shown for a null network, and finishJoinFlow is then not reached through this
        // path.
        if (network == null)
            return;

        DialogUtils.showNoticeDialog(this,
                getString(R.string.company_validate_dialog_title),
                buildValidateMessage(manager, network),
                CursorUtils.getStringById(R.string.confirm), new CommonDialog.DialogClickListener() {
                    @Override
                    public void onButtonClick(View view) {
                        finishJoinFlow();
                    }
                });
    }

    private void finishJoinFlow() {
        // A tracking event is reported every time the join flow completes, whichever branch runs
        // below.
        TrackUtils.reportInviteMyCompanyType("工作圈详情");

        // When the screen was opened from the create-enterprise path, that screen is brought back
        // to the front, clearing the activities above it. The company screen is then opened from
        // that activity if it still reports itself as current, and from this one otherwise.
        if ("SETCOMPANY".equals(fromWhere)) {
            Intent intent = new Intent(this, CreateEnterpriseActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            resetClickGuard();

            Activity activity = CreateEnterpriseActivity.getCurrentActivity();
            if (activity != null) {
                IntentHelper.openMyCompany(activity, true, true);
            } else {
                IntentHelper.openMyCompany(this, true, true);
            }
        } else {
            IntentHelper.openMyCompany(this, true, true);
        }
    }

    private void readIntentExtras(Intent intent) {
        if (intent != null) {
            // A missing from-type extra gives 0, which applyToJoin treats as neither source.
            fromType = intent.getIntExtra("BUNDLE_FROM_TYPE", 0);
            fromWhere = intent.getStringExtra("BUNDLE_COMPANY_DETAILS_FROMWHERE");
            companyContact = (CompanyNetwork) intent.getSerializableExtra("BUNDLE_COMPANYCONTACT");
            // finish() does not stop onCreate, so the methods called after this one guard against
            // a null companyContact on their own.
            if (companyContact == null) {
                finish();
            }
        }
    }
}
