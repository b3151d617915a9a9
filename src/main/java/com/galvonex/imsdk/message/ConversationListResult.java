/*
 * Holds one page of a conversation-list response: the update time, the parsed GroupInfo entries, a
 * more flag, counts and a list of group ids. parseJson builds a Gson instance with custom
 * deserializers for this class, for GroupInfo and for ChatMessage. It returns a new object
 * produced through ConversationListDeserializer and does not fill the instance it is called on.
 */
package com.galvonex.imsdk.message;

import com.galvonex.imsdk.message.adapter.ConversationDeserializer;
import com.galvonex.imsdk.message.adapter.ConversationListDeserializer;
import com.galvonex.imsdk.message.adapter.MessageDeserializer;
import com.galvonex.imsdk.model.ChatMessage;
import com.galvonex.imsdk.model.GroupInfo;
import com.galvonex.networksdk.exception.JsonParseException2;

import java.util.LinkedList;
import java.util.List;

/**
 * 批量人群数据获取
 *
 */
public class ConversationListResult {

    private String updateTime;//返回的更新时间
    /**
     * Starts as an empty list, with hasMore false, so a result built without these values reads as
     * an empty page with no more data.
     */
    private List<GroupInfo> conversations = new LinkedList<>();
    private boolean hasMore = false;
    private int count;
    private int total;
    /**
     * Stays null unless setGroupIds is called, unlike conversations, which starts non-null.
     */
    private List<String> groupIds;

    public String getUpdateTime() {
        return updateTime;
    }

    public List<GroupInfo> getConversations() {
        return conversations;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public int getTotal() {
        return total;
    }

    public List<String> getGroupIds() {
        return groupIds;
    }

    public void setConversations(List<GroupInfo> conversations) {
        this.conversations = conversations;
    }

    public void setGroupIds(List<String> groupIds) {
        this.groupIds = groupIds;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public int getCount() {
        return count;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    /**
     * 解析会话列表
     *
     * @param response json字符串
     * @return ConversationListResult
     */
    public ConversationListResult parseJson(String response) throws JsonParseException2 {
        // A new Gson is built on every call. Because the three adapters are registered, any
        // GroupInfo or ChatMessage values deserialized through this Gson use their own
        // deserializers.
        com.google.gson.GsonBuilder gsonBuilder = new com.google.gson.GsonBuilder();
        gsonBuilder.registerTypeAdapter(ConversationListResult.class, new ConversationListDeserializer());
        gsonBuilder.registerTypeAdapter(GroupInfo.class, new ConversationDeserializer());
        gsonBuilder.registerTypeAdapter(ChatMessage.class, new MessageDeserializer());
        com.google.gson.Gson gson = gsonBuilder.create();
        // Gson returns null for a null or empty response string, so callers can get null here as
        // well as a filled object.
        return gson.fromJson(response, ConversationListResult.class);
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
