/*
 * Sends a keyword file search scoped by group, sender, time and file extension, with paging, and
 * turns the reply into a search.result.SearchResult. getPureJSON serializes the public fields the
 * caller has set. parse first checks that the body is a JSON object and then lets Gson build the
 * result. Any failure while parsing reaches the caller as a JsonParseException2, never as a partly
 * filled result.
 */
package com.galvonex.search.file.request;

import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.melvenix.android.util.UrlHelper;
import com.dornemex.eas.eclite.model.ChatGroup;
import com.dornemex.eas.eclite.model.Message2;
import com.dornemex.eas.eclite.model.json.ChatGroupDeserializer;
import com.dornemex.eas.eclite.model.json.MessageDeserializer;
import com.galvonex.networksdk.exception.JsonParseException2;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.search.result.SearchHit;
import com.galvonex.search.result2.SearchResultDeserializer;
import com.galvonex.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keyword search over chat files; the response is mapped to a search.result.SearchResult by Gson with the custom
 * deserializers registered in parse.
 */
public class SearchFileRequest extends BaseRequest<com.galvonex.search.result.SearchResult> {

    public String word;
    public int page = 1;  //第几页
    public int count = 10;   //分页数量
    public String time = "";
    public String senderId = "";  //发送者ID
    public String groupId;
    public String fileExt = ""; //后缀名

    public SearchFileRequest(
        NetworkResponse2.RequestCallback<com.galvonex.search.result.SearchResult> listener) {
        super(UrlHelper.getDefaultUrl("xuntong/ecLite/convers/v2/file/search.action"), listener);
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject jo = new JSONObject();
        // putOpt drops null values, so word and groupId are omitted when unset. time, senderId and
        // fileExt start non-null, so their keys are always present.
        jo.putOpt("word", word);
        jo.putOpt("page", page);
        jo.putOpt("count", count);
        jo.putOpt("senderId", senderId);
        jo.putOpt("time", time);
        jo.putOpt("groupId", groupId);
        jo.putOpt("fileExt", fileExt);

        // Logs the full body, including the search word, under the "asos" tag.
        Logger.debug("asos",
            "SearchFileRequest getPureJSON: " + jo.toString());
        return jo.toString();
    }

    @Override
    protected com.galvonex.search.result.SearchResult parse(String responseJSON) throws JsonParseException2 {
        try {
            com.galvonex.search.result.SearchResult result = new com.galvonex.search.result.SearchResult();
            // A null or empty body gives an empty result instead of an error.
            if (!TextUtils.isEmpty(responseJSON)) {
                // Parsing into a JSONObject first rejects a body that is not a JSON object before
                // Gson runs; the JSONException then reaches the catch below.
                String json = new JSONObject(responseJSON).toString();
                GsonBuilder builder = new GsonBuilder();
                SearchResultDeserializer deserializer = new SearchResultDeserializer();
                SearchResultDeserializer.SearchMessageDeserializer searchMessageDeserializer
                    = new SearchResultDeserializer.SearchMessageDeserializer();
                // Every adapter must be registered before create(), because the Gson instance it
                // builds keeps only the adapters registered up to that point.
                builder.registerTypeAdapter(com.galvonex.search.result.SearchResult.class,
                    new com.galvonex.search.result.SearchResult.SearchResultDeserializer(5));
                builder.registerTypeAdapter(com.melvenix.android.domain.SearchResult.class, deserializer);
                builder.registerTypeAdapter(SearchHit.class, searchMessageDeserializer);
                builder.registerTypeAdapter(ChatGroup.class, new ChatGroupDeserializer());
                builder.registerTypeAdapter(Message2.class, new MessageDeserializer());
                result = builder.create().fromJson(json, com.galvonex.search.result.SearchResult.class);
            }
            return result;
        } catch (Exception e) {
            // Wraps every failure, including malformed JSON and errors from the deserializers, so
            // parse exposes one exception type.
            throw new JsonParseException2(e);
        }
    }
}
