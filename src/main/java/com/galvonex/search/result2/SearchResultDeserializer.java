package com.galvonex.search.result2;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.melvenix.android.domain.SearchResult;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.ChatGroup;
import com.dornemex.eas.eclite.model.Message2;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.model.json.GsonHelper;
import com.galvonex.search.result.SearchHit;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 获取搜索结果的集合解析器
 */
public class SearchResultDeserializer implements JsonDeserializer<Object> {
    @Override
    public Object deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {

        return deserializeSearchResult(json, type, context);
    }

    /**
     * Every field is optional; absent or null keys leave the defaults.
     */
    public SearchResult deserializeSearchResult(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
        SearchResult searchJoin = new SearchResult();
        JsonObject jsonObject = json.kw();
        if (GsonHelper.isValueNotNull(jsonObject, "group")) {
            ChatGroup group = context.deserialize(jsonObject.aD("group"), ChatGroup.class);
            searchJoin.group = group;
        }
        if (GsonHelper.isValueNotNull(jsonObject, "message")) {
            Message2 msg = context.deserialize(jsonObject.aD("message"), Message2.class);
            searchJoin.message = msg;
            // For message types 8 and 15 the sender is looked up by wb id in the local cache; a
            // cache miss leaves person unset.
            if (msg != null && (msg.msgType == 8 || msg.msgType == 15)) {
                Person person = Cache.getPersonByWbId(msg.fromUserId);
                if (person != null)
                    searchJoin.person = person;
            }
        }
        if (GsonHelper.isValueNotNull(jsonObject, "highlight")) {
            searchJoin.highlight = new ArrayList<>();
            JsonArray array = jsonObject.aD("highlight").kx();
            for (int i = 0; i < array.size(); i++) {
                String item = array.aH(i).kr();
                searchJoin.highlight.add(item);
            }
        }
        if (GsonHelper.isValueNotNull(jsonObject, "messageNumFound")) {
            searchJoin.messageNumFound = jsonObject.aD("messageNumFound").getAsInt();
        }
        if (GsonHelper.isValueNotNull(jsonObject, "hasMore")) {
            searchJoin.hasMore = jsonObject.aD("hasMore").getAsBoolean();
        }
        if (GsonHelper.isValueNotNull(jsonObject, "messageList")) {
            JsonArray array = jsonObject.aD("messageList").kx();
            // An empty messageList leaves messageList null instead of an empty list.
            if (!array.kv()) {
                searchJoin.messageList = new ArrayList<>();
                for (int i = 0; i < array.size(); i++) {
                    SearchHit item = context.deserialize(array.aH(i), SearchHit.class);
                    // Null hits are dropped so the list contains only parsed entries.
                    if (item != null)
                        searchJoin.messageList.add(item);
                }
            }
        }
        return searchJoin;
    }


    public static class SearchMessageDeserializer implements JsonDeserializer<Object> {
        @Override
        public Object deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {

            return deserializeMessage(json, type, context);
        }

        /**
         * Same per-message handling as the result parser, without the count, paging and list
         * fields.
         */
        public SearchHit deserializeMessage(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
            SearchHit searchHit = new SearchHit();
            JsonObject jsonObject = json.kw();
            if (GsonHelper.isValueNotNull(jsonObject, "message")) {
                Message2 msg = context.deserialize(jsonObject.aD("message"), Message2.class);
                searchHit.message = msg;
                if (msg != null && (msg.msgType == 8 || msg.msgType == 15)) {
                    Person person = Cache.getPersonByWbId(msg.fromUserId);
                    if (person != null)
                        searchHit.person = person;
                }
            }
            if (GsonHelper.isValueNotNull(jsonObject, "highlight")) {
                searchHit.highlight = new ArrayList<>();
                JsonArray array = jsonObject.aD("highlight").kx();
                for (int i = 0; i < array.size(); i++) {
                    String item = array.aH(i).kr();
                    searchHit.highlight.add(item);
                }
            }
            return searchHit;
        }
    }
}
