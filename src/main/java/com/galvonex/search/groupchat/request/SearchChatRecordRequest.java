/*
 * Searches chat records grouped by conversation. The request adds the openToken header and is
 * built without a callback. parse reads the response's hasMore flag and its list, converts the
 * list to domain SearchResults, and tags each entry with searchType 4. Any failure still returns a
 * SearchResult object.
 */
package com.galvonex.search.groupchat.request;

import com.melvenix.android.util.UrlHelper;
import com.dornemex.store.prefs.AppPrefs;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.exception.JsonParseException2;
import com.galvonex.search.result.SearchResult;
import com.galvonex.search.result2.JsonListParser;
import com.galvonex.utils.Logger;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchChatRecordRequest extends BaseRequest<SearchResult> {
    public int count;
    public int page;
    public String word;

    public SearchChatRecordRequest() {
        super(UrlHelper.getUrl("xuntong/ecLite/convers/text/searchByGroup"), null);
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> header = super.getHeaders();
        // Adds the stored openToken to whatever headers the base request supplies.
        header.put("openToken", AppPrefs.getInstance().getOpenToken());
        return header;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject param = new JSONObject();
        // count and page are ints, so they are always sent and default to 0 unless the caller sets
        // them. A null word is left out.
        param.putOpt("count", count).putOpt("page", page).putOpt("word", word);
        Logger.debug("asos", "SearchChatRecordRequest getPureJSON: " + param.toString());
        return param.toString();
    }

    @Override
    protected SearchResult parse(String rawResultData) throws JsonParseException2 {
        SearchResult searchResult = new SearchResult();
        List<com.melvenix.android.domain.SearchResult> infoList = new ArrayList<>();
        try {
            // If the response has no "list" array, optJSONArray returns null and toString throws.
            // The catch then returns the fresh SearchResult without infoList or hasMore assigned.
            boolean hasMore = new JSONObject(rawResultData).optBoolean("hasMore", false);
            String arrayStr = new JSONObject(rawResultData).optJSONArray("list").toString();
            List<com.melvenix.android.domain.SearchResult> tmpSearchResultList = JsonListParser.
                    parseList(arrayStr, com.melvenix.android.domain.SearchResult.class);
            if (tmpSearchResultList != null && !tmpSearchResultList.isEmpty()) {
                // The subscription has no scheduler, so it runs on the calling thread and fills
                // infoList before infoList is assigned to the result.
                Observable.fromIterable(tmpSearchResultList)
                        .subscribe(new Consumer<com.melvenix.android.domain.SearchResult>() {
                            @Override
                            public void accept(com.melvenix.android.domain.SearchResult mResult) throws Exception {
                                addItem(mResult);
                            }

                            public void addItem(com.melvenix.android.domain.SearchResult mResult) {
                                mResult.searchType = 4;
                                infoList.add(mResult);
                            }
                        });
            }
            searchResult.infoList = infoList;
            searchResult.hasMore = hasMore;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return searchResult;
    }

}
