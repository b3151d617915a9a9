/*
 * Builds a Message2 from one message's Gson JSON object. msgId and fromUserId are read without a
 * presence check, so a missing key throws NullPointerException. Every other top-level key is
 * copied only when present and not JSON null, with content defaulting to "". A "param" object is
 * kept whole as JSON text in paramJson, and some of its keys are lifted into fields, including the
 * image flag derived from msgType and the file extension.
 */
package com.dornemex.eas.eclite.model.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.dornemex.eas.eclite.model.Message2;
import com.dornemex.eas.eclite.ui.image.util.ImageUtils;
import com.melvenix.android.util.StringUtils2;

import java.lang.reflect.Type;

/**
 * Message 反序列化返回
 */
public class MessageDeserializer implements JsonDeserializer<Message2> {
	@Override
	public Message2 deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
			throws JsonParseException {

		Message2 message = new Message2();
		JsonObject jsonObject = json.getAsJsonObject();

		message.msgId = jsonObject.get("msgId").getAsString();
		if (GsonHelper.isValueNotNull(jsonObject, "clientMsgId")) {
			message.clientMsgId = jsonObject.get("clientMsgId").getAsString();
		}
		message.fromUserId = jsonObject.get("fromUserId").getAsString();

		if (GsonHelper.isValueNotNull(jsonObject, "nickname")) {
			message.nickname = jsonObject.get("nickname").getAsString();
		}

		if (GsonHelper.isValueNotNull(jsonObject, "sendTime")) {
			message.sendTime = jsonObject.get("sendTime").getAsString();
		}

		if (GsonHelper.isValueNotNull(jsonObject, "content")) {
			message.content = jsonObject.get("content").getAsString();
		}
		else{
			message.content="";
		}
		
		if (GsonHelper.isValueNotNull(jsonObject, "msgLen")) {
			message.msgLen = jsonObject.get("msgLen").getAsInt();
		}

		if (GsonHelper.isValueNotNull(jsonObject, "msgType")) {
			message.msgType = jsonObject.get("msgType").getAsInt();
		}

		if (GsonHelper.isValueNotNull(jsonObject, "status")) {
			message.status = jsonObject.get("status").getAsInt();
		}

		if (GsonHelper.isValueNotNull(jsonObject, "direction")) {
			message.direction = jsonObject.get("direction").getAsInt();
		}

		if (GsonHelper.isValueNotNull(jsonObject, "sourceMsgId")) {
			message.sourceMsgId = jsonObject.get("sourceMsgId").getAsString();
		}

		if (GsonHelper.isValueNotNull(jsonObject, "fromClientId")) {
			message.fromClientId = jsonObject.get("fromClientId").getAsString();
		}

		if (jsonObject.has("param") && !jsonObject.get("param").isJsonNull()) {
			message.paramJson=jsonObject.get("param").toString();
			
			// getAsJsonObject here casts, so a param that is not an object throws
			// ClassCastException.
			JsonObject paramsObject = jsonObject.getAsJsonObject("param");
			
			if(GsonHelper.isValueNotNull(paramsObject, "notifyDesc")){
				message.notifyDesc = paramsObject.get("notifyDesc").getAsString();
			}
			
			if(GsonHelper.isValueNotNull(paramsObject, "notifyType")){
				message.notifyType = paramsObject.get("notifyType").getAsInt();
			}
			
			// Depends on status having been read above. A blank notifyDesc gives 1; otherwise
			// status is copied, so notifyDesc "x" with status 3 gives 3.
			message.notifyStatus = StringUtils2.isBlank(message.notifyDesc) ? 1 : message.status;
			
			// important and bgType are checked with has() only, not for JSON null. A missing
			// bgType defaults to "0".
			if(paramsObject.has("important")){
				message.important = paramsObject.get("important").getAsBoolean();
			}
			
			if(paramsObject.has("bgType")){
				message.bgType = paramsObject.get("bgType").getAsString();
			}else {
				message.bgType = "0";
			}
			
			// 类型4直接视为图片，8/10/15 按扩展名判断是否为图片
			if (paramsObject.has("ext")) {
				// msgType was set above, so this must stay after it. A message without param or
				// without ext is never flagged here. For example, msgType 10 with ext "jpg" is
				// flagged only if ImageUtils.isImageFile accepts it.
				if (message.msgType == 4) {
					message.setIsImg(true);
				} else if ((message.msgType == 8 || message.msgType == 10 || message.msgType == 15)
						&& ImageUtils.isImageFile(paramsObject.get("ext").getAsString())) {
					message.setIsImg(true);
				}
			}
			
		}

		return message;
	}
}
