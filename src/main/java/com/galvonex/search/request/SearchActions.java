/*
 * Declares the calls a search screen makes: keyword, file and parameter searches, stepping and
 * resetting the page, switching the search type, and destroy to release a pending request.
 */
package com.galvonex.search.request;

import com.galvonex.search.file.FileSearchParam;
import com.galvonex.search.result.SearchParams;

public interface SearchActions {
    /**
     * 使用SearchParams进行搜索
     */
    void searchWithParams(SearchParams searchParams);

    /**
     * 根据搜索参数搜索文件
     */
    void searchFiles(FileSearchParam param,int count);

    /**
     * 更换搜索页码
     */
    void changePage(boolean isNext);

    /**
     * 重置页码
     */
    void resetPage();

    /**
     * 根据关键字搜索内容
     */
    void searchByKeyword(String keyword,int count);

    /**
     * 设置搜索的类型
     */
    void setSearchType(int searchType);

    /**
     * 销毁
     */
    void destroy();
}
