/*
 * Lists app cases in a ListView with a divider header and a load-more footer, and opens a case's
 * detail page in a web view when it is tapped. onCreateView builds the views, onActivityCreated
 * starts the first load, and a later reattach reloads once the views exist. Each load cancels the
 * previous request by id and refills the adapter's list from the result. It then sets the footer
 * to its end state and turns the empty view on or off.
 */
package com.melvenix.android.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.hqy.yzj.R;
import com.melvenix.android.domain.AppCase;
import com.melvenix.android.network.RequestManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.KDBaseFragment;
import com.melvenix.android.ui.adapter.AppCategoryAdapter;
import com.melvenix.android.ui.view2.LoadMoreView;
import com.melvenix.android.util.ActivityUtils;
import com.galvonex.account.register.AccountChecks;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用案例和服务
 */
@Deprecated
public class AppCaseFragment extends KDBaseFragment {

    private AppCategoryAdapter caseAdapter;
    private ListView caseListView;
    private LoadMoreView footerView;
    /**
     * Id of the latest request, -1 until the first load; used to cancel before reloading and on
     * detach.
     */
    private int requestId = -1;
    private View noDataView;

    /**
     * The same list instance is handed to the adapter in initViews; loads refill it in place
     * before notifying the adapter.
     */
    private List<AppCase> appCases;

    private void initViews(View view) {
        noDataView = view.findViewById(R.id.app_case_nodata);
        caseListView = (ListView) view.findViewById(R.id.app_case_listview);
        View headerView = LayoutInflater.from(mActivity).inflate(R.layout.fag_common_app_header_diver, null);
        // Added as non-selectable, so it is not a clickable item, but it still shifts item
        // positions.
        caseListView.addHeaderView(headerView, null, false);

        footerView = new LoadMoreView(mActivity);
        caseListView.addFooterView(footerView.getView());

        appCases = new ArrayList<>();
        caseAdapter = new AppCategoryAdapter(mActivity, appCases);
        caseListView.setAdapter(caseAdapter);
    }

    private void setItemClickListener() {
        caseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ListView positions count header views first; with the one header added here,
                // position 1 maps to adapter item 0. The null check skips positions for which the
                // adapter returns no case.
                AppCase appCase = (AppCase) caseAdapter.getItem(position - caseListView.getHeaderViewsCount());
                if (appCase != null) {
                    ActivityUtils.openNewsWebView(mActivity, appCase.detailView, appCase.title);
                }
            }
        });
    }

    private void loadCases() {
        // Cancels the request from the previous load, if any, before a new one is issued and its
        // id stored.
        RequestManager.getInstance().getExecutor().cancelTask(requestId, true);
        noDataView.setVisibility(View.GONE);
        footerView.setState(LoadMoreView.LoadState.Loading);
        requestId = RequestManager.request(null, new RequestManager.RequestCallback() {
            // Assigned by run and read by onRequestSuccess; if it is still null on success, the
            // current items are left untouched.
            List<AppCase> apps = null;

            public void onRequestFailed(String data, AbsException e) {
                footerView.setState(LoadMoreView.LoadState.TheEnd);
                // On failure the existing items stay, and the empty view appears only if the
                // adapter already had nothing.
                noDataView.setVisibility(caseAdapter.getCount() <= 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void fail(Object resolveData, AbsException e) {
                onRequestFailed((String) resolveData, e);
            }

            public void onRequestSuccess(String data) {
                if (apps != null) {
                    appCases.clear();
                    appCases.addAll(apps);
                    caseAdapter.notifyDataSetChanged();
                }
                footerView.setState(LoadMoreView.LoadState.TheEnd);
                noDataView.setVisibility(caseAdapter.getCount() <= 0 ? View.VISIBLE : View.GONE);
            }

            public void loadApps(String data) throws AbsException {
                // The data argument is not used; the list comes from AccountChecks.getAccountList.
                apps = AccountChecks.getAccountList();
            }

            @Override
            public void run(Object objectData) throws AbsException {
                loadApps((String) objectData);
            }

            @Override
            public void success(Object resolveData) {
                onRequestSuccess((String) resolveData);
            }
        });
    }

    @Override
    public void onActivityAttached(Activity activity) {
        super.onActivityAttached(activity);
        // Both views exist only after onCreateView, so this reloads only when the fragment
        // reattaches with views already built; the first load comes from onActivityCreated.
        if (noDataView != null && footerView != null) {
            loadCases();
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadCases();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fag_app_case, container, false);
        initViews(view);
        setItemClickListener();
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cancels the pending request by its stored id when the fragment detaches.
        RequestManager.getInstance().getExecutor().cancelTask(requestId, true);
    }
}
