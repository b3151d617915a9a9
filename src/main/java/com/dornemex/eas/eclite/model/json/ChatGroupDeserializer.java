/*
 * Turns one chat group's Gson JSON object into a ChatGroup, copying each key only when it is
 * present and not JSON null and otherwise keeping the ChatGroup default. The exceptions are
 * groupName, which falls back to "", and manager, which falls back to 0. Keys are applied in a
 * fixed order where later reads overwrite earlier ones: param.mCallStatus replaces the top-level
 * mCallStatus, and a deserialized lastMsg replaces lastMsgId and lastMsgSendTime. lastMsg is
 * handed back to the Gson context, so whichever Message2 deserializer that Gson has decides how it
 * is built.
 */
package com.dornemex.eas.eclite.model.json;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.dornemex.eas.eclite.model.ChatGroup;
import com.dornemex.eas.eclite.model.Message2;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * ChatGroup 反序列化返回
 */
public class ChatGroupDeserializer implements JsonDeserializer<ChatGroup> {
	
	/**
	 * Returns the element under key, or null for a null key or object, a missing key or a JSON
	 * null value. The cast to T is unchecked, so a wrong T fails with ClassCastException where the
	 * caller uses the result.
	 */
	public static <T> T getValue(JsonObject jsonObject, String key) {
		if (key == null || jsonObject == null || jsonObject.isJsonNull()) return null;
		
		if (jsonObject.has(key) && !jsonObject.get(key).isJsonNull())
			return (T) jsonObject.get(key);
		
		return null;
	}

