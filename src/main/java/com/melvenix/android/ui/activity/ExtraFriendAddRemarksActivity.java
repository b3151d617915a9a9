/*
 * Collects a name and a company for one phone contact, invites that contact as an external friend,
 * and then saves the entered name and company against the external id the invite returns. onCreate
 * reads the intent extras before initView, because initView branches on fromLightApp. In light-app
 * mode the invite runs at once: it prefills the fields and stores extId, and the add button later
 * only calls addExtFriend. Otherwise the add button runs the invite, whose success path calls
 * addExtFriend directly. A successful save finishes with RESULT_OK; the back button finishes with
 * result code 5.
 */
package com.melvenix.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.hqy.yzj.R;
import com.melvenix.android.domain.ExtFriendInviteResult;
import com.melvenix.android.domain.PhoneContact;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.store.prefs.ClientConfig;
import com.dornemex.eas.eclite.message.openserver.EmptyResponse2;
import com.dornemex.eas.eclite.message.openserver.ExtContactRemarkEditReq;
import com.dornemex.eas.eclite.message.openserver.ExtFriendInviteResp;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.support.net.BaseResponse;
import com.dornemex.eas.eclite.support.net.NetRequestHelper;
import com.dornemex.eas.eclite.ui.callback.ResultCallback;
import com.dornemex.eas.eclite.support.dialog.DialogUtils;
import com.dornemex.eas.eclite.support.dialog.ToastDisplay;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.account.register.AccountChecks;

import java.util.HashMap;
import java.util.Map;

public class ExtraFriendAddRemarksActivity extends SwipeBackActivity {
    private PhoneContact phonePeople;
    private EditText remarkEdit;
    private Button addButton;
    private EditText nameEdit;
    private String groupId;
    /**
     * Set only by the light-app invite path, from the first invite result; it stays null until
     * that invite succeeds.
     */
    private String extId;
    private boolean fromLightApp = false;
    /**
     * Passed to invite tracking; readIntentExtras overwrites the empty default with the extra,
     * which is null when the caller omits it.
     */
    private String fromWhere = "";//邀请的入口

    /**
     * Must run before initView, which reads fromLightApp, phonePeople and groupId.
     */
    private void readIntentExtras() {
        Intent localIntent = getIntent();
        this.phonePeople = ((PhoneContact) localIntent.getSerializableExtra("intent_phone_people"));
        groupId = localIntent.getStringExtra("groupId");
        fromLightApp = localIntent.getBooleanExtra("intent_extra_from_lightapp", false);
        fromWhere = getIntent().getStringExtra("fromwhere");
    }

    /**
     * Invites exactly one contact and reads only the first entry of inviteResults; a null contact
     * sends nothing and leaves the activity as it is.
     */
    private void checkPhoneUser(final PhoneContact pc, final String groupIdStr) {
        if (pc != null) {// 手机联系人信息可能存在空的情况
            Map<String, String> memberNameByIdMap = new HashMap<String, String>();
            // Keyed by the fixed-up number with the display name as value, so one contact yields
            // one map entry.
            memberNameByIdMap.put(pc.getNumberFixed(),
                    pc.getName());
            AccountChecks.inviteMembers(ExtraFriendAddRemarksActivity.this, memberNameByIdMap, null, groupIdStr, new ResultCallback<BaseResponse>() {
                @Override
                public void onResult(BaseResponse baseResponse) {
                    handleResult(baseResponse);
                }

                public void handleResult(BaseResponse response) {
                    if (response.isSuccess()) {
                        ExtFriendInviteResp resp = (ExtFriendInviteResp) response;
                        // Treated as success only when the list is non-empty, its first entry is
                        // flagged successful and that entry has a non-empty extId; anything else
                        // falls through to the error toast.
                        if (resp.inviteResults != null && resp.inviteResults.size() > 0 && resp.inviteResults.get(0).success && !StringUtils2.isEmpty(resp.inviteResults.get(0).extId)) {
                            ExtFriendInviteResult result = resp.inviteResults.get(0);
                            // Light-app mode prefills the form: the name from personInfo, and the
                            // company from company_name, else from remarkBean.companyName (blank
                            // if empty); with neither source the remark field is left untouched.
                            if (fromLightApp) {
                                if (null != result.personInfo) {
                                    nameEdit.setText(result.personInfo.name);
                                    if (!StringUtils2.isEmpty(result.personInfo.company_name)) {
                                        remarkEdit.setText(result.personInfo.company_name);
                                    } else if (result.personInfo.remarkBean != null) {
                                        remarkEdit.setText(StringUtils2.isEmpty(result.personInfo.remarkBean.companyName) ? "" : result.personInfo.remarkBean.companyName);
                                    }
                                }
                                // extId is stored whether or not personInfo is present.
                                extId = resp.inviteResults.get(0).extId;
                            } else {
                                // Non-light-app mode records the invite, then saves the remarks
                                // straight away with the returned id.
                                TrackUtils.reportInviteSendNew(CurrentUser.get().isAdmin(), ClientConfig.getInstance().getIsInviteApprove(), fromWhere, getResources().getString(R.string.invite_way_phone));
                                // This local shadows the extId field, so the field is not updated
                                // in this path.
                                String extId = resp.inviteResults.get(0).extId;
                                addExtFriend(pc, extId);
                            }
                        } else {
                            // The server's error text replaces the generic message only when it is
                            // non-empty; the outer failure branch repeats this rule.
                            String error = getString(R.string.contact_error_server);
                            if (!StringUtils2
                                    .isEmpty(response.getError())) {
                                error = response.getError();
                            }
                            ToastDisplay.showToast(
                                    ExtraFriendAddRemarksActivity.this,
                                    error);
                        }
                    } else {
                        String error = getString(R.string.contact_error_server);
                        if (!StringUtils2
                                .isEmpty(response.getError())) {
                            error = response.getError();
                        }
                        ToastDisplay.showToast(
                                ExtraFriendAddRemarksActivity.this,
                                error);
                    }
                }
            });
        }
    }


