/*
 * Holds one aggregated page of search results. Its nested Gson deserializer builds that page from
 * JSON and stamps every item with the search type given to the deserializer's constructor. Items
 * are deserialized one by one through the Gson context and null items are dropped. count and
 * hasMore are read only when present and not JSON null.
 */
package com.galvonex.search.result;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;
import com.dornemex.eas.eclite.model.json.GsonHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 搜索结果汇总
 */
public class SearchResult {

    public int count;
    public boolean hasMore;
    @SerializedName("list")
    public List<com.melvenix.android.domain.SearchResult> infoList = new ArrayList<>();

    /**
     * Defaults to false; nothing in this class sets it.
     */
    public boolean localOnly = false;

    public static class SearchResultDeserializer implements JsonDeserializer {
        private int searchType;

        public SearchResultDeserializer(int searchType) {
            super();
            this.searchType = searchType;
        }

        @Override
        public Object deserialize(final JsonElement json, final Type type,
                                  final JsonDeserializationContext context) throws JsonParseException {
            return parseResult(json, type, context);

        }

        public SearchResult parseResult(final JsonElement json,
                                        final Type type,
                                        final JsonDeserializationContext context) throws JsonParseException {
            SearchResult result = new SearchResult();
            // The element must be a JSON object; getAsJsonObject throws for arrays or primitives.
            JsonObject jsonObject = json.getAsJsonObject();
            if (jsonObject.isJsonNull()) {
                return result;
            }

            JsonObject obj = jsonObject.getAsJsonObject();
            if (GsonHelper.isValueNotNull(obj, "count")) {
                result.count = obj.get("count").getAsInt();
            }
            if (GsonHelper.isValueNotNull(obj, "hasMore")) {

                result.hasMore = obj.get("hasMore").getAsBoolean();
            }
            // Replaced with a fresh list, so the items come only from this JSON.
            result.infoList = new ArrayList<com.melvenix.android.domain.SearchResult>();
            if (GsonHelper.isValueNotNull(obj, "list")
                    && !obj.get("list").isJsonNull()) {
                JsonArray views = obj.get("list").getAsJsonArray();
                if (views.isJsonNull()) {
                    return result;
                }
                for (int i = 0; i < views.size(); i++) {
                    com.melvenix.android.domain.SearchResult info = (com.melvenix.android.domain.SearchResult) context.deserialize(views.get(i), com.melvenix.android.domain.SearchResult.class);
                    if (info != null) {
                        // The constructor's type overrides whatever the item carried; for example,
                        // a deserializer built with 3 tags every item with 3.
                        info.searchType = searchType;
                        result.infoList.add(info);
                    }
                }
            }
            return result;
        }
    }
}
