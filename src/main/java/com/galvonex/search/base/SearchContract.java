/*
 * Declares the two sides of a search tab: SearchController, which takes search and file-filter
 * params and runs searches, and SearchView, which the controller calls back with results, resets
 * and load-state changes. SearchBaseFragment receives its controller through Callback.onResult and
 * calls setSearchModel, applyFileModel, setSearching and search.
 */
package com.galvonex.search.base;

import com.melvenix.android.base.BasePresenter;
import com.melvenix.android.base.Callback;
import com.melvenix.android.domain.SearchResult;
import com.melvenix.android.ui.view2.LoadMoreView;
import com.galvonex.search.SearchParam;
import com.galvonex.search.file.FileSearchParam;

import java.util.List;

public interface SearchContract {

    interface SearchController extends BasePresenter {

        /**
         * 设置搜索参数
         *
         * @param model
         */
        void setSearchModel(SearchParam model);
        /**
         * 设置文件搜索参数
         *
         * @param model
         */
        void setFileModel(FileSearchParam model);

        /**
         * 更新文件型过滤条件
         * @param model
         */
        void applyFileModel(FileSearchParam model);

        /**
         * 设置搜索状态
         *
         * @param isSearching
         */
        void setSearching(boolean isSearching);

        /**
         * Called by the fragment's searchKeyword with the keyword.
         */
        void search(String newText);
    }

    interface SearchView extends Callback<SearchController> {


        /**
         * One callback per search type; the fragment counts them against maxRefreshCount to find
         * the round's last one.
         */
        void onSearchResult(int searchType, List<SearchResult> result, String keyword, boolean unlimit);

        /**
         * The fragment empties SearchAllCache, its counters and its list here.
         */
        void resetSearch();

        /**
         * The fragment appends these items, shows the list and scrolls to the top.
         */
        void onResultsAvailable(List<SearchResult> list, String keyword);

        void onDialogDismiss(LoadMoreView.LoadState dismiss);
    }

}