    /**
     * Sends a remark edit for extId using the trimmed field text at call time and an empty job
     * title; on success it returns the contact and id to the caller and closes, on failure it
     * shows a toast and stays open.
     */
    private void addExtFriend(final PhoneContact pc, final String extId) {
        ExtContactRemarkEditReq req = new ExtContactRemarkEditReq();
        req.extContactId = extId;
        req.jobTitle = "";
        req.name = nameEdit.getText().toString().trim();
        req.companyName = remarkEdit.getText().toString().trim();
        NetRequestHelper.execute2(req, new EmptyResponse2(), new ResultCallback<BaseResponse>() {
            @Override
            public void onResult(BaseResponse baseResponse) {
                handleResult(baseResponse);
            }

            public void handleResult(BaseResponse response) {
                if (response.isSuccess()) {
                    Intent data = new Intent();
                    // When non-null, pc already carries the trimmed name, written back by the add
                    // button before this call.
                    data.putExtra("EXTFRIEND_REMARK_PHONEPEOPLE", pc);
                    data.putExtra("extfriend_extid", extId);
                    // Only light-app callers get the name and company as separate extras.
                    if (fromLightApp) {
                        data.putExtra("EXTFRIEND_REMARK_NAME", nameEdit.getText().toString().trim());
                        data.putExtra("EXTFRIEND_REMARK_COMPANY", remarkEdit.getText().toString().trim());
                    }
                    ToastUtils.showCustomToast(ExtraFriendAddRemarksActivity.this, getString(R.string.extfriend_recommend_have_add), "");
                    // setResult comes before finish so the caller receives RESULT_OK with this
                    // data.
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    String error = getString(R.string.contact_error_server);
                    if (!StringUtils2.isEmpty(response.getError())) {
                        error = response.getError();
                    }
                    ToastDisplay.showToast(ExtraFriendAddRemarksActivity.this, error);
                }
            }
        });
    }

    /**
     * In light-app mode the invite starts here, so the fields can be prefilled before the user
     * presses add.
     */
    private void initView() {
        nameEdit = (EditText) findViewById(R.id.et_extfriend_name);
        remarkEdit = (EditText) findViewById(R.id.et_extfriend_remark);
        addButton = (Button) findViewById(R.id.btn_extfriend_add);
        if (fromLightApp) {
            checkPhoneUser(phonePeople, groupId);
        }
        addButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Both fields are required; whitespace-only text such as "  " counts as blank and
                // shows the toast.
                if (StringUtils2.isBlank(nameEdit.getText().toString()) || StringUtils2.isBlank(remarkEdit.getText().toString())) {
                    ToastUtils.showShortToast(ExtraFriendAddRemarksActivity.this, getString(R.string.contact_extfriend_company_and_name_isempty));
                    return;
                }
                // Writes the edited name onto the contact so the result extras carry it.
                if (phonePeople != null) {
                    phonePeople.setName(nameEdit.getText().toString().trim());
                }
                // Light-app mode has already invited and holds extId, so it only saves; otherwise
                // the invite runs first and saves on success.
                if (fromLightApp) {
                    addExtFriend(phonePeople, extId);
                } else {
                    checkPhoneUser(phonePeople, groupId);
                }
            }
        });
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        titleBar.setTopTitle(R.string.contact_please_input_information);
        titleBar.setLeftBtnIconAndText(R.drawable.selector_nav_btn_back_dark, "");
        titleBar.setTopLeftClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("intent_phone_people", phonePeople);
                // Back navigation uses the custom result code 5 instead of RESULT_OK, returning
                // the contact, which may carry an edited name.
                setResult(5, returnIntent);
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before the title bar and views are looked up.
        setContentView(R.layout.act_extfriend_addremark);
        initTitleBar(this);
        readIntentExtras();
        initView();
    }
}
