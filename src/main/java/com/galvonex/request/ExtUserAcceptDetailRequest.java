/*
 * Fetches acceptance details for one user id. setUserId fills the only body field, and the request
 * carries the fixed appkey and EnvConfig signature headers. parse builds an ExtUserAcceptResult
 * from the reply's "status" and copies each entry of "msgList" field by field into an
 * ExtUserMessage.
 */
package com.galvonex.request;

import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.UrlHelper;
import com.galvonex.config.EnvConfig;
import com.galvonex.domain.ExtUserAcceptResult;
import com.galvonex.domain.ExtUserMessage;
import com.galvonex.networksdk.transport.NetworkResponse2.RequestCallback;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查看单个外部联系人被接受详情
 */
public class ExtUserAcceptDetailRequest extends BaseRequest<ExtUserAcceptResult> {

    /**
     * Sent as the only body field and returned by getUserId. It is null until setUserId is called,
     * and org.json then leaves the key out of the body.
     */
    private String userId;

    public ExtUserAcceptDetailRequest(RequestCallback<ExtUserAcceptResult> requestCallback) {
        super(UrlHelper.getUrl("openaccess/extcontact/getExtUserAcceptDetail"), requestCallback);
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
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("userId", userId);

        return jsonObject.toString();
    }

    public String getUserId() {
        return userId;
    }

    @Override
    protected ExtUserAcceptResult parse(String json) throws JsonParseException2 {

        try {
            // An empty reply skips parsing and reaches the final return null.
            if (!StringUtils2.isEmpty(json)) {
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject != null) {
                    ExtUserAcceptResult result = new ExtUserAcceptResult();
                    // A missing "status" gives 0.
                    result.setStatus(jsonObject.optInt("status"));
                    List<ExtUserMessage> messageList = null;
                    JSONObject jsonObject1 = null;
                    JSONArray jsonArray = jsonObject.optJSONArray("msgList");
                    // The message list stays null when "msgList" is missing or empty, so the
                    // result can carry a null list rather than an empty one; e.g. {"status":1}
                    // gives status 1 and a null list.
                    if (jsonArray != null && jsonArray.length() > 0) {
                        messageList = new ArrayList<>();

                        for (int i = 0, len = jsonArray.length(); i < len; i++) {
                            jsonObject1 = jsonArray.optJSONObject(i);

                            ExtUserMessage message = new ExtUserMessage();
                            // The reply key is read as "creatTime", and its value is stored
                            // through setCreateTime.
                            message.setCreateTime(jsonObject1.optString("creatTime"));
                            message.setFromUserId(jsonObject1.optString("fromUserId"));
                            message.setMsg(jsonObject1.optString("msg"));
                            message.setMsgId(jsonObject1.optString("msgId"));
                            message.setToUserId(jsonObject1.optString("toUserId"));


                            messageList.add(message);
                        }


                    }

                    // Set even when null, so the result always reflects whether any messages were
                    // present.
                    result.setExtUserAcceptDetailInfoList(messageList);

                    return result;
                }
            }
        } catch (Exception e) {
            // Any failure while building the result, including a malformed reply, is wrapped as
            // JsonParseException2.
            throw new JsonParseException2(e);
        }

        // Reached when the reply is empty, so the callback then gets null rather than an empty
        // result.
        return null;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
