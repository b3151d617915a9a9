/*
 * Declares the view callback through which a presenter reports whether a login or registration
 * step succeeded.
 */
package com.galvonex.account.login;

import com.melvenix.android.base.BasePresenter;
import com.melvenix.android.base.Callback;

public class LoginContract {
    public interface LoginContractView extends Callback<BasePresenter>{
        void onStepCompleted(boolean isSuccess);
    }


}
