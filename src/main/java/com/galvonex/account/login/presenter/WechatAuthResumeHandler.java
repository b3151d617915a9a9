/*
 * On resume, reads the WeChat SendAuth response held by LoginHelper. A response of type
 * COMMAND_SENDAUTH with a non-empty code starts loginWithPassword with type "WECHAT" and that
 * code.
 */
package com.galvonex.account.login.presenter;

import android.app.Activity;
import android.text.TextUtils;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.galvonex.account.login.contract.LoginPresenter;
import com.galvonex.account.login.helper.LoginHelper;

public class WechatAuthResumeHandler extends LoginPresenter {

    public WechatAuthResumeHandler(Activity activity) {
        super(activity);
    }

    public void onResume() {
        SendAuth.Resp resp = LoginHelper.getInstance().getAuthResponse();
        if (resp != null) {
            if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
                final String code = resp.code;
                if (!TextUtils.isEmpty(code)) {
                    loginWithPassword(null, null, "WECHAT", code, "0", null);
                }
            }
            // handleResponse(null) runs for every non-null response, including ones of another
            // type or without a code.
            LoginHelper.getInstance().handleResponse(null);
        }
    }
}
