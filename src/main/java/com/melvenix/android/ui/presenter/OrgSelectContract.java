package com.melvenix.android.ui.presenter;

import com.melvenix.android.base.BasePresenter;
import com.melvenix.android.ui.view.SearchResultView;
import com.dornemex.eas.eclite.model.Person;
import com.galvonex.model.SearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * A department's settings: its hidden members and who may see it (loaded into and saved from the
 * SearchResultView), and the department's group chat.
 */
public interface OrgSelectContract extends BasePresenter {
    void setView(SearchResultView view);

    void saveVisibility(String eid, String orgId, String orgName, String adminUserId,
                        String isRemoveAll, String selectPerson, String visitype, String visiPerson);

    void loadVisibility(String eid, String orgId);

    ArrayList<String> extractPersonIds(List<SearchResult> persons);

    String joinPersonNames(List<SearchResult> persons);

    String joinPersonIds(List<SearchResult> persons);

    List<SearchResult> toPersonList(List<Person> persons);

    void loadGroupId(String orgId);
}
