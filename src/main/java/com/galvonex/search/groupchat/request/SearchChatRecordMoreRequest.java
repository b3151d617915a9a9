/*
 * Requests one page of chat messages matching word inside a group. The body carries word, page
 * (default 1), count (default 10) and groupId when set. parse maps the response into a
 * search.result.SearchResult through Gson with deserializers registered for each nested type.
 */
package com.galvonex.search.groupchat.request;

import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.melvenix.android.util.UrlHelper;
import com.dornemex.eas.eclite.model.ChatGroup;
import com.dornemex.eas.eclite.model.Message2;
import com.dornemex.eas.eclite.model.json.ChatGroupDeserializer;
import com.dornemex.eas.eclite.model.json.MessageDeserializer;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.exception.JsonParseException2;
import com.galvonex.search.result.SearchHit;
import com.galvonex.search.result.SearchResult;
import com.galvonex.search.result2.SearchResultDeserializer;
import com.galvonex.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchChatRecordMoreRequest extends BaseRequest<SearchResult> {
    public String word;
    public int page = 1;
    public int count = 10;
    public String groupId;

    public SearchChatRecordMoreRequest(NetworkResponse2.RequestCallback<SearchResult> callback) {
        super(UrlHelper.getUrl("xuntong/ecLite/convers/v2/text/searchInGroup"), callback);
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject param = new JSONObject();
        // word, page and count use put, and groupId uses putOpt, so a null groupId leaves the key
        // out of the body.
        param.put("word", word);
        param.put("page", page);
        param.put("count", count);
        param.putOpt("groupId", groupId);
        Logger.debug("asos", "SearchChatRecordMoreRequest getPureJSON : " + param.toString());
        return param.toString();
    }

    @Override
    protected SearchResult parse(String rawResultData) throws JsonParseException2 {
        try {
            SearchResult searchResult = new SearchResult();
            // An empty response body gives a new, empty SearchResult rather than null.
            if (!TextUtils.isEmpty(rawResultData)) {
                JSONObject obj = new JSONObject(rawResultData);
                // Parsing into a JSONObject first makes malformed text fail before Gson runs.
                // Every failure is wrapped in JsonParseException2 by the catch below.
                String json = obj.toString();

                GsonBuilder gsonBuilder = new GsonBuilder();
                // Two different SearchResult classes are registered: the search.result one for the
                // envelope and the domain one for entries. Hits, chat groups and messages each get
                // their own deserializer.
                gsonBuilder.registerTypeAdapter(SearchResult.class, new SearchResult.SearchResultDeserializer(35));
                gsonBuilder.registerTypeAdapter(com.melvenix.android.domain.SearchResult.class, new SearchResultDeserializer());
                gsonBuilder.registerTypeAdapter(SearchHit.class, new SearchResultDeserializer.SearchMessageDeserializer());
                gsonBuilder.registerTypeAdapter(ChatGroup.class, new ChatGroupDeserializer());
                gsonBuilder.registerTypeAdapter(Message2.class, new MessageDeserializer());
                searchResult = gsonBuilder.create().fromJson(json, SearchResult.class);
            }
            return searchResult;
        } catch (Exception e) {
            throw new JsonParseException2(e);
        }
    }
}
