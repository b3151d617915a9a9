package com.melvenix.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.ui.MelveNixFragmentActivity;
import com.melvenix.android.util.ToastUtils;
import com.dornemex.eas.eclite.support.net.BaseResponse;
import com.dornemex.eas.eclite.support.net.NetRequestHelper;
import com.dornemex.eas.eclite.ui.callback.ResultCallback;
import com.dornemex.openaccess.request.CustAuthRequest;
import com.dornemex.openaccess.request.EmptyResponse;

/**
 * The enterprise authentication form for the organisation type picked in
 * EnterpriseAuthTypeActivity. It sends the application (openaccess/custauth/save); on success the
 * result goes, through the type screen, back to the screen that asked for the authentication
 * (CompanyAuthenticationActivity or the JS bridge), which reloads the status.
 */
public class EnterpriseAuthInputActivity extends MelveNixFragmentActivity {
    private static final String EXTRA_ORG_TYPE = "extra_org_type";

    private String orgType;
    private EditText companyNameEdit;
    private EditText addressEdit;
    private EditText industryEdit;
    private EditText sizeEdit;
    private EditText codeEdit;
    private EditText applyerEdit;
    private EditText identificationEdit;

    /**
     * Opens the form in place of the type screen: the type screen closes and the form's result
     * goes to whoever started the type screen.
     */
    public static void start(Activity activity, String orgType) {
        Intent intent = new Intent(activity, EnterpriseAuthInputActivity.class);
        intent.putExtra(EXTRA_ORG_TYPE, orgType);
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        activity.startActivity(intent);
        activity.finish();
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        titleBar.setTopTitle(R.string.enterprise_auth_input_title);
        titleBar.setRightBtnStatus(View.INVISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_enterauth_input);
        initTitleBar(this);
        orgType = getIntent().getStringExtra(EXTRA_ORG_TYPE);

        ((TextView) findViewById(R.id.tv_org_type)).setText(orgType);
        companyNameEdit = (EditText) findViewById(R.id.et_company_name);
        addressEdit = (EditText) findViewById(R.id.et_company_address);
        industryEdit = (EditText) findViewById(R.id.et_company_industry);
        sizeEdit = (EditText) findViewById(R.id.et_company_size);
        codeEdit = (EditText) findViewById(R.id.et_organ_code);
        applyerEdit = (EditText) findViewById(R.id.et_applyer);
        identificationEdit = (EditText) findViewById(R.id.et_identification);
        findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private static String text(EditText edit) {
        return edit.getText().toString().trim();
    }

    private void submit() {
        if (TextUtils.isEmpty(text(companyNameEdit)) || TextUtils.isEmpty(text(applyerEdit))
                || TextUtils.isEmpty(text(codeEdit))) {
            ToastUtils.showShortToast(this, getString(R.string.enterprise_auth_input_required));
            return;
        }
        CustAuthRequest request = CustAuthRequest.newSaveRequest();
        request.companyName = text(companyNameEdit);
        request.address = text(addressEdit);
        request.industry = text(industryEdit);
        request.size = text(sizeEdit);
        request.applyer = text(applyerEdit);
        request.identification = text(identificationEdit);
        // A business licence carries the unified social credit code; other organisations give
        // their organisation code.
        if (TextUtils.equals(orgType, getString(R.string.enterprise_im))) {
            request.organCode = text(codeEdit);
        } else {
            request.instCode = text(codeEdit);
        }
        NetRequestHelper.execute4(this, request, new EmptyResponse(), new ResultCallback<BaseResponse>() {
            @Override
            public void onResult(BaseResponse response) {
                if (response.isSuccess()) {
                    ToastUtils.showShortToast(EnterpriseAuthInputActivity.this,
                            getString(R.string.enterprise_auth_input_sent));
                    setResult(RESULT_OK);
                    finish();
                } else {
                    ToastUtils.showShortToast(EnterpriseAuthInputActivity.this, response.getError());
                }
            }
        });
    }
}
