/*
 * Gson deserializers that build search result objects field by field. The outer one maps a result
 * object to SearchResult, reading an optional group, message, highlight list, count, hasMore flag
 * and messageList; each messageList entry goes back through the context as a SearchHit, so the
 * nested SearchMessageDeserializer handles it when it is registered for that type. Both fill in
 * the sender Person from Cache for certain message types, so they read the shared person cache
 * while parsing.
 */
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

    public SearchResult deserializeSearchResult(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
        SearchResult searchJoin = new SearchResult();
        JsonObject jsonObject = json.getAsJsonObject();
        // Every key is guarded by GsonHelper.isValueNotNull; a key that fails the check leaves the
        // field at its default in the new SearchResult.
        if (GsonHelper.isValueNotNull(jsonObject, "group")) {
            ChatGroup group = context.deserialize(jsonObject.get("group"), ChatGroup.class);
            searchJoin.group = group;
        }
        if (GsonHelper.isValueNotNull(jsonObject, "message")) {
            Message2 msg = context.deserialize(jsonObject.get("message"), Message2.class);
            searchJoin.message = msg;
            // Only for message types 8 and 15 is the sender looked up by fromUserId in Cache; a
            // cache miss leaves person unset.
            if (msg != null && (msg.msgType == 8 || msg.msgType == 15)) {
                Person person = Cache.getPersonByWbId(msg.fromUserId);
                if (person != null)
                    searchJoin.person = person;
            }
        }
        if (GsonHelper.isValueNotNull(jsonObject, "highlight")) {
            searchJoin.highlight = new ArrayList<>();
            // getAsJsonArray throws when highlight is not a JSON array, which ends the whole parse
            // with an exception.
            JsonArray array = jsonObject.get("highlight").getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                String item = array.get(i).getAsString();
                searchJoin.highlight.add(item);
            }
        }
        if (GsonHelper.isValueNotNull(jsonObject, "messageNumFound")) {
            searchJoin.messageNumFound = jsonObject.get("messageNumFound").getAsInt();
        }
        if (GsonHelper.isValueNotNull(jsonObject, "hasMore")) {
            searchJoin.hasMore = jsonObject.get("hasMore").getAsBoolean();
        }
        if (GsonHelper.isValueNotNull(jsonObject, "messageList")) {
            JsonArray array = jsonObject.get("messageList").getAsJsonArray();
            if (!array.isJsonNull()) {
                searchJoin.messageList = new ArrayList<>();
                for (int i = 0; i < array.size(); i++) {
                    // Each entry is parsed by whatever adapter the Gson instance has for
                    // SearchHit; entries that come back null are skipped, so the list can be
                    // shorter than the JSON array.
                    SearchHit item = context.deserialize(array.get(i), SearchHit.class);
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
         * Parses one message hit: the message, with the same sender lookup for types 8 and 15,
         * plus its highlight strings; other keys are ignored.
         */
        public SearchHit deserializeMessage(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
            SearchHit searchHit = new SearchHit();
            JsonObject jsonObject = json.getAsJsonObject();
            if (GsonHelper.isValueNotNull(jsonObject, "message")) {
                Message2 msg = context.deserialize(jsonObject.get("message"), Message2.class);
                searchHit.message = msg;
                if (msg != null && (msg.msgType == 8 || msg.msgType == 15)) {
                    Person person = Cache.getPersonByWbId(msg.fromUserId);
                    if (person != null)
                        searchHit.person = person;
                }
            }
            if (GsonHelper.isValueNotNull(jsonObject, "highlight")) {
                searchHit.highlight = new ArrayList<>();
                JsonArray array = jsonObject.get("highlight").getAsJsonArray();
                for (int i = 0; i < array.size(); i++) {
                    String item = array.get(i).getAsString();
                    searchHit.highlight.add(item);
                }
            }
            return searchHit;
        }
    }
}
