/*
 * Abstract message-sending task; each subclass only adds the annotation that picks its host and
 * path. buildRequest fills the request JSON from the target group or user and the message.
 * setPriority serves as the end hook: it runs parseResponse on the inherited responseJson, routes
 * the outcome to onSuccess or onError, and each of these builds a SentMessage with buildResult and
 * hands it to the callback. The callback is skipped when null, but the statistics line is reported
 * either way.
 */
package com.galvonex.imsdk.mars.sendmsg;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.galvonex.imsdk.facade.ResultCallback;
import com.galvonex.imsdk.message.MessageSendResult;
import com.galvonex.imsdk.mars.task.AbsJsonMarsTask;
import com.galvonex.imsdk.model.ChatMessage;
import com.galvonex.imsdk.model2.SentMessage;
import com.galvonex.networksdk.ResourceIds;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.exception.ServerException;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.util.AppResources;
import com.galvonex.networksdk.util.StringUtils2;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SendMsgTask extends AbsJsonMarsTask {
    private String groupId;
    private String userId;

    private ChatMessage msg;
    private ResultCallback<SentMessage> callback;

    public SendMsgTask(String groupId, String userId, ChatMessage msg,
                       ResultCallback<SentMessage> callback) {
        super(new JSONObject(), new JSONObject());
        this.priority = PRIORITY_NORMAL;
        this.groupId = groupId;
        this.userId = userId;
        this.msg = msg;
        this.callback = callback;
    }

    /**
     * On failure the group id comes from the local message, along with the error code and text; on
     * success the group id, ids and send time come from the server result.
     */
    private SentMessage buildResult(NetworkResponse2<MessageSendResult> result, ChatMessage msg) {
        SentMessage sentMsg = new SentMessage();
        sentMsg.setMsg(msg);
        if (!result.isSuccess()) {
            sentMsg.setSuccess(false);
            sentMsg.setErrorCode(result.getError().getErrorCode());
            sentMsg.setErrorMsg(result.getError().getErrorMessage());
            sentMsg.setGroupId(msg.groupId);
        } else {
            sentMsg.setSuccess(true);
            sentMsg.setGroupId(result.getResult().groupId);
            sentMsg.setClientMsgId(result.getResult().clientMsgId);
            sentMsg.setMsgId(result.getResult().msgId);
            sentMsg.setSendTime(result.getResult().sendTime);
            sentMsg.setSeqNo(result.getResult().unreadUserCount);
        }
        return sentMsg;
    }

    @Override
    public void buildRequest(JSONObject requestJson) {
        try {
            // Group and user are each optional: both keys are sent when both are non-empty, and
            // neither when both are empty.
            if (!TextUtils.isEmpty(groupId)) {
                requestJson.put("groupId", groupId);
            }
            if (!TextUtils.isEmpty(userId)) {
                requestJson.put("toUserId", userId);
            }

            requestJson.put("content", msg.content);
            requestJson.put("msgLen", msg.msgLen);
            requestJson.put("msgType", msg.msgType);
            requestJson.put("param", msg.param);
            // When the message has no id, a random UUID becomes the client message id.
            requestJson.put("clientMsgId", TextUtils.isEmpty(msg.msgId) ? UUID.randomUUID().toString() : msg.msgId);
            requestJson.put("useMS", true);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResponse(JSONObject responseJson) {
        Log.e("----->", "response :" + responseJson.toString());
    }

    /**
     * Turns the raw response into a success that carries the data string, or an error; for example
     * {"success":false,"errorCode":"1001","errorMessage":"busy"} becomes a ServerException with
     * code 1001, message "busy" and data "".
     */
    public NetworkResponse2<String> parseResponse(JSONObject responseObj) {
        NetworkResponse2<String> networkResponse;
        try {
            // A missing or non-boolean success throws here, and the error is returned wrapped as a
            // NetworkException.
            boolean success = responseObj.getBoolean("success");
            int errorCode = 0;
            Object errorCodeObj = responseObj.opt("errorCode");
            // The code may be a number or a numeric string. Absent, JSON null or an empty string
            // leaves it 0, while a non-numeric string fails and becomes a NetworkException.
            if (errorCodeObj != null && errorCodeObj != JSONObject.NULL
                    && (!(errorCodeObj instanceof String) || !errorCodeObj
                    .toString().isEmpty())) {
                errorCode = Integer.valueOf(errorCodeObj.toString());
            }
            String errorMsg = null;
            // "error" takes precedence over "errorMessage" when both are present.
            if (responseObj.has("error")) {
                errorMsg = responseObj.getString("error");
            } else if (responseObj.has("errorMessage")) {
                errorMsg = responseObj.getString("errorMessage");
            }
            if (!success && StringUtils2.isBlankOrNull(errorMsg)) {
                // A failure without a usable message gets a default text from string resources.
                errorMsg = AppResources.getString3(ResourceIds.StringIds.ext_265);
            }
            String data;
            // isNull is true both for a missing key and for JSON null, so either case yields "".
            if (responseObj.isNull("data")) {
                data = "";
            } else {
                data = responseObj.optString("data");
            }

            if (!success) {
                // Thrown only to be caught just below, so server failures keep their code, message
                // and data instead of being wrapped as NetworkException.
                throw new ServerException(errorCode, errorMsg, data);
            }

            networkResponse = NetworkResponse2.success(data);
        } catch (ServerException ex) {
            networkResponse = NetworkResponse2.error(ex);
        } catch (Exception ex) {
            networkResponse = NetworkResponse2.error(new NetworkException(ex));
        }
        return networkResponse;
    }

    @Override
    public void setPriority(int errType, int errCode) {

        Log.e("----->", "" + errType + " " + errCode + " SendMsgTask");
        if (callback != null) {
            NetworkResponse2<String> response = parseResponse(responseJson);
            if (response.isSuccess()) {
                onSuccess(response.getResult());
            } else {
                onError(response.getError().getErrorCode(), response.getError().getErrorMessage());
            }

        }

        try {
            StringBuilder sb = new StringBuilder();
            // Fields are the error code, request UTF-8 bytes, milliseconds since startRealtime and
            // response UTF-8 bytes, separated by spaces.
            sb.append(errCode).append(" ")
                    .append(requestJson.toString().getBytes("utf-8").length).append(" ")
                    .append(SystemClock.elapsedRealtime() - startRealtime).append(" ")
                    .append(responseJson.toString().getBytes("utf-8").length);

            if (errCode != 0) {
                // Spaces are removed so the appended response stays one field.
                sb.append(" ").append(responseJson.toString().replace(" ", ""));
            }
            reportStat(SendMsgTask.this.getClass().getName(), "onTaskEnd", sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dereferences callback, so this must only be called when callback is non-null, as setPriority
     * ensures.
     */
    public void onError(int errorCode, String errorMsg) {
        NetworkResponse2<MessageSendResult> response =
                NetworkResponse2.error(new ServerException(errorCode, errorMsg));
        callback.onResult(buildResult(response, msg));
    }

    public void onSuccess(String responseBody) {
        MessageSendResult result = new MessageSendResult();
        // The data string from parseResponse is parsed into the send result before being wrapped
        // as a success.
        result.parse(responseBody);
        NetworkResponse2<MessageSendResult> response = NetworkResponse2.success(result);
        callback.onResult(buildResult(response, msg));
    }
}
