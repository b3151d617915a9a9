/*
 * Declares the operations a search presenter offers on top of BasePresenter: attaching a
 * SearchResultView, sending a search with network, keyword, org, caller, email and paging
 * arguments, selecting an item, filtering by keyword, and turning lists of SearchResult or Person
 * into id lists, name or display text, and SearchResult lists.
 */
package com.melvenix.android.ui.presenter;

import com.melvenix.android.base.BasePresenter;
import com.melvenix.android.ui.view.SearchResultView;
import com.dornemex.eas.eclite.model.Person;
import com.galvonex.model.SearchResult;

import java.util.ArrayList;
import java.util.List;

public interface SearchPresenter extends BasePresenter {

    void setView(SearchResultView view);

    void sendSearch(String networkId, String unKeyword, String searchKeyword, String extra, String orgId, String caller, String isEmailSearch, String pageInfo);

    void selectItem(String stringId, String numberId);

    ArrayList<String> toIdList(List<SearchResult> selectList);

    String toNameText(List<SearchResult> selectList);

    String toDisplayText(List<SearchResult> selectList);

    List<SearchResult> toSearchResults(List<Person> data);

    void filterByKeyword(String keyword);
}
