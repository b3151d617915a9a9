/*
 * Holds the outcome of a server JSON reply (a success flag, an error message, an error code and a
 * data string). It also defines shared bundle keys and verification-code type constants used when
 * passing values between screens.
 */
package com.galvonex.account.domain;

import com.galvonex.request.IProguardKeeper;

import org.json.JSONObject;

public class RegisterFlow implements IProguardKeeper {

    public static final int TYPE_VCODE_REGISTER = 0;//注册方式
    public static final int TYPE_VCODE_FINDPWD = 1; //忘记密码

    public static final int TYPE_VCODE_HOME = 2;//首页

    public static final String BUNDLE_TYPE_JOIN_CANCEL = "Join_cancel";

    public static final String BUNDLE_URL = "url";
    public static final String BUNDLE_CODE = "code";
    public static final String BUNDLE_MOBILENO = "MobileNo";
    public static final String BUNDLE_EMAIL = "Email";
    public static final String BUNDLE_X = "x";
    public static final String BUNDLE_FROMTYPE = "FromType";
    public static final String BUNDLE_POSITION = "Position";
    public static final String BUNDLE_TOKEN = "Token";
    public static final String BUNDLE_GROUPINFO = "GroupInfo";
    public static final String BUNDLE_SERIAL = "Serial";

    /**
     * JSON keys read by the JSONObject constructor; each public field below is filled from the
     * matching key.
     */
    private final String TAG_SUCCESS = "success";
    private final String TAG_ERR_MSG = "errorMessage";
    private final String TAG_ERR_CODE = "errorCode";
    private final String TAG_DATA = "data";

    public boolean success;
    public String errorMessage;
    public String errorCode;
    public String data;

    public RegisterFlow() {
    }

    /**
     * optBoolean and optString do not throw on a missing key: an absent "success" reads as false
     * and an absent string key as an empty string, so a partial reply still yields a usable
     * object.
     */
    public RegisterFlow(JSONObject json) {
        success = json.optBoolean(TAG_SUCCESS);
        errorMessage = json.optString(TAG_ERR_MSG);
        errorCode = json.optString(TAG_ERR_CODE);
        data = json.optString(TAG_DATA);
    }

    @Override
    public String toString() {
        // Debug text only; the labels after the first have no separator, so a value follows its
        // label directly, as in "errorCode" then the code.
        return "success == " + success + " -- " + "errorMessage" + errorMessage
                + " -- " + "errorCode" + errorCode + " -- " + "data" + data
                + " -- ";
    }
}
