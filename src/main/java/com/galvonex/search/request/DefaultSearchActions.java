/*
 * Holds the state of one search session (the search type, the result callback, the current page
 * and the id of the last tracked request) and forwards each SearchActions call to
 * SearchDispatcher's static methods along with the current page. Page starts at 0. changePage
 * never leaves it below 1. resetPage sets it back to 0. destroy hands the last tracked request id
 * to RequestManager.setTimeout.
 */
package com.galvonex.search.request;

import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.search.SearchParam;
import com.galvonex.search.file.FileSearchParam;
import com.galvonex.search.result.SearchParams;

public class DefaultSearchActions implements SearchActions {
    private SearchParam searchParams;
    private int searchType;
    private SearchDispatcher.SearchResultCallback callback;
    /**
     * -1 means no request is tracked. Only searchFiles and searchByKeyword overwrite it, and the
     * dispatcher can itself return -1 for types that yield no id.
     */
    private long requestId = -1;
    private int page = 0;
    public DefaultSearchActions(SearchParam params, int type, SearchDispatcher.SearchResultCallback resultCallback){
        searchParams = params;
        searchType = type;
        callback = resultCallback;
    }

    @Override
    public void searchWithParams(SearchParams searchParams) {
        // Writes the current page into the caller's SearchParams object before dispatching, so the
        // caller's instance is changed.
        searchParams.page = page;
        SearchDispatcher.searchWithParamsByType(searchType,searchParams,callback);
    }

    @Override
    public void searchFiles(FileSearchParam param, int count) {
        // Only types 5 and 6 start a request. Any other type stores -1 here.
        requestId = SearchDispatcher.searchWithFileFilter(searchParams.getGroupId(),param,count,page,searchType,callback);
    }

    @Override
    public void changePage(boolean isNext) {
        if(isNext){
            page += 1;
        }else{
            page -= 1;
        }

        // Clamps after stepping. From page 0, stepping back gives -1 and stepping forward gives 1,
        // and both end at 1. From page 1, stepping back gives 0, which is raised to 1.
        if(page<=0){
            page = 1;
        }
    }

    @Override
    public void resetPage() {
        page = 0;
    }

    @Override
    public void searchByKeyword(String keyword, int count) {
        requestId = SearchDispatcher.searchByType(searchParams.getGroupId(),keyword,count,page,searchType,callback);
    }

    @Override
    public void setSearchType(int searchType) {
        this.searchType = searchType;
    }

    @Override
    public void destroy() {
        // Skipped when no id was tracked, for example after searchWithParams only or a type that
        // returned -1.
        if(requestId != -1){
            RequestManager.getInstance().setTimeout(requestId);
        }
    }
}
