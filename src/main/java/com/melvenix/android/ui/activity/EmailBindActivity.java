/*
 * Binds an email account to the current user. The confirm button trims and validates the address
 * and password, then sends a bind request. The request carries the open token, the user's openId
 * and a credential built by LoginEncoder.encryptDes, with a loading dialog shown until the
 * callback. On success the email is saved to UserPrefs and a dialog lets the user continue; on
 * error the server message is shown. The integer extra EmailBindFromWhere decides the exits: 0
 * locks back navigation, and 101 returns a result to the caller instead of opening the home
 * screen.
 */
package com.melvenix.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.hqy.yzj.R;
import com.melvenix.android.dailog.DialogUtils.DialogClickListener;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.ListUtils;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.SystemUtils;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.store.LoginEncoder;
import com.dornemex.store.prefs.AppPrefs;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.support.dialog.DialogUtils;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.request.BindEmailRequest;

/**
 * Email绑定
 */
public class EmailBindActivity extends SwipeBackActivity {

    /**
     * Held so that the anonymous listeners and dialogs can refer to this activity.
     */
    private Activity                    mAct        = null;
    private EditText                    accountEdit;
    private EditText                    passwordEdit;
    private Button                      cancelButton;
    private Button                      confirmButton;
    /**
     * Defaults to 0 when the extra is missing. 101 returns a result to the caller; any other
     * nonzero value only enables back navigation.
     */
    private int                         fromWhere   = 0;
    /**
     * Set just before the request, so the success path saves and returns the address that was
     * actually sent.
     */
    private String                      bindAccount = null;
    private boolean                     fromHome    = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAct = this;

        setContentView(R.layout.fag_email_verify);
        initTitleBar(this);
        parseIntent(getIntent());
        initViews();
        initListeners();

        // Any nonzero fromWhere counts as coming from home and enables swipe-back and the left
        // title button; 0 disables both.
        if (fromWhere == 0) {
            fromHome = false;
        } else {
            fromHome = true;
        }
        setSwipeBackEnabled(fromHome);
        // Runs after initTitleBar, so it overrides the INVISIBLE left button set in setupTitleBar.
        titleBar.setLeftBtnStatus(fromHome ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        // While back is locked the key is consumed, so the back key cannot leave the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && !fromHome) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void parseIntent(Intent intent) {
        // With no intent the activity finishes, but onCreate still continues with fromWhere left
        // at 0.
        if (intent == null) {
            finish();
        } else {
            fromWhere = intent.getIntExtra("EmailBindFromWhere", 0);
        }
    }

    protected void initViews() {
        accountEdit = (EditText) findViewById(R.id.email_verify_edit_accout);
        passwordEdit = (EditText) findViewById(R.id.email_verify_edit_pwd);
        cancelButton = (Button) findViewById(R.id.email_verify_btn_cancel);
        confirmButton = (Button) findViewById(R.id.email_verify_btn_ok);
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        titleBar.setRightBtnStatus(View.INVISIBLE);
        titleBar.setTopTitle(SystemUtils
            .getString2(R.string.account_title_bind_yzj_email));
        titleBar.setLeftBtnStatus(View.INVISIBLE);
    }

    protected void initListeners() {
        confirmButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.email_verify_btn_cancel: // 取消
                    String message = getString(R.string.ext_100);
                    DialogUtils.showDialog(mAct, getString(R.string.ext_93),
                        message, getString(R.string.cancel), null,
                        getString(R.string.sure),
                        new DialogClickListener() {

                            @Override
                            public void onButtonClick(View button) {
                                // For 101, confirming the cancel dialog still returns RESULT_OK,
                                // but without the EmailBindAccount extra. For any other value, the
                                // home activity is started with clear-top.
                                if (fromWhere == 101) {
                                    mAct.setResult(RESULT_OK);
                                    mAct.finish();
                                } else {
                                    IntentHelper.startActivityClearTop(mAct,
                                                                       HomeMainFragmentActivity.class);
                                }
                            }
                        });
                    break;
                case R.id.email_verify_btn_ok:
                    // Both fields are trimmed, so leading and trailing spaces in the password are
                    // dropped before sending.
                    String account = accountEdit.getText().toString().trim();
                    String password = passwordEdit.getText().toString().trim();
                    if (validateInput(account, password)) {
                        bindAccount = account;
                        requestBind(CurrentUser.get().openId, account, password);
                    }
                    break;
            }
        }
    };

    /**
     * Checks run in order and stop at the first failure with a toast: empty account, then an
     * account that fails ListUtils.isEmail, then an empty password.
     */
    private boolean validateInput(String account, String password) {
        if (ListUtils.isEmpty(account)) {
            ToastUtils.showShortToast(mAct, getString(R.string.ext_97));
            return false;
        }
        if (!ListUtils.isEmail(account)) {
            ToastUtils.showShortToast(mAct, getString(R.string.ext_98));
            return false;
        }
        if (ListUtils.isEmpty(password)) {
            ToastUtils.showShortToast(mAct, getString(R.string.ext_99));
            return false;
        }
        return true;
    }

    private void requestBind(String openId, String account, String password) {
        // Both request callbacks dismiss this dialog before acting on the outcome.
        LoadingDialogHelper.getInstance().showMessage(mAct,
            getString(R.string.ext_95), true, false);
        BindEmailRequest request = new BindEmailRequest(
                new NetworkResponse2.RequestCallback<Void>() {
            @Override
            protected void onSuccess(Void aVoid) {
                LoadingDialogHelper.getInstance().dismissDialog();
                onBindSuccess();
            }

            @Override
            protected void onError(NetworkException networkException) {
                LoadingDialogHelper.getInstance().dismissDialog();
                showErrorDialog(networkException.getErrorMessage());
            }
        });
        // The password is not sent as typed; it goes through LoginEncoder.encryptDes together with
        // the account.
        request.setParams(AppPrefs.getInstance().getOpenToken(), openId, account, LoginEncoder.encryptDes(
                account, password));
        RequestManager.getInstance().executeAsync(request);
    }

    protected void onBindSuccess() {
        // Stores the address from bindAccount and reports a tracking event before showing the
        // success dialog.
        UserPrefs.setBindEmail(bindAccount);
        TrackUtils.reportSimple("settings_personals_email_ok");
        DialogUtils.showDialog(mAct, getString(R.string.ext_94),
                               getString(R.string.ext_96),
                               getString(R.string.sure), new DialogClickListener() {
                    @Override
                    public void onButtonClick(View button) {
                        // For 101, the bound address goes back to the caller in the
                        // EmailBindAccount extra with RESULT_OK; otherwise the home activity is
                        // started with clear-top.
                        if (fromWhere == 101) {
                            Intent ret = new Intent();
                            ret.putExtra("EmailBindAccount", bindAccount);
                            setResult(RESULT_OK, ret);
                            finish();
                        } else {
                            IntentHelper.startActivityClearTop(mAct,
                                                               HomeMainFragmentActivity.class);
                        }
                    }
                });
    }

    protected void showErrorDialog(String errMsg) {
        // Errors use the same title resource as the success dialog and show the server's message
        // with one confirm button.
        DialogUtils.showDialog(mAct, getString(R.string.ext_94), errMsg,
                               getString(R.string.sure), null);
    }
}
