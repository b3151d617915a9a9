/*
 * Runs one keyword search across several result categories and sends each category's results to a
 * SearchContract view. start() expands the SearchParam switches and builds one
 * DefaultSearchActions per enabled category, each with a type code: 0 contacts, 1 groups, 2
 * messages, 3 file list, 4 portals, 5 global files, 6 docs, 8 unactivated. search() or
 * setFileModel() then resets paging and fires the enabled requests. Every request reports back
 * through the shared searchCallback, which caches, trims and forwards results. start() must run
 * first, because helpers silently skip categories whose actions were never created.
 */
package com.galvonex.search;

import com.melvenix.android.domain.SearchResult;
import com.melvenix.android.ui.view2.LoadMoreView;
import com.galvonex.search.base.SearchContract;
import com.galvonex.search.request.DefaultSearchActions;
import com.galvonex.search.request.LocalSearchLoader;
import com.galvonex.search.request.SearchActions;
import com.galvonex.search.request.SearchDispatcher;
import com.galvonex.search.result.SearchParams;
import com.galvonex.search.all.cache.SearchAllCache;
import com.galvonex.search.result2.SearchResultUtils;
import com.galvonex.search.file.FileSearchParam;
import com.galvonex.utils.Logger;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class SearchTask implements SearchContract.SearchController {
    /**
     * Each actions field stays null until start() enables its category, so every helper checks for
     * null before use.
     */
    private SearchActions contactsActions;
    private SearchActions messageActions;
    private SearchActions groupActions;
    private SearchActions fileListActions;
    private SearchActions globalFileActions;
    private SearchActions portalActions;
    private SearchActions docActions;
    private SearchActions unactivatedActions;
    private SearchContract.SearchView view;
    /**
     * Shared with each DefaultSearchActions built in start(). It is mutated by start() (category
     * switches) and applyFileModel (keyword).
     */
    private SearchParam searchParam;

    /**
     * One callback serves all categories; searchType identifies the category that produced a
     * result or an error.
     */
    private SearchDispatcher.SearchResultCallback searchCallback = new SearchDispatcher.SearchResultCallback() {
        @Override
        public void onResult(String keyword, int searchType, List<SearchResult> list, boolean hasMore, boolean isFromLocal) {
            // Only one onResult runs at a time on this lock; onError does not take it.
            synchronized (mLock) {
                List<SearchResult> results = list;

                if (results != null) {
                    Logger.debug("asos", "webSearchListener count = " + results.size() + " hasMore = " + hasMore + " isFromLocal = " + isFromLocal);
                    // Local results go straight to the view with the local flag and an end state,
                    // skipping caching and trimming.
                    if (isFromLocal) {
                        view.onSearchResult(searchType, results, keyword, true);
                        view.onDialogDismiss(LoadMoreView.LoadState.TheEnd);
                        return;
                    }
                    // The cache is handed the untrimmed list, because the trim below happens
                    // afterwards.
                    cacheResults(searchType, results, hasMore);
                    int limit = searchParam.getLimit();
                    // trim when over the limit, or when a paged mode still has more results
                    boolean isLimit = limit > 0 && results.size() > limit || (searchParam.isSearchLocalAll() || searchParam.isActiveSearch() || searchParam.isSearchGroupOnly() || searchParam.isSearchGroupPerson() || searchParam.isFromSearchAll() || searchParam.isOnlyFirstPage()) && hasMore;
                    // && binds tighter than ||. With limit 3 and 5 results, the first clause
                    // trims. With limit 0, searchLocalAll set and hasMore true, the second clause
                    // still calls limitList, passing 0.
                    if (isLimit) {
                        results = SearchResultUtils.limitList(results, limit);
                    }
                }
                // A null list reaches the view as an empty list, and the footer state still comes
                // from hasMore.
                results = results == null ? new ArrayList<>() : results;
                view.onSearchResult(searchType, results, keyword, isFromLocal);
                // hasMore false ends paging; true leaves the footer idle so the next page can
                // load.
                LoadMoreView.LoadState loadState = (!hasMore) ? LoadMoreView.LoadState.TheEnd : LoadMoreView.LoadState.Idle;
                view.onDialogDismiss(loadState);
            }
        }

        @Override
        public void onError(int searchType, String keyword) {
            // Clears the loading mark of the category that failed. Codes without a case, such as
            // 7, get only the view updates below.
            switch (searchType) {
                case 0:
                    contactsActions.changePage(false);
                    break;
                case 1:
                    groupActions.changePage(false);
                    break;
                case 2:
                    messageActions.changePage(false);
                    break;

                case 3:
                    fileListActions.changePage(false);
                    break;

                case 4:
                    portalActions.changePage(false);
                    break;

                case 5:
                    globalFileActions.changePage(false);
                    break;
                case 6:
                    docActions.changePage(false);
                    break;

                case 8:
                    unactivatedActions.changePage(false);
                    break;
            }
            // The view then gets an end state and a null result with an empty keyword for that
            // category.
            view.onDialogDismiss(LoadMoreView.LoadState.TheEnd);
            view.onSearchResult(searchType, null, "", false);
        }
    };

    /**
     * Caches only when searchParam is global, adding the page to the SearchAllCache singleton
     * under its type code.
     */
    private void cacheResults(int searchType, List<SearchResult> results, boolean hasMore) {
        if (searchParam.isGlobal()) {
            SearchAllCache.getInstance().getResultCache().addPage(searchType, results, hasMore);
        }
    }

    /**
     * Clears paging on each created actions object; null entries are skipped.
     */
    private void resetAll(SearchActions... actions) {
        for (SearchActions action : actions) {
            if (action != null) {
                action.resetPage();
            }
        }
    }

    /**
     * Searches local groups first and starts remote requests only from the result handler, so in
     * group mode the network searches wait for the local pass.
     */
    private void searchLocal() {
        Consumer<List<SearchResult>> searcher = new Consumer<List<SearchResult>>() {
            @Override
            public void accept(List<SearchResult> list) throws Exception {
                handleResults(list);
            }

            public void handleResults(List<SearchResult> list) {
                // A first item of type 7 makes the list cacheable as type 7 with no more pages.
                // When global, the shown list is trimmed to the limit.
                if (!list.isEmpty()) {
                    if (list.get(0).searchType == 7) {
                        cacheResults(7, list, false);
                    }
                    if (searchParam.isGlobal()) {
                        list = SearchResultUtils.limitList(list, searchParam.getLimit());
                    }
                }
                view.onResultsAvailable(list, searchParam.getKeyWord());
                // searchFiles fans out to every category with a fresh FileSearchParam that holds
                // only the keyword. activeSearch alone adds just the unactivated search.
                if (searchParam.isSearchFiles()) {
                    FileSearchParam fileModel = new FileSearchParam();
                    fileModel.keyWord = searchParam.getKeyWord();
                    searchContacts();
                    searchGroups();
                    searchMessages();
                    searchGlobalFileSearch(fileModel);
                    // searchDocuments writes fileModel.from on the same object that was passed to
                    // the global-file request on the line above.
                    searchDocuments(fileModel);
                    searchPortals();
                    searchUnactivated();
                    searchFileList();
                } else if (searchParam.isActiveSearch()) {
                    searchUnactivated();
                }
            }
        };
        LocalSearchLoader.searchLocalGroups(searchParam.getKeyWord(), 0, searcher);
    }

    /**
     * Marks the page as loading, then sends the keyword and pageSize. limitDepartment adds a
     * limitType extra with value department.
     */
    private void searchContacts() {
        if (contactsActions != null) {
            contactsActions.changePage(true);
            SearchParams searchParams = new SearchParams();
            searchParams.keyword = searchParam.getKeyWord();
            searchParams.pageSize = searchParam.getPageSize();
            if (searchParam.isLimitDepartment()) {
                searchParams.putExtra("limitType", "department");
            }
            contactsActions.searchWithParams(searchParams);
        }
    }

    private void searchMessages() {
        if (messageActions != null) {
            messageActions.changePage(true);
            messageActions.searchByKeyword(searchParam.getKeyWord(), searchParam.getPageSize());
        }
    }

    private void searchGroups() {
        if (groupActions != null) {
            groupActions.changePage(true);
            groupActions.searchByKeyword(searchParam.getKeyWord(), searchParam.getPageSize());
        }
    }

    private void searchPortals() {
        if (portalActions != null) {
            // portalActions was built with type 4; searchPortalsExtended sets 35 on the same
            // object, so this call sets it back to 4.
            portalActions.setSearchType(4);
            portalActions.changePage(true);
            portalActions.searchByKeyword(searchParam.getKeyWord(), searchParam.getPageSize());
        }
    }

    /**
     * Uses the same portalActions as searchPortals but sets type 35 before the request.
     */
    private void searchPortalsExtended() {
        if (portalActions != null) {
            portalActions.setSearchType(35);
            portalActions.changePage(true);
            portalActions.searchByKeyword(searchParam.getKeyWord(), searchParam.getPageSize());
        }
    }

    private void searchFileList() {
        if (fileListActions != null) {
            fileListActions.changePage(true);
            fileListActions.searchByKeyword(searchParam.getKeyWord(), searchParam.getPageSize());
        }
    }

    private void searchUnactivated() {
        if (unactivatedActions != null) {
            unactivatedActions.changePage(true);
            unactivatedActions.searchByKeyword(searchParam.getKeyWord(), searchParam.getPageSize());
        }
    }

    private void destroyAll(SearchActions... actions) {
        for (SearchActions action : actions) {
            if (action != null) {
                action.destroy();
            }
        }
    }

    /**
     * Lock for onResult. The callback only reads it when a result arrives, after construction has
     * finished.
     */
    private final Object mLock = new Object();

    /**
     * Registers this controller with the view through onResult. No actions objects exist until
     * start() runs.
     */
    public SearchTask(SearchContract.SearchView view, SearchParam searchParam) {
        this.view = view;
        this.searchParam = searchParam;
        this.view.onResult(this);
    }

    private void searchGlobalFileSearch(FileSearchParam fileModel) {
        if (globalFileActions != null) {
            globalFileActions.changePage(true);
            globalFileActions.searchFiles(fileModel, searchParam.getPageSize());
        }
    }

    /**
     * Marks each created actions object as loading without sending a request.
     */
    private void setAllLoading(SearchActions... actions) {
        for (SearchActions action : actions) {
            if (action != null) {
                action.changePage(true);
            }
        }
    }

    /**
     * Writes the origin into the caller's fileModel, FROM_GLOBAL when searchGroupPerson or global
     * and FROM_LIST otherwise, then sends it with pageSize.
     */
    private void searchDocuments(FileSearchParam fileModel) {
        if (docActions != null) {
            docActions.changePage(true);
            if (searchParam.isSearchGroupPerson() || searchParam.isGlobal()) {
                fileModel.from = "FROM_GLOBAL";
            } else {
                fileModel.from = "FROM_LIST";
            }
            docActions.searchFiles(fileModel, searchParam.getPageSize());
        }
    }

    /**
     * Unless skipGroupFiles is set, shows local unactivated-group matches in the file-list section
     * as type 3 and caches them with hasMore true. An empty list sends nothing to the view.
     */
    private void searchGroupFiles(final String keyword) {
        if (!searchParam.isSkipGroupFiles()) {
            LocalSearchLoader.searchUnactivatedGroups(keyword, new Consumer<List<SearchResult>>() {
                @Override
                public void accept(List<SearchResult> list) throws Exception {
                    handleResults(list);
                }

                public void handleResults(List<SearchResult> list) {
                    if (!list.isEmpty()) {
                        cacheResults(3, list, true);
                        view.onSearchResult(3, list, keyword, false);
                    }
                }
            });
        }
    }

    @Override
    public void setSearchModel(SearchParam searchParam) {
        this.searchParam = searchParam;
    }

    @Override
    public void setFileModel(FileSearchParam fileModel) {
        view.resetSearch();
        reload();
        applyFileModel(fileModel);
    }

    public void markAllLoading() {
        setAllLoading(
                contactsActions,
                groupActions,
                messageActions,
                portalActions,
                fileListActions,
                globalFileActions,
                docActions,
                unactivatedActions
        );
    }

    @Override
    public void applyFileModel(FileSearchParam fileModel) {
        this.searchParam.setKeyWord(fileModel.keyWord);
        // Group mode runs only the local pass here; searchLocal's handler then starts the remote
        // categories.
        if (searchParam.isGroupSearchMode()) {
            searchLocal();
        } else {
            if (searchParam.isSearchContacts()) {
                searchContacts();
            }
            if (searchParam.isSearchGroups()) {
                searchGroups();
            }
            if (searchParam.isSearchMessages()) {
                searchMessages();
            }
            if (searchParam.isSearchGlobalFiles()) {
                searchGlobalFileSearch(fileModel);
            }
            if (searchParam.isSearchDocs()) {
                searchDocuments(fileModel);
            }
            if (searchParam.isSearchPortals()) {
                // fileModel.searchAll chooses the type-35 portal request over the type-4 one.
                if (fileModel.searchAll) {
                    searchPortalsExtended();
                } else {
                    searchPortals();
                }
            }
            if (searchParam.isSearchUnactivated()) {
                searchUnactivated();
            }
            if (searchParam.isSearchFileList()) {
                searchFileList();
            }
        }
    }

    @Override
    public void setSearching(boolean isSearching) {
        destroyAll(
                contactsActions,
                groupActions,
                messageActions,
                portalActions,
                fileListActions,
                globalFileActions,
                docActions,
                unactivatedActions
        );
    }

    /**
     * Resets paging on all created actions so a new keyword starts from the first page.
     */
    public void reload() {
        resetAll(
                contactsActions,
                groupActions,
                messageActions,
                portalActions,
                fileListActions,
                globalFileActions,
                docActions,
                unactivatedActions
        );
    }

    @Override
    public void start() {
        if (searchParam != null) {
            // searchFiles turns on every category plus group mode, so a search begins with the
            // local pass and then fans out.
            if (searchParam.isSearchFiles()) {
                searchParam.setSearchContacts(true);
                searchParam.setSearchGroups(true);
                searchParam.setSearchMessages(true);
                searchParam.setSearchFileList(true);
                searchParam.setSearchPortals(true);
                searchParam.setSearchGlobalFiles(true);
                searchParam.setSearchDocs(true);
                searchParam.setGroupSearchMode(true);
                searchParam.setSearchUnactivated(true);
            }
            if(searchParam.isActiveSearch()){
                searchParam.setGroupSearchMode(true);
                searchParam.setSearchUnactivated(true);
            }

            if (searchParam.isSearchLocalAll()) {
                searchParam.setSearchContacts(true);
                searchParam.setSearchMessages(true);
                searchParam.setSearchGroups(true);
            }

            if (searchParam.isSearchGroupOnly()) {
                searchParam.setSearchFileList(true);
                searchParam.setSearchPortals(true);
            }

            if (searchParam.isSearchGroupPerson()) {
                searchParam.setSearchGlobalFiles(true);
                searchParam.setSearchDocs(true);
            }

            // fileOnly (the cloud-file search) searches the cloud files alone.
            if (searchParam.isFileOnly()) {
                searchParam.setSearchDocs(true);
            }

            if (searchParam.isSearchContacts()) {
                // Each actions object gets the same searchParam and callback plus its type code,
                // which onError maps back to this field.
                contactsActions = new DefaultSearchActions(searchParam, 0, searchCallback);
            }

            if (searchParam.isSearchGroups()) {
                groupActions = new DefaultSearchActions(searchParam, 1, searchCallback);
            }

            if (searchParam.isSearchMessages()) {
                messageActions = new DefaultSearchActions(searchParam, 2, searchCallback);
            }

            if (searchParam.isSearchGlobalFiles()) {
                globalFileActions = new DefaultSearchActions(searchParam, 5, searchCallback);
            }

            if (searchParam.isSearchDocs()) {
                docActions = new DefaultSearchActions(searchParam, 6, searchCallback);
            }

            if (searchParam.isSearchPortals()) {
                portalActions = new DefaultSearchActions(searchParam, 4, searchCallback);
            }

            if (searchParam.isSearchUnactivated()) {
                unactivatedActions = new DefaultSearchActions(searchParam, 8, searchCallback);
            }
            if (searchParam.isSearchFileList()) {
                fileListActions = new DefaultSearchActions(searchParam, 3, searchCallback);
            }
        }
    }

    @Override
    public void search(String keyword) {
        // Clears the view, resets paging, then sends the enabled requests for the new keyword.
        view.resetSearch();
        reload();
        applyFileModel(new FileSearchParam(keyword));
        // The group-file pass runs after the remote requests are sent, and its results arrive
        // separately as type 3.
        if (searchParam.isSearchFileList()) {
            searchGroupFiles(keyword);
        }
    }
}
