/*
 * Posts a phone number and token, both fixed at construction, as JSON to the valicheckcode
 * endpoint. Gson maps the reply onto ValiCheckCodeResult, whose success flag comes from the
 * reply's message key.
 */
package com.galvonex.request;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.melvenix.android.util.UrlHelper;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneSMSCheckCodeRequest extends BaseRequest<PhoneSMSCheckCodeRequest.ValiCheckCodeResult> {

    private String phone;
    private String token;

    public PhoneSMSCheckCodeRequest(String phone,
                                    String token,
                                    NetworkResponse2.RequestCallback<ValiCheckCodeResult> callback) {
        super(UrlHelper.buildServiceUrl("/openaccess/user/valicheckcode"), callback);
        this.phone = phone;
        this.token = token;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject param = new JSONObject();
        param.put("phone",phone);
        param.put("token",token);
        return param.toString();
    }

    @Override
    protected ValiCheckCodeResult parse(String s) throws JsonParseException2 {
        try {
            return new Gson().fromJson(s, ValiCheckCodeResult.class);
        } catch (JsonSyntaxException e) {
            // Only JsonSyntaxException is wrapped here. An empty reply returns null without an
            // error.
            throw new JsonParseException2(e);
        }
    }

    public static class ValiCheckCodeResult implements IProguardKeeper {
        /**
         * Filled from the message key, not from a key named isCheckSuccess. A string value there
         * becomes true only if it equals true ignoring case, so message "ok" gives false.
         */
        @SerializedName("message")
        private boolean isCheckSuccess;
        /**
         * Has no SerializedName, so the default Gson fills it from a key with the same name.
         */
        private String checkCode;

        public boolean isCheckSuccess() {
            return isCheckSuccess;
        }

        public String getCheckCode() {
            return checkCode;
        }

        public void setCheckSuccess(boolean checkSuccess) {
            isCheckSuccess = checkSuccess;
        }

        public void setCheckCode(String checkCode) {
            this.checkCode = checkCode;
        }
    }
}
