/*
 * Configures and runs a contact search page inside the shared search UI. initData builds the
 * search parameters and starts a SearchTask. A SearchClearEvent posted on EventBus resets the view
 * and keyword and reloads that task. The fragment subscribes once its activity is created and
 * unsubscribes on detach.
 */
package com.galvonex.search.contact;

import android.os.Bundle;

import com.galvonex.search.SearchParam;
import com.galvonex.search.SearchTask;
import com.galvonex.search.base.SearchBaseFragment;
import com.galvonex.search.home.event.SearchClearEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchContactFragment extends SearchBaseFragment {

    public static SearchContactFragment newInstance(int mPosition) {
        SearchContactFragment fragment = new SearchContactFragment();
        fragment.mPosition = mPosition;
        return fragment;
    }

    @Override
    protected void initData() {
        // Paging uses 10 for both page size and limit. Contacts, external persons and cooperation
        // persons are searched, but groups are not. fromType and extraData come from the base
        // class.
        searchParams =  new SearchParam();
        searchParams.setSearchType(3);
        searchParams.setPageSize(10);
        searchParams.setLimit(10);
        searchParams.setSearchContacts(true);
        searchParams.setSearchGroup(false);
        searchParams.setSearchExtPerson(true);
        searchParams.setSearchCooperation(true);
        searchParams.setFromType(fromType);
        searchParams.setExtraData(extraData);
        searchModel = new SearchTask(this, searchParams);
        searchModel.start();
    }

    @Override
    public boolean isSearchDeferred() {
        return false;
    }

    @Override
    protected void clearKeyword() {
        super.clearKeyword();
        // Turns department, job title and company display back on. The updated params reach the
        // adapter only when a presenter also exists.
        if (searchParams != null) {
            searchParams.setShowDepartment(true);
            searchParams.setShowJobTitle(true);
            searchParams.setShowCompany(true);
            if(presenter!=null){
                presenter.setSearchModel(searchParams);
                if(adapter!=null){
                    adapter.setSearchParams(searchParams);
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClearFlagEvent(SearchClearEvent event) {
        clearView();
        clearKeyword();
        // Runs after the view and keyword are cleared, so the reload uses the reset parameters. It
        // relies on searchModel having been created by initData.
        searchModel.reload();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }
}
