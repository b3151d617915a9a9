package com.galvonex.utils;

import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.search.contact.request.SearchContactWebRequest;
import com.galvonex.search.result.SearchParams;
import com.galvonex.search.result.SearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads, on the calling (worker) thread, the ids of the organisation's persons whose name matches
 * a keyword, from the server's contact search. Used where the persons are not held locally
 * (secret organisations). A failed search leaves the list empty.
 */
public class ListLoader {

    private final List<String> items = new ArrayList<>();

    public void loadList(String keyword, int page, int pageSize) {
        items.clear();
        SearchParams params = new SearchParams();
        params.keyword = keyword;
        params.page = page;
        params.pageSize = pageSize;
        SearchContactWebRequest request = new SearchContactWebRequest(null);
        request.setParamWrapper(params);
        NetworkResponse2<SearchResult> response = RequestManager.getInstance().executeSync(request);
        if (response != null && response.isSuccess() && response.getResult() != null
                && response.getResult().infoList != null) {
            for (com.melvenix.android.domain.SearchResult info : response.getResult().infoList) {
                if (info != null && info.person != null && info.person.id != null) {
                    items.add(info.person.id);
                }
            }
        }
    }

    public List<String> getItems() {
        return items;
    }
}
