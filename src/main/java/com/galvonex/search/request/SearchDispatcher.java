/*
 * Routes search calls by a numeric type code to network requests, local person lookups, or both.
 * Each outcome reaches a SearchResultCallback as onResult(key, type, list, hasMore, isLocal) or
 * onError(type, message). Paths built on RequestManager.executeAsync return its request id. The
 * observable paths (contact merges, group chat, parameter search) return -1 or nothing. Type codes
 * that match no case start no request, fire no callback, and return -1. The contact searches merge
 * one web stream and one local stream, so a single search can produce two onResult calls.
 */
package com.galvonex.search.request;

import com.melvenix.android.dao.PersonDataHelper;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.model.PortalModel;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.search.contact.request.SearchContactWebRequest;
import com.galvonex.search.contact.request.SearchCooperationPersonRequest;
import com.galvonex.search.contact.request.SearchExtPersonsWebRequest;
import com.galvonex.search.file.FileSearchParam;
import com.galvonex.search.file.adapter.FilterAuthorItem;
import com.galvonex.search.file.request.FileUploaderSearchRequest;
import com.galvonex.search.file.request.SearchFileRequest;
import com.galvonex.search.file.request.SearchYunFileRequest;
import com.galvonex.search.groupchat.request.SearchChatRecordMoreRequest;
import com.galvonex.search.groupchat.request.SearchChatRecordRequest;
import com.galvonex.search.groupchat.request.SearchGroupRequest;
import com.galvonex.search.other.data.request.AppSearchRequest;
import com.galvonex.search.result.GroupSearchResult;
import com.galvonex.search.result.PortalSearchResult;
import com.galvonex.search.result.SearchParams;
import com.galvonex.search.result.SearchResult;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public final class SearchDispatcher {
    /**
     * Local person lookup: isExt picks external friends instead of colleagues. Always emits one
     * SearchResult with localOnly set, then completes, on the Schedulers.computation() scheduler.
     */
    private static Observable<SearchResult> buildPersonSource(final boolean isExt,final  String keyword){
        return Observable.create(new ObservableOnSubscribe<SearchResult>() {
            @Override
            public void subscribe(ObservableEmitter emitter) throws Exception {
                List<Person> resultData;

                // 含非ASCII字符时按姓名搜索，否则按手机号或拼音搜索
                if (keyword.length() != keyword.getBytes().length) {
                    if(!isExt){
                        resultData = PersonDataHelper.getInstance().searchByName(keyword);
                    }else{
                        resultData = PersonDataHelper.getInstance().searchExtFriendsByName(keyword);
                    }

                } else {
                    if (!isExt) {
                        resultData = PersonDataHelper
                                .getInstance().searchNonSelfByPhoneOrPinyin(
                                        keyword);
                    } else {
                        resultData = PersonDataHelper
                                .getInstance()
                                .searchExtFriendsByPhoneOrPinyin(keyword);
                    }

                }
                // Copying into a fresh list turns a null DAO result into an empty list.
                List<Person> data = new ArrayList<>();
                if (null != resultData) {
                    data.addAll(resultData);
                }
                SearchResult result = new SearchResult();
                result.localOnly = true;
                result.infoList = new ArrayList<>();
                for (int i = 0; i < data.size(); i++) {
                    // The person wrapper's searchType is 0 for colleagues and 1 for external
                    // friends.
                    com.melvenix.android.domain.SearchResult info = wrapPerson(data.get(i),!isExt ? 0 : 1);
                    if(info!=null) {
                        result.infoList.add(info);
                    }
                }
                if(result.infoList!=null) {
                    emitter.onNext(result);
                }
                // Completing the stream lets Observable.merge in mergeAndDeliver finish once the
                // web stream also ends.
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.computation());
    }


    /**
     * Searches cloud files for type 6. A success with a null body calls no callback, and callback
     * is used without a null check.
     */
    private static long searchFileByType(final int searchType, int count, int page, final FileSearchParam fileParam, final SearchResultCallback callback){
        SearchYunFileRequest fileRequest = new SearchYunFileRequest(new NetworkResponse2.RequestCallback<com.galvonex.search.result.SearchResult>() {
            @Override
            protected void onError(NetworkException errorMsg) {
                callback.onError(searchType,errorMsg.getErrorMessage());
            }

            @Override
            protected void onSuccess(com.galvonex.search.result.SearchResult result) {
                if(result!=null) {
                    callback.onResult(fileParam.keyWord,searchType,result.infoList,result.hasMore,false);
                }
            }
            });
        fileRequest.keyword = fileParam.keyWord;
        // Both the page size and the offset use half of count. With count 20 and page 3, count
        // becomes "10" and begin becomes "20". Page 1 gives begin "0".
        fileRequest.count = String.valueOf(count/2);
        fileRequest.begin = String.valueOf((page - 1) * (count/2));
        fileRequest.fileExt = fileParam.fileType;
        fileRequest.timeLimit = fileParam.timeLimit;
        fileRequest.timeLimitType = fileParam.timeLimitType;
        fileRequest.sender = fileParam.sender;
        fileRequest.from = fileParam.from;
        return RequestManager.getInstance().executeAsync(fileRequest);
    }

    /**
     * Searches app portals for type 8 and converts each PortalModel into a domain SearchResult
     * before calling back.
     */
    private static long searchPortals(final String keyword,final  int count, final int page, final int searchType, final SearchResultCallback callback){
        AppSearchRequest appRequest = new AppSearchRequest(new NetworkResponse2.RequestCallback<PortalSearchResult>() {
            @Override
            protected void onError(NetworkException errorMsg) {
                if(callback!=null){
                    callback.onError(searchType,errorMsg.getErrorMessage());
                }
            }

            @Override
            protected void onSuccess(PortalSearchResult portalResult) {
                if(callback!=null){
                    List<com.melvenix.android.domain.SearchResult> results = new ArrayList<com.melvenix.android.domain.SearchResult>();
                    // A null portal list is reported as an error with an empty message, not as an
                    // empty result.
                    if(portalResult.getList()==null){
                        callback.onError(searchType,"");
                    }else {
                        // An empty list skips the loop but still reaches onResult with an empty
                        // results list.
                        if(!portalResult.list.isEmpty()){
                            com.melvenix.android.domain.SearchResult baseInfo = null;
                            for(PortalModel portalModel:portalResult.getList()){
                                baseInfo = new com.melvenix.android.domain.SearchResult();
                                // Tags each item with 8, the same code that routes a search here
                                // from searchByType.
                                baseInfo.searchType = 8;
                                baseInfo.setAppPortalModel(portalModel);
                                // Every item carries the page-level hasMore flag as well as the
                                // callback argument.
                                baseInfo.hasMore = portalResult.isHasMore();
                                results.add(baseInfo);
                            }
                        }

                        callback.onResult(keyword,searchType,results,portalResult.isHasMore(),false);
                    }
                }
            }

        });

        // The enterprise id comes from the current user at request time.
        appRequest.eid = CurrentUser.get().open_eid;
        appRequest.count = count;
        appRequest.key = keyword;
        appRequest.page = page;

        return RequestManager.getInstance().executeAsync(appRequest);
    }

    /**
     * Type 5 searches files inside a group and type 6 searches cloud files. Any other type calls
     * no callback.
     */
    public static long searchWithFileFilter(String groupId,FileSearchParam fileParam,int count,int page,int type,final SearchResultCallback callback){
        switch (type){
            case 5:
                return searchGroupFiles(groupId,fileParam,count,page,type,callback);
            case 6:
                return searchFileByType(type,count,page,fileParam,callback);
        }
        return -1;
    }

    /**
     * Returns null for a null person. buildPersonSource skips those entries.
     */
    private static com.melvenix.android.domain.SearchResult wrapPerson(Person data,int type){
        if(data==null){
            return null;
        }
        com.melvenix.android.domain.SearchResult baseInfo = new com.melvenix.android.domain.SearchResult();
        baseInfo.person = data;
        baseInfo.searchType = type;
        return baseInfo;
    }

    /**
     * Type 1 and type 4 always return -1: searchContacts returns -1 and searchGroupChat returns
     * nothing. Only types 2, 3, 8 and 35 can yield a real id.
     */
    public static long searchByType(String groupId, String content,int count,int page,int type,final  SearchResultCallback callback){
        long requestId = -1L;
        switch (type){
            case 1:
                requestId = searchContacts(content,count,page,type,callback);
                break;
            case 2:
                requestId = searchContactByKeyword(content,count,page,type,callback);
                break;
            case 3:
                requestId = searchGroups(content,count,page,type,callback);
                break;
            case 4:
                searchGroupChat(type,content,count,page,callback);
                break;
            case 8:
                requestId = searchPortals(content,count,page,type,callback);
                break;
            case 35:
                requestId = searchGroupMessages(groupId,content,count,page,type,callback);
                break;
        }
        return requestId;
    }


    /**
     * Only type 0 is handled. Any other type does nothing and calls no callback.
     */
    public static void searchWithParamsByType(final int type, final SearchParams params, final SearchResultCallback callback){
        switch (type){
            case 0:
                searchContactsWithParams(type,params,callback);
                break;
        }
    }

    /**
     * Searches chat records for type 4 through the observable API. The result is observed on the
     * main thread and no request id is returned.
     */
    private static void searchGroupChat(final int searchType, final String keyword, int count, int page, final SearchResultCallback callback){
        SearchChatRecordRequest searchReq = new SearchChatRecordRequest();
        searchReq.count = count;
        searchReq.page = page;
        searchReq.word = keyword;
        // No error consumer is attached to this subscription, so only responses that arrive as
        // onNext reach the callback.
        RequestManager.getInstance().executeObservable(searchReq)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<NetworkResponse2<SearchResult>>() {
                    @Override
                    public void accept(NetworkResponse2<SearchResult> response) throws Exception {
                        if(response.isSuccess()){
                            SearchResult result = response.getResult();
                            // A success without a result body is reported as an error.
                            if(result==null){
                                callback.onError(searchType,"");
                                return;
                            }
                            callback.onResult(keyword,searchType,result.infoList,result.hasMore,false);
                        }else{
                            // A non-success response reports the message from its error object.
                            callback.onError(searchType,response.getError().getErrorMessage());
                        }
                    }
                });
    }

    /**
     * Observable.merge joins the web and local streams and emits each result as it arrives, so the
     * callback may fire twice, once with localOnly true. A failed or empty web response emits
     * nothing and leaves only the local result.
     */
    private static void mergeAndDeliver(Observable<SearchResult> onWeb, Observable<SearchResult> onLocal, final String key, final int searchType, final SearchResultCallback callback){
        Observable.merge(onWeb,onLocal)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<SearchResult>() {
                    @Override
                    public void accept(SearchResult result) throws Exception {
                        // When callback is null the return is skipped. The null check before
                        // onResult still prevents a call.
                        if(result==null||result.infoList==null){
                            if(callback!=null){
                                callback.onError(searchType,"");
                                return;
                            }
                        }

                        if(callback!=null) {
                            // Local results carry localOnly true from buildPersonSource. Web
                            // results carry whatever value the server result has.
                            callback.onResult(key,searchType,result.infoList,result.hasMore,result.localOnly);
                        }
                    }

                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if(callback!=null){
                            callback.onError(searchType,"");
                        }
                    }
                });
    }

    /**
     * Searches external persons for type 1: the web request runs alongside a local lookup of
     * external friends. Always returns -1.
     */
    private static long searchContacts(final String content,final  int count,final  int page,final int searchType,final SearchResultCallback callback){
        long requestId = -1L;
        SearchExtPersonsWebRequest request =
                new SearchExtPersonsWebRequest(null);
        // The page number is passed directly as begin. It is not converted to an offset the way
        // searchFileByType does.
        request.setBegin(page);
        request.setCount(count);
        request.setWork(content);
        mergeAndDeliver(toResultObservable(request),buildPersonSource(true,content),content,searchType,callback);
        return requestId;
    }

    /**
     * Searches files inside one group for type 5. Unlike the cloud path, it sends the page as
     * given, the full count, and fileParam.timeRange.
     */
    private static long searchGroupFiles(String groupId,final  FileSearchParam fileParam,int count,int page,final  int searchType,final  SearchResultCallback callback){
        long requestId = -1L;
        SearchFileRequest fileRequest = new SearchFileRequest(new NetworkResponse2.RequestCallback<com.galvonex.search.result.SearchResult>(){
            @Override
            protected void onSuccess(com.galvonex.search.result.SearchResult searchResult) {
                if (searchResult != null) {
                    if(callback!=null) {
                        // A null body calls neither onResult nor onError.
                        callback.onResult(fileParam.keyWord, searchType, searchResult.infoList, searchResult.hasMore, false);
                    }
                }
            }
            @Override
            protected void onError(NetworkException errorMsg) {
                if(callback!=null) {
                    callback.onError(searchType,errorMsg.getErrorMessage());
                }
            }
        });
        fileRequest.word = fileParam.keyWord;
        fileRequest.page = page;
        fileRequest.groupId = groupId;
        fileRequest.time = fileParam.timeRange;
        fileRequest.senderId = fileParam.sender;
        fileRequest.fileExt = fileParam.fileType;
        fileRequest.count = count;

        requestId = RequestManager.getInstance().executeAsync(fileRequest);
        return requestId;
    }

    /**
     * Searches messages inside one group for type 35. A null body is reported as an error with an
     * empty message.
     */
    private static long searchGroupMessages(String groupId,final  String keyword,int count,int page,final int searchType,final  SearchResultCallback callback){
        long requestId = -1L;
        SearchChatRecordMoreRequest moreSearch = new SearchChatRecordMoreRequest(new NetworkResponse2.RequestCallback<com.galvonex.search.result.SearchResult>(){

            @Override
            protected void onSuccess(com.galvonex.search.result.SearchResult result) {
                if(callback!=null){
                    if(result==null){
                        callback.onError(searchType,"");
                        return;
                    }
                    callback.onResult(keyword,searchType,result.infoList,result.hasMore,false);
                }
            }
            @Override
            protected void onError(NetworkException errorMsg) {
                if(callback!=null){
                    callback.onError(searchType,errorMsg.getErrorMessage());
                }
            }
        });
        moreSearch.word = keyword;
        moreSearch.page = page;
        moreSearch.groupId = groupId;
        moreSearch.count = count;
        requestId = RequestManager.getInstance().executeAsync(moreSearch);
        return requestId;
    }

    /**
     * Turns a request into a stream of at most one SearchResult. A non-success response or a null
     * body becomes an empty stream, so the merge then carries only the local result.
     */
    private static Observable<SearchResult> toResultObservable(BaseRequest<com.galvonex.search.result.SearchResult> request){
        return RequestManager.getInstance().executeObservable(request)
                .flatMap(new Function<NetworkResponse2<com.galvonex.search.result.SearchResult>, ObservableSource<com.galvonex.search.result.SearchResult>>() {
                    @Override
                    public ObservableSource<com.galvonex.search.result.SearchResult> apply(NetworkResponse2<com.galvonex.search.result.SearchResult> searchResultNetworkResponse2) throws Exception {
                        if(searchResultNetworkResponse2.isSuccess()&&searchResultNetworkResponse2.getResult()!=null){
                            return Observable.just(searchResultNetworkResponse2.getResult());
                        }else {
                            return Observable.empty();
                        }

                    }
                });
    }

    /**
     * Searches colleagues for type 0 from a SearchParams object. Its keyword feeds both the local
     * lookup and the key given to the callback.
     */
    private static void searchContactsWithParams(final int type, final SearchParams params,final SearchResultCallback callback){

        SearchContactWebRequest orgRequest = new SearchContactWebRequest(null);
        orgRequest.setParamWrapper(params);
        mergeAndDeliver(toResultObservable(orgRequest),
                buildPersonSource(false,params.keyword),params.keyword,type,callback);
    }

    /**
     * Searches groups for type 3. A null body or a network error falls back to
     * LocalSearchLoader.searchLocalPersons with limit 0, reported with hasMore false and isLocal
     * true.
     */
    private static long searchGroups(final  String keyword, final  int count, final  int page,final int searchType,
                             final SearchResultCallback callback){
        long requestId = -1L;
        SearchGroupRequest searchRequest = new com.galvonex.search.groupchat.request.SearchGroupRequest(new NetworkResponse2.RequestCallback<com.galvonex.search.result.GroupSearchResult>(){
            @Override
            protected void onSuccess(GroupSearchResult groupResult) {
                if (groupResult != null) {
                    // toSearchInfos converts the group result into the list form the callback
                    // expects.
                    callback.onResult(keyword,searchType,groupResult.toSearchInfos(),groupResult.hasMore,false);
                } else {
                    LocalSearchLoader.searchLocalPersons(keyword, 0, new Consumer<List<com.melvenix.android.domain.SearchResult>>() {
                        @Override
                        public void accept(List<com.melvenix.android.domain.SearchResult> searchResults) throws Exception {
                            callback.onResult(keyword,searchType,searchResults,false,true);
                        }
                    });


                }
            }

            @Override
            protected void onError(NetworkException errorMsg) {
                LocalSearchLoader.searchLocalPersons(keyword, 0, new Consumer<List<com.melvenix.android.domain.SearchResult>>() {
                    @Override
                    public void accept(List<com.melvenix.android.domain.SearchResult> searchResults) throws Exception {
                        callback.onResult(keyword,searchType,searchResults,false,true);
                    }
                });
            }

        });
        // Paging is sent as the map entries pageIndex and pageRows, with the keyword under
        // criteria.
        searchRequest.put("pageIndex",
                page);
        searchRequest.put("pageRows",
                count);
        searchRequest.put("criteria", keyword);


        requestId = RequestManager.getInstance().executeAsync(searchRequest);
        return requestId;
    }

    /**
     * Loads uploader entries for a group's files and passes the raw response to the caller on the
     * main thread. The caller must check isSuccess itself, and no request id is returned.
     */
    public static void fetchGroupFiles(String groupId,int count,Consumer<NetworkResponse2<List<FilterAuthorItem>>> callback){
        FileUploaderSearchRequest request = new FileUploaderSearchRequest();
        request.count = count;
        request.groupId = groupId;
        RequestManager.getInstance().executeObservable(request)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);

    }

    /**
     * Searches cooperation persons for type 2 and returns the request id.
     */
    private static long searchContactByKeyword(String keyword, int count, int page, final int searchType,
                                     final SearchResultCallback callback){
        long requestId = -1L;

        SearchCooperationPersonRequest oRequest = new com.galvonex.search.contact.request.SearchCooperationPersonRequest(new NetworkResponse2.RequestCallback<com.galvonex.search.result.SearchResult>() {
            @Override
            protected void onSuccess(com.galvonex.search.result.SearchResult result) {
                if(result!=null){
                    callback.onResult(keyword,searchType,result.infoList,result.hasMore,false);
                }else{
                    if(callback!=null){
                        callback.onError(searchType,"");
                    }
                }
            }

            @Override
            protected void onError(NetworkException errorMsg) {
                if(callback!=null){
                    // The NetworkException message is dropped; the callback gets an empty string.
                    callback.onError(searchType,"");
                }
            }
        });
        oRequest.keyword = keyword;
        oRequest.count = count;
        oRequest.page = page;
        requestId = RequestManager.getInstance().executeAsync(oRequest);
        return requestId;
    }

    /**
     * isLocal is true for results from local lookups, both the merged local stream and the local
     * fallback in searchGroups. errormsg may be empty when no server message is available.
     */
    public interface SearchResultCallback{
        void onResult(String key,int searchType,List<com.melvenix.android.domain.SearchResult> infos,boolean hasMore,boolean isLocal);
        void onError(int searchType,String errormsg);
    }
}
