/*
 * Shows and edits the remark name and company name of an external contact, identified by the extId
 * passed in. onCreate reads the extras and then fills both rows from the earlier remarks. Tapping
 * a row opens an edit dialog, and text that is confirmed, not blank and different from the row
 * goes to saveRemark. saveRemark sends both fields to the server, updates the edited row on
 * success and, for a name, also writes the remark into the locally stored Person. Leaving returns
 * the rows' current text as the new remarks, through the title back button only after a successful
 * save and through the back key every time.
 */
package com.melvenix.android.ui.userdetail;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.dailog.DialogUtils.DialogClickListener;
import com.melvenix.android.dao.PersonDataHelper;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.ToastUtils;
import com.dornemex.eas.eclite.message.openserver.EmptyResponse2;
import com.dornemex.eas.eclite.message.openserver.ExtContactRemarkEditReq;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.model.PersonInfo;
import com.dornemex.eas.eclite.support.dialog.DialogUtils;
import com.dornemex.eas.eclite.support.net.BaseResponse;
import com.dornemex.eas.eclite.support.net.NetRequestHelper;
import com.dornemex.eas.eclite.ui.callback.ResultCallback;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.dornemex.eas.eclite.ui.util.StringUtils;

/**
 * 单个外部联系人备注 的（姓名，公司 可修改
 */
public class ExtraFriendRemarksActivity extends SwipeBackActivity {
    private TextView remarkNameText;
    private TextView remarkCompanyText;
    private LinearLayout remarkNameLayout;
    private LinearLayout remarkCompanyLayout;
    /**
     * Id of the external contact, sent as extContactId with every save.
     */
    private String extId;
    /**
     * Remarks passed in by the caller; when null, initView shows only hints.
     */
    private PersonInfo oldRemarks;
    /**
     * Filled from the trimmed row texts only when leaving, then returned to the caller.
     */
    private PersonInfo newRemarks;
    /**
     * Local Person record that is updated and saved whenever the name remark is saved.
     */
    private Person personDetail;
    /**
     * Set by any successful save; decides whether the title back button returns a result.
     */
    private boolean remarkChanged = false;

    /**
     * Text in the edit dialog: first the row's current text, then the text confirmed with OK.
     */
    protected String pendingRemark = "";

    private void initData() {
        oldRemarks = new PersonInfo();
        newRemarks = new PersonInfo();
        personDetail = new Person();
        Intent intent = getIntent();
        extId = intent.getStringExtra("extId");
        // These replace the empty objects created above; if an extra is missing, the field becomes
        // null.
        oldRemarks = (PersonInfo) intent.getSerializableExtra("oldRemarks");
        personDetail = (Person) intent.getSerializableExtra("to_remark_persondetail");
    }

    /**
     * fieldType is the label of the edited row and is compared with the two row labels to decide
     * which field markstring replaces. The other field is read from its row, so the request always
     * carries both the name and the company.
     */
    private void saveRemark(final String markstring, final String fieldType) {
        PersonInfo info = new PersonInfo();
        info.jobTitle = "";
        if (fieldType.equals(CursorUtils.getStringById(R.string.act_extfriend_addremark_148902877767352559_text))) {
            info.companyName = markstring;
            info.name = remarkNameText.getText().toString().trim();
        } else if (fieldType.equals(CursorUtils.getStringById(R.string.act_find_company_item_header_common_item_withavatar_tv_name_text))) {
            info.name = markstring;
            info.companyName = remarkCompanyText.getText().toString().trim();
        }

        ExtContactRemarkEditReq request = new ExtContactRemarkEditReq();
        request.extContactId = extId;
        request.companyName = info.companyName;
        request.name = info.name;
        // jobTitle is always sent empty, because only the name and the company are edited here.
        request.jobTitle = "";
        NetRequestHelper.execute4(ExtraFriendRemarksActivity.this,
                request, new EmptyResponse2(),
                new ResultCallback() {
                    @Override
                    public void onResult(Object result) {
                        handleResult((BaseResponse) result);
                    }

                    public void handleResult(BaseResponse packet) {
                        // A failed response does nothing: no message, no change to the rows and no
                        // change to remarkChanged.
                        if (packet.isSuccess()) {
                            //保存成功
                            if (fieldType.equals(CursorUtils.getStringById(R.string.act_extfriend_addremark_148902877767352559_text))) {
                                remarkCompanyText.setText(markstring);
                            } else if (fieldType.equals(CursorUtils.getStringById(R.string.act_find_company_item_header_common_item_withavatar_tv_name_text))) {
                                remarkNameText.setText(markstring);
                                personDetail.remark_name = markstring;
                                if (!personDetail.hasOpened()) {
                                    personDetail.name = markstring;
                                }
                                PersonDataHelper.getInstance().saveOne(personDetail);
                            }
                            remarkChanged = true;
                            ToastUtils.showShortToast(ExtraFriendRemarksActivity.this,
                                    getString(R.string.toast_36));
                        }
                    }
                }
        );
    }

