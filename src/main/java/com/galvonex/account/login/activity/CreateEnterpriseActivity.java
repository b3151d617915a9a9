package com.galvonex.account.login.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.dornemex.eas.eclite.message.openserver.CreateCompanyRequest;
import com.dornemex.eas.eclite.message.openserver.EmptyResponse2;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.support.net.BaseResponse;
import com.dornemex.eas.eclite.support.net.NetRequestHelper;
import com.dornemex.eas.eclite.ui.callback.ResultCallback;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.ToastUtils;

import org.json.JSONArray;

/**
 * Creates a company (team) for the signed-in or just registered account: the user types the company
 * name (prefilled from BUNDLE_CREATE_COMPANY_NAME) and the company is created through
 * CreateCompanyRequest, after which the user's companies open. CompanyDetailsActivity returns here
 * (CLEAR_TOP) and opens the workspace from the instance kept in currentActivity.
 */
public class CreateEnterpriseActivity extends SwipeBackActivity {

    /**
     * The most recent instance; cleared when it is destroyed.
     */
    private static Activity currentActivity = null;

    private EditText companyNameEdit;
    private String phone;
    private String fromWhere;

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentActivity = this;
        setContentView(R.layout.act_create_enterprise);
        initTitleBar(this);

        Bundle extras = getIntent().getExtras();
        String companyName = null;
        if (extras != null) {
            phone = extras.getString("mPhone");
            fromWhere = extras.getString("INTENT_FROMWHERE");
            companyName = extras.getString("BUNDLE_CREATE_COMPANY_NAME");
        }

        companyNameEdit = (EditText) findViewById(R.id.create_enterprise_name);
        if (!TextUtils.isEmpty(companyName)) {
            companyNameEdit.setText(companyName);
            companyNameEdit.setSelection(companyName.length());
        }
        TextView createButton = (TextView) findViewById(R.id.create_enterprise_btn);
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createCompany();
            }
        });
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        titleBar.setTopTitle(R.string.create_enterprise_title);
    }

    private void createCompany() {
        String companyName = companyNameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(companyName)) {
            ToastUtils.showShortToast(this, getString(R.string.create_enterprise_name_empty));
            return;
        }
        CreateCompanyRequest request = new CreateCompanyRequest();
        request.account = TextUtils.isEmpty(phone) ? CurrentUser.get().getUserId() : phone;
        request.name = CurrentUser.get().open_name;
        request.companyName = companyName;
        request.joinSource = fromWhere;
        request.persons = new JSONArray();
        NetRequestHelper.execute4(this, request, new EmptyResponse2(), new ResultCallback<BaseResponse>() {
            @Override
            public void onResult(BaseResponse response) {
                if (response.isOk()) {
                    ToastUtils.showShortToast(CreateEnterpriseActivity.this, getString(R.string.create_enterprise_created));
                    IntentHelper.openMyCompany(CreateEnterpriseActivity.this, true, true);
                    finish();
                } else {
                    ToastUtils.showShortToast(CreateEnterpriseActivity.this, response.getError());
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (currentActivity == this) {
            currentActivity = null;
        }
    }
}
