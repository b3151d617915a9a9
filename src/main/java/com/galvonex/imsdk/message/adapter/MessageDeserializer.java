/*
 * Builds a ChatMessage from one message JSON object, copying optional fields only when they are
 * present and non-null. The param object is kept as raw JSON text and is also read for notifyDesc,
 * notifyType and important. notifyStatus is then derived from notifyDesc and the status parsed
 * earlier.
 */
package com.galvonex.imsdk.message.adapter;

import android.text.TextUtils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.galvonex.imsdk.model.ChatMessage;
import com.galvonex.imsdk.util.Utils;

import java.lang.reflect.Type;

/**
 * 将ChatMessage的JsonElement转化为ChatMessage
 */
public class MessageDeserializer implements JsonDeserializer {
    @Override
    public Object deserialize(JsonElement json, Type typeOfT,
                              JsonDeserializationContext context) throws JsonParseException {
        // Gson calls this with the element to convert; all parsing is done in parseMessage.
        return parseMessage(json, typeOfT, context);
    }

    public ChatMessage parseMessage(JsonElement json, Type typeOfT,
                                    JsonDeserializationContext context) throws JsonParseException {
        ChatMessage msg = new ChatMessage();
        JsonObject objO = json.getAsJsonObject();
        // msgId and fromUserId are read without a presence check, so the JSON must carry both as
        // non-null values.
        msg.msgId = objO.get("msgId").getAsString();
        if (Utils.isValueNotNull(objO, "clientMsgId")) {
            msg.clientMsgId = objO.get("clientMsgId").getAsString();
        }
        msg.fromUserId = objO.get("fromUserId").getAsString();
        if (Utils.isValueNotNull(objO, "nickname")) {
            msg.nickname = objO.get("nickname").getAsString();
        }
        if (Utils.isValueNotNull(objO, "sendTime")) {
            msg.sendTime = objO.get("sendTime").getAsString();
        }
        // 如果返回的数据的content字段不存在则设为空字符串
        if (Utils.isValueNotNull(objO, "content")) {
            msg.content = objO.get("content").getAsString();
        } else {
            // Absent or null content becomes an empty string, never null.
            msg.content = "";
        }

        if (Utils.isValueNotNull(objO, "msgLen")) {
            msg.msgLen = objO.get("msgLen").getAsInt();
        }

        if (Utils.isValueNotNull(objO, "msgType")) {
            msg.msgType = objO.get("msgType").getAsInt();
        }
        if (Utils.isValueNotNull(objO, "status")) {
            msg.status = objO.get("status").getAsInt();
        }
        if (Utils.isValueNotNull(objO, "direction")) {
            msg.direction = objO.get("direction").getAsInt();
        }
        if (Utils.isValueNotNull(objO, "sourceMsgId")) {
            msg.sourceMsgId = objO.get("sourceMsgId").getAsString();
        }

        if (Utils.isValueNotNull(objO, "fromClientId")) {
            msg.fromClientId = objO.get("fromClientId").getAsString();
        }

        // 把 notice 里面两个属性拿出来作为一等公民
        if (objO.has("param") && !objO.get("param").isJsonNull()) {
            msg.param = objO.get("param").toString();
            // param must be a JSON object here; getAsJsonObject throws on any other JSON type.
            JsonObject jObj = objO.getAsJsonObject("param");
            if (jObj.has("notifyDesc")) {
                msg.notifyDesc = jObj.get("notifyDesc").getAsString();
            }
            if (jObj.has("notifyType")) {
                msg.notifyType = jObj.get("notifyType").getAsInt();
            }

            // notifyDesc为空时notifyStatus为1，否则取消息的status
            msg.notifyStatus = TextUtils.isEmpty(msg.notifyDesc) ? 1
                    : msg.status;
            // 判断群公告的重要性
            if (jObj.has("important")) {
                // important is set only when param carries it; otherwise it keeps the value a new
                // ChatMessage has.
                msg.important = jObj.get("important").getAsBoolean();
            }
        }
        return msg;
    }
}