    /**
     * Opens a dialog filled with the row's current text; label goes into the dialog title and also
     * chooses which field is saved. Cancel only hides the keyboard.
     */
    private void showEditDialog(final TextView targetView, final String label) {
        pendingRemark = targetView.getText().toString().trim();
        DialogUtils.showNoticeDialog(this, CursorUtils.getFormattedString(R.string.dialog_extra_friend_remarks_1, label), "", pendingRemark, CursorUtils.getStringById(R.string.btn_dialog_cancel), new DialogClickListener() {
            @Override
            public void onButtonClick(View button) {
                ActivityUtils.hideKeyboard(ExtraFriendRemarksActivity.this);
            }
        }, CursorUtils.getStringById(R.string.btn_dialog_ok), new DialogClickListener() {
            @Override
            public void onButtonClick(View button) {
                // The entered text is carried in the button's tag
                pendingRemark = (String) button.getTag();
                ActivityUtils.hideKeyboard(ExtraFriendRemarksActivity.this);
                // Blank input shows a warning instead of saving, and input equal to the row's
                // current text sends no request.
                if (DensityUtils.isBlank(pendingRemark)) {
                    showEmptyWarning(label);
                } else if (!targetView.getText().toString().equals(pendingRemark)) {
                    // The label is passed on as fieldType, so saveRemark takes the matching
                    // branch.
                    if (label.equals(CursorUtils.getStringById(R.string.act_extfriend_addremark_148902877767352559_text))) {
                        saveRemark(pendingRemark, CursorUtils.getStringById(R.string.act_extfriend_addremark_148902877767352559_text));
                    } else if (label.equals(CursorUtils.getStringById(R.string.act_find_company_item_header_common_item_withavatar_tv_name_text))) {
                        saveRemark(pendingRemark, CursorUtils.getStringById(R.string.act_find_company_item_header_common_item_withavatar_tv_name_text));
                    }
                }
            }
        }, false);
    }


    private void showEmptyWarning(String label) {
        // The message is the input-right text followed by the label, with a single OK button and
        // no listener.
        com.dornemex.eas.eclite.support.dialog.DialogUtils.showDialog(this, null, CursorUtils.getStringById(R.string.input_right) + label, CursorUtils.getStringById(R.string.btn_dialog_ok), null);
    }


    private void initView() {
        remarkNameText = (TextView) findViewById(R.id.tv_remark_name);
        remarkCompanyText = (TextView) findViewById(R.id.tv_remark_companyname);
        remarkNameLayout = (LinearLayout) findViewById(R.id.layout_remark_name);
        remarkCompanyLayout = (LinearLayout) findViewById(R.id.layout_remark_companyname);

        // With no earlier remarks, both rows show only a hint. Otherwise an empty field shows the
        // placeholder as a hint.
        if (oldRemarks == null) {
            remarkNameText.setHint(CursorUtils.getStringById(R.string.add_sondept_secret_dept_tv_dept_hidepersons_text));
            remarkCompanyText.setHint(CursorUtils.getStringById(R.string.add_sondept_secret_dept_tv_dept_hidepersons_text));
        } else {
            remarkNameText.setHint(CursorUtils.getStringById(R.string.add_sondept_secret_dept_tv_dept_hidepersons_text));
            // A null or empty earlier value becomes empty text, so the hint shows through.
            remarkNameText.setText(StringUtils.isEmpty(oldRemarks.name) ? "" : oldRemarks.name);
            remarkCompanyText.setHint(CursorUtils.getStringById(R.string.add_sondept_secret_dept_tv_dept_hidepersons_text));
            remarkCompanyText.setText(StringUtils.isEmpty(oldRemarks.companyName) ? "" : oldRemarks.companyName);
        }

        // Each row opens the same dialog with its own TextView and label; saveRemark matches
        // against these same labels.
        remarkNameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEditDialog(remarkNameText, CursorUtils.getStringById(R.string.act_find_company_item_header_common_item_withavatar_tv_name_text));
            }
        });

        remarkCompanyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEditDialog(remarkCompanyText, CursorUtils.getStringById(R.string.act_extfriend_addremark_148902877767352559_text));
            }
        });


    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        titleBar.setBtnStyleDark(true);
        titleBar.setTopTitle(CursorUtils.getStringById(R.string.other_information));
        titleBar.setLeftBtnIconAndText(R.drawable.selector_nav_btn_back_dark, "");
        titleBar.setTopLeftClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A result is set only after a successful save, carrying the trimmed row
                        // texts and intent_remark_has_change; otherwise the screen closes without
                        // setting a result here.
                        if (remarkChanged) {
                            Intent i = new Intent();
                            newRemarks.companyName = remarkCompanyText.getText().toString().trim();
                            newRemarks.name = remarkNameText.getText().toString().trim();
                            newRemarks.jobTitle = "";
                            i.putExtra("newExtFriendRemarks", newRemarks);
                            i.putExtra("intent_remark_has_change", true);
                            setResult(RESULT_OK, i);

                            finish();
                        } else {
                            finish();
                        }
                    }
                }
        );

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_extrafriend_remarks);
        initTitleBar(ExtraFriendRemarksActivity.this);
        // initData must run before initView, because initView reads oldRemarks.
        initData();
        initView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key always sets RESULT_OK with the trimmed row texts, whether or not anything
        // changed, and without intent_remark_has_change. Returning true skips the default back
        // handling, so the explicit finish is what closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent i = new Intent();
            newRemarks.companyName = remarkCompanyText.getText().toString().trim();
            newRemarks.name = remarkNameText.getText().toString().trim();
            newRemarks.jobTitle = "";
            i.putExtra("newExtFriendRemarks", newRemarks);
            setResult(RESULT_OK, i);

            finish();
            return true;

        } else {
            // All other keys keep their default handling.
            return super.onKeyDown(keyCode, event);
        }
    }

}