	@Override
	public ChatGroup deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
			throws JsonParseException {
		ChatGroup group = new ChatGroup();
		
		JsonObject jsonObject = json.getAsJsonObject();

		if (GsonHelper.isValueNotNull(jsonObject, "groupId")) {
			group.groupId = jsonObject.get("groupId").getAsString();
		}
		
		if (GsonHelper.isValueNotNull(jsonObject, "groupType")) {
			group.groupType = jsonObject.get("groupType").getAsInt();
		}
		
		if (jsonObject.has("groupName") && !jsonObject.get("groupName").isJsonNull()) {
			group.groupName = jsonObject.get("groupName").getAsString();
		}
		else{
			group.groupName="";
		}
		
		if (jsonObject.has("mCallStatus") && !jsonObject.get("mCallStatus").isJsonNull()) {
			group.mCallStatus = jsonObject.get("mCallStatus").getAsInt();
		}
		
		if (GsonHelper.isValueNotNull(jsonObject, "unreadCount")) {
			group.unreadCount = jsonObject.get("unreadCount").getAsInt();
		}

		if (GsonHelper.isValueNotNull(jsonObject, "headerUrl")) {
			group.headerUrl = jsonObject.get("headerUrl").getAsString();
		}
		// Any negative count, whether sent or left from the default, is clamped to 0, so -3
		// becomes 0.
		if(group.unreadCount < 0) {
			group.unreadCount = 0;
		}
		 // A param that is not a JSON object makes getAsJsonObject throw IllegalStateException.
		 // Note that param.mCallCreator is stored in mCallOrganizer.
		 if(jsonObject.has("param") && !jsonObject.get("param").isJsonNull()){
			 JsonObject paramObject = jsonObject.get("param").getAsJsonObject();
			 if(paramObject != null) {
				 // notifyDesc and notifyType are read only when present and not JSON null.
				 if(paramObject.has("notifyDesc") && !paramObject.get("notifyDesc").isJsonNull()){
					 group.notifyDesc = paramObject.get("notifyDesc").getAsString();
				 }
				 if(paramObject.has("notifyType") && !paramObject.get("notifyType").isJsonNull()){
					 group.notifyType = paramObject.get("notifyType").getAsInt();
				 }
				 
				 if(paramObject.has("mCallStatus") && !paramObject.get("mCallStatus").isJsonNull()) {
					 group.mCallStatus = paramObject.get("mCallStatus").getAsInt();
				 }
				 if(paramObject.has("mCallStartTime") && !paramObject.get("mCallStartTime").isJsonNull()) {
					 group.mCallStartTime = paramObject.get("mCallStartTime").getAsLong();
				 }
				 if(paramObject.has("mCallCreator") && !paramObject.get("mCallCreator").isJsonNull()) {
					 group.mCallOrganizer = paramObject.get("mCallCreator").getAsString();
				 }				 
				 if(paramObject.has("channelId") && !paramObject.get("channelId").isJsonNull()) {
					 group.channelId = paramObject.get("channelId").getAsString();
				 }
				 if(paramObject.has("groupClass") && !paramObject.get("groupClass").isJsonNull()) {
					 group.groupClass = paramObject.get("groupClass").getAsString();
				 }				 
			 }
		 }
		if (GsonHelper.isValueNotNull(jsonObject, "status")) {
			group.status = jsonObject.get("status").getAsInt();
		}

		if (jsonObject.has("lastMsgId") && !jsonObject.get("lastMsgId").isJsonNull()) {
			group.lastMsgId = jsonObject.get("lastMsgId").getAsString();
		}
		
		if (jsonObject.has("lastMsgSendTime") && !jsonObject.get("lastMsgSendTime").isJsonNull()) {
			group.lastMsgSendTime = jsonObject.get("lastMsgSendTime").getAsString();
		}
		
		if (jsonObject.has("menu") && !jsonObject.get("menu").isJsonNull()) {
			// menu, and further down managerIds, are kept as their raw JSON text via toString
			// rather than parsed.
			group.menuStr = jsonObject.get("menu").toString();			
		}
		
		if (GsonHelper.isValueNotNull(jsonObject, "fold")) {
			// The boolean fold is stored as 1 for true and 0 for false.
			group.fold = jsonObject.get("fold").getAsBoolean() ? 1 : 0;
		}
		
		// A missing or JSON null manager gives 0.
		if (jsonObject.has("manager") && !jsonObject.get("manager").isJsonNull()) {
			group.manager = jsonObject.get("manager").getAsInt();
		}
		else{
			group.manager = 0;
		}
		
		// Only presence is checked here. When the context yields null, the lastMsgId and
		// lastMsgSendTime read above stay; otherwise the message's own msgId and sendTime win.
		if (jsonObject.has("lastMsg")) {
			group.lastMsg = (Message2) context.deserialize(jsonObject.get("lastMsg"), Message2.class);
			if (group.lastMsg != null) {
				group.lastMsgId = group.lastMsg.msgId;
				group.lastMsgSendTime = group.lastMsg.sendTime;
			}
		}
		
		// Ids are appended to the list the new ChatGroup already holds.
		if (jsonObject.has("participantIds") && !jsonObject.get("participantIds").isJsonNull()) {
			JsonArray jsonArray = jsonObject.get("participantIds").getAsJsonArray();
			for (int i = 0; i < jsonArray.size(); i++) {
				String participant = jsonArray.get(i).getAsString();
				group.paticipantIds.add(participant);
			}
		}
		
		// Together with the next check this gives three outcomes. If the list is still empty it
		// becomes null, so a JSON null or [] yields null. A missing key then resets it to a new
		// empty list. ["a","b"] yields two ids.
		if (group.paticipantIds != null && group.paticipantIds.size() == 0) {
			group.paticipantIds = null;
		}
		if (jsonObject.has("participantIds") == false) {
			group.paticipantIds = new ArrayList<String>();
		}
		
		if (jsonObject.has("managerIds") && !jsonObject.get("managerIds").isJsonNull()) {
			group.managerIds = jsonObject.get("managerIds").toString();
			
		}
		if (GsonHelper.isValueNotNull(jsonObject, "updateFlag")) {
			group.updateFlag = jsonObject.get("updateFlag").getAsString();
		}
		
		if (jsonObject.has("appUpdateTime") && !jsonObject.get("appUpdateTime").isJsonNull()) {
			group.appUpdateTime = jsonObject.get("appUpdateTime").getAsString();
		}
		if (jsonObject.has("extendUpdateTime") && !jsonObject.get("extendUpdateTime").isJsonNull()) {
			group.extendUpdateTime = jsonObject.get("extendUpdateTime").getAsString();
		}
		return group;
	}
	
}
