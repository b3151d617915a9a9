/*
 * Checks a new password, encodes it with the username through LoginEncoder, and sends it with a
 * token in a ChangePasswordRequest. When the change succeeds, it notifies a PasswordSetView
 * listener. validateInput must return true before submitPassword is called, because only
 * validateInput fills encryptedPassword. On a server error the message is shown as a short toast
 * and the listener is not called.
 */
package com.galvonex.account.login.presenter;

import android.app.Activity;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.prefs.UserPrefs;
import com.dornemex.store.LoginEncoder;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.dornemex.eas.eclite.support.dialog.ToastDisplay;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.account.login.contract.LoginPresenter;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.request.ChangePasswordRequest;

public class PasswordSetPresenter extends LoginPresenter {

    /**
     * Encoded form of the last accepted password; stays null until validateInput succeeds.
     */
    private String encryptedPassword;

    private PasswordSetView listener;

    public PasswordSetPresenter(Activity activity) {
        super(activity);
    }

    public interface PasswordSetView {
        void onPasswordSet();
    }


    /**
     * 提交前对密码做了一些判断
     * 密码不能为空，长度限制在6-18
     */
    public boolean validateInput(String password, String username) {
        boolean canSubmit = false;
        if (StringUtils2.isEmpty(password)) {
            ToastDisplay.showOkDialog(activity,
                    CursorUtils.getString(R.string.account_17));
        } else if (password.length() < 6 || password.length() > 18) {
            ToastDisplay.showOkDialog(activity,
                    CursorUtils.getString(R.string.account_18));
        } else {
            encryptedPassword = LoginEncoder.encode(username, password);
            canSubmit = true;
        }
        return canSubmit;
    }


    public void setListener(PasswordSetView listener) {
        this.listener = listener;
    }


    public void submitPassword(final String account, String token) {
        RequestManager.getInstance().executeAsync(new ChangePasswordRequest(account, encryptedPassword,
                token, new NetworkResponse2.RequestCallback() {
                    protected void handleSuccess(Void voidObj) {
                        // The account is stored as the current input user name before the listener
                        // is notified.
                        UserPrefs.setCurrentInputUserName(account);
                        listener.onPasswordSet();
                    }

                    @Override
                    protected void onError(NetworkException exception) {
                        ToastUtils.showShortToast(MelvenixApplication.getContext(),
                                exception.getErrorMessage());
                    }

                    @Override
                    protected void onSuccess(Object result) {
                        handleSuccess((Void) result);
                    }
                }));
    }
}
