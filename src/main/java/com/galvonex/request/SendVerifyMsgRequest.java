/*
 * Sends a verification message for a user and phone. Getter and setter pairs hold userId, phone,
 * msg and msgType, and getPureJSON copies them into the JSON. The appkey and signature headers are
 * added, and the reply is discarded.
 */
package com.galvonex.request;

import com.galvonex.config.EnvConfig;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.exception.JsonParseException2;
import com.melvenix.android.util.UrlHelper;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SendVerifyMsgRequest extends BaseRequest<Void> {

    public SendVerifyMsgRequest(NetworkResponse2.RequestCallback<Void> callback) {
        super(UrlHelper.getOpenAccessUrl("openaccess/extcontact/sendVerifyMsg"), callback);
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        headers.put("appkey", "eHVudG9uZw");
        headers.put("signature", EnvConfig.getSignature());
        return headers;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("userId", userId);
        obj.put("phone", phone);
        obj.put("msg", msg);
        // msgType is the only numeric field and is sent as a string. Left unset, it keeps its
        // default 0 and goes out as "0".
        obj.put("msgType", String.valueOf(msgType));
        return obj.toString();
    }

    @Override
    protected Void parse(String response) throws JsonParseException2 {
        return null;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    private String userId;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    private String phone;
    /**
     * Because of the default 0, a caller that never calls setMsgType still sends a type value.
     */
    private int msgType = 0;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    private String msg;
}
