/*
 * Turns a conversation-list JSON object into a ConversationListResult: count, updateTime,
 * unreadTotal and more are copied when present, each entry of list becomes a GroupInfo through the
 * Gson context, and updatePerson strings become the result's group ids. The conversation list is
 * set on the result even when it is empty.
 */
package com.galvonex.imsdk.message.adapter;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.galvonex.imsdk.message.ConversationListResult;
import com.galvonex.imsdk.model.GroupInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ConversationListDeserializer implements JsonDeserializer {

	@Override
	public Object deserialize(JsonElement json, Type type, JsonDeserializationContext jdc) throws JsonParseException {
		return parseConversationList(json, type, jdc);
	}

	public ConversationListResult parseConversationList(JsonElement json, Type type, JsonDeserializationContext jdc)
			throws JsonParseException {
		ConversationListResult rs = new ConversationListResult();
		JsonElement jsonEle = json.getAsJsonObject();
		if (!jsonEle.isJsonNull()) {
			JsonObject resultObj = jsonEle.getAsJsonObject();
			if (resultObj.get("count") != null) {
				rs.setCount(resultObj.get("count").getAsInt());
			}
			if (resultObj.get("updateTime") != null) {
				rs.setUpdateTime(resultObj.get("updateTime").getAsString()); // 最后一次服务器返回数据的更新时间
			}

			// 未读消息总数
			if (resultObj.get("unreadTotal") != null) {
				rs.setTotal(resultObj.get("unreadTotal").getAsInt());
			}

			//防止未读消息总数为负数
			if (rs.getTotal() < 0 ) {
				// e.g. an unreadTotal of -5 is stored as 0.
				rs.setTotal(0);
			}

			if (resultObj.get("more") != null) {
				rs.setHasMore(resultObj.get("more").getAsBoolean());
			}

			List<GroupInfo> list = new LinkedList<GroupInfo>();
			// The list key must be present; a null value leaves the conversation list empty.
			if (!resultObj.get("list").isJsonNull()) {
				JsonArray jsonArray = resultObj.get("list").getAsJsonArray();
				if (!jsonArray.isJsonNull()) {
					for (int i = 0; i < jsonArray.size(); i++) {
						// Elements go through the adapter the context holds for GroupInfo, in
						// array order.
						list.add((GroupInfo) jdc.deserialize(jsonArray.get(i), GroupInfo.class));
					}
				}
			}
			if (isValueNotNull(resultObj, "updatePerson")) {
				JsonArray jsonArray = resultObj.getAsJsonArray("updatePerson");
				List<String> updatePerson = new ArrayList<String>();
				for (int i = 0; i < jsonArray.size(); i++) {
					updatePerson.add(jsonArray.get(i).getAsString());
				}

				// The group ids stay unset when updatePerson is absent or null.
				rs.setGroupIds(updatePerson);
			}
			rs.setConversations(list);
		}
		return rs;
	}

	private boolean isValueNotNull(JsonObject raw, String key) {
		// True only when key and raw are non-null, raw is not JSON null, and key maps to a
		// non-null value.
		if (key != null && raw != null && !raw.isJsonNull() && raw.has(key) && !raw.get(key).isJsonNull()) {
			return true;
		} else {
			return false;
		}
	}

}
