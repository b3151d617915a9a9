/*
 * Turns one conversation JSON object into a GroupInfo, copying most fields only when their key is
 * present and non-null and otherwise leaving them as a new GroupInfo has them. Values nested under
 * param are read after the top-level ones and can override them. A nested lastMsg is handed back
 * to the Gson context as a ChatMessage, and its id and send time then replace the top-level
 * lastMsgId and lastMsgSendTime. menu and managerIds are kept as raw JSON text, and the unread
 * count is clamped at zero.
 */
package com.galvonex.imsdk.message.adapter;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.galvonex.imsdk.model.ChatMessage;
import com.galvonex.imsdk.model.GroupInfo;
import com.galvonex.imsdk.util.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 将conversation的JsonElement转化为Conversation
 */
public class ConversationDeserializer implements JsonDeserializer {
    @Override
    public Object deserialize(JsonElement json, Type typeOfT,
                              JsonDeserializationContext context) throws JsonParseException {
        // Gson calls this with the element to convert; all parsing is done in parseConversation.
        return parseConversation(json, typeOfT, context);
    }

    public GroupInfo parseConversation(JsonElement json, Type typeOfT,
                                       JsonDeserializationContext context) throws JsonParseException {
        GroupInfo conv = new GroupInfo();
        // json must be a JSON object; getAsJsonObject throws on any other JSON type.
        JsonObject objO = json.getAsJsonObject();
        if (Utils.isValueNotNull(objO, "groupId")) {
            conv.groupId = objO.get("groupId").getAsString();
        }
        if (Utils.isValueNotNull(objO, "groupType")) {
            conv.groupType = objO.get("groupType").getAsInt();
        }
        if (objO.has("groupName") && !objO.get("groupName").isJsonNull()) {
            conv.groupName = objO.get("groupName").getAsString();
        } else {
            // A missing or null groupName becomes an empty string rather than null.
            conv.groupName = "";
        }
        if (objO.has("mCallStatus") && !objO.get("mCallStatus").isJsonNull()) {
            // A top-level mCallStatus may later be overwritten by the one inside param.
            conv.mCallStatus = objO.get("mCallStatus").getAsInt();
        }
        if (Utils.isValueNotNull(objO, "unreadCount")) {
            conv.unreadCount = objO.get("unreadCount").getAsInt();
        }
        if (Utils.isValueNotNull(objO, "headerUrl")) {
            conv.headerUrl = objO.get("headerUrl").getAsString();
        }

        //防止"unreadCount":-1
        if (conv.unreadCount < 0) {
            // e.g. an unreadCount of -1 from the server is stored as 0.
            conv.unreadCount = 0;
        }
        if (objO.has("param") && !objO.get("param").isJsonNull()) {
            // When present and non-null, param must itself be a JSON object.
            JsonObject param = objO.get("param").getAsJsonObject();
            if (param != null) {
                if (param.has("notifyDesc")) {
                    conv.notifyDesc = param.get("notifyDesc").getAsString();
                }
                if (param.has("notifyType")) {
                    conv.notifyType = param
                            .get("notifyType").getAsInt();
                }
                if (param.has("mCallStatus") && !param.get("mCallStatus").isJsonNull()) {
                    // The same key inside param wins, because it is read after the top-level
                    // value.
                    conv.mCallStatus = param.get("mCallStatus").getAsInt();
                }
                if (param.has("mCallStartTime") && !param.get("mCallStartTime").isJsonNull()) {
                    conv.mCallStartTime = param.get("mCallStartTime").getAsLong();
                }
                if (param.has("mCallCreator") && !param.get("mCallCreator").isJsonNull()) {
                    conv.mCallOrganizer = param.get("mCallCreator").getAsString();
                }
                if (param.has("channelId") && !param.get("channelId").isJsonNull()) {
                    conv.channelId = param.get("channelId").getAsString();
                }
                if (param.has("groupClass") && !param.get("groupClass").isJsonNull()) {
                    conv.groupClass = param.get("groupClass").getAsString();
                }
            }
        }
        if (Utils.isValueNotNull(objO, "status")) {
            conv.status = objO.get("status").getAsInt();
        }
        if (objO.has("lastMsgId") && !objO.get("lastMsgId").isJsonNull()) {
            conv.lastMsgId = objO.get("lastMsgId").getAsString();
        }
        if (objO.has("lastMsgSendTime") && !objO.get("lastMsgSendTime").isJsonNull()) {
            conv.lastMsgSendTime = objO.get("lastMsgSendTime").getAsString();
        }

        // 将menu先转化为字符串，后续根据menu的逻辑在进行 parser
        if (objO.has("menu") && !objO.get("menu").isJsonNull()) {
            // toString keeps the menu as its serialized JSON text so menu logic can parse it
            // later.
            conv.menuStr = objO.get("menu").toString();
        }
        if (Utils.isValueNotNull(objO, "fold")) {
            // The boolean fold is stored as an int: true gives 1, false gives 0.
            conv.fold = (objO.get("fold").getAsBoolean()) ? 1 : 0;
        }

        if (objO.has("manager")) {
            // manager is checked only for key presence and defaults to 0 when the key is absent.
            conv.manager = objO.get("manager").getAsInt();
        } else {
            conv.manager = 0;
        }
        if (objO.has("lastMsg")) {
            // The element is converted by whatever adapter the context holds for ChatMessage.
            conv.lastMessage = context.deserialize(objO.get("lastMsg"),
                    ChatMessage.class);
            if (conv.lastMessage != null) {
                // A parsed lastMsg overrides the lastMsgId and lastMsgSendTime read above.
                conv.lastMsgId = conv.lastMessage.msgId;
                conv.lastMsgSendTime = conv.lastMessage.sendTime;
            }
        }
        if (objO.has("participantIds") && !objO.get("participantIds").isJsonNull()) {
            JsonArray parentIds = objO.get("participantIds").getAsJsonArray();
            for (int i = 0; i < parentIds.size(); i++) {
                // Each element must be a string; entries are appended to the list the new
                // GroupInfo already holds.
                conv.paticipantIds.add(parentIds.get(i).getAsString());
            }
        }

        if (conv.paticipantIds != null && conv.paticipantIds.size() == 0) {// 群组成员里面可能会为null
            // An empty list becomes null, so a participantIds that is null or [] ends up null.
            conv.paticipantIds = null;
        }

        if (!objO.has("participantIds")) {
            // Only an absent key yields a fresh empty list, which keeps an absent key apart from a
            // null or empty one.
            conv.paticipantIds = new ArrayList<String>();
        }

        if (objO.has("managerIds") && !objO.get("managerIds").isJsonNull()) {
            // managerIds is kept as its raw JSON text, not as a list.
            conv.managerIds = objO.get("managerIds").toString();
        }

        if (Utils.isValueNotNull(objO, "updateFlag")) {
            conv.updateFlag = objO.get("updateFlag").getAsString();
        }
        if (objO.has("appUpdateTime") && !objO.get("appUpdateTime").isJsonNull()) {
            conv.appUpdateTime = objO.get("appUpdateTime").getAsString();
        }
        if (objO.has("extendUpdateTime") && !objO.get("extendUpdateTime").isJsonNull()) {
            conv.extendUpdateTime = objO.get("extendUpdateTime").getAsString();
        }


        return conv;
    }
}
