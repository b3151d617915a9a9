/*
 * Lets the user link the current team to other teams they belong to. loadTeamList reads joined
 * teams from MyCompanyDao and the ids of already-linked networks from the server. refreshBindState
 * merges the two into a list with linked teams first, then unlinked ones, dropping the current
 * network. Tapping an item sends a relation create or delete request. On success it updates
 * boundNetworkIds and the item's hasBind and re-sorts; on failure it shows the server error.
 * teamList, boundNetworkIds and adapter are shared by these steps, so initView must run before
 * initData.
 */
package com.melvenix.android.ui.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.hqy.yzj.R;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.dao.MyCompanyDao;
import com.melvenix.android.domain.CompanyNetwork;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.pulltorefresh.PullToRefreshLayout;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.CompanyAdapter;
import com.melvenix.android.util.LoadingDialog;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.eas.eclite.message.openserver.NetworkRelationCreateReq;
import com.dornemex.eas.eclite.message.openserver.NetworkRelationCreateResp;
import com.dornemex.eas.eclite.message.openserver.NetworkRelationDeleteReq;
import com.dornemex.eas.eclite.message.openserver.NetworkRelationDeleteResp;
import com.dornemex.eas.eclite.message.openserver.RelationListReq;
import com.dornemex.eas.eclite.message.openserver.StringListResp;
import com.dornemex.eas.eclite.support.dialog.DialogUtils;
import com.dornemex.eas.eclite.support.net.NetworkSender;

import java.util.ArrayList;
import java.util.List;

public class TeamAssociatedActivity extends SwipeBackActivity {
    private MyCompanyDao teamDao = null;
    private ListView mListView;
    /**
     * Replaced, not only mutated, by fetchTeams and refreshBindState. Each replacement must be
     * passed to the adapter again through setCompanies.
     */
    private List<CompanyNetwork> teamList = new ArrayList<CompanyNetwork>();
    /**
     * Ids of networks the server reports as linked. After loading it is the response's items list
     * itself, and bind results then add to or remove from it.
     */
    private List<String> boundNetworkIds = new ArrayList<String>();
    private LoadingDialog loadingDialog;
    private CompanyAdapter adapter;
    private PullToRefreshLayout refreshLayout;

    private int requestId = -1;

    /**
     * Uses refreshLayout and adapter through loadTeamList and refreshBindState, so it must follow
     * initView.
     */
    private void initData() {
        teamDao = new MyCompanyDao(this);
        loadTeamList();
    }

    private void loadTeamList() {
        // The spinner is turned off in both the success and failure paths.
        refreshLayout.setRefreshing(true);
        requestId = TaskManager.request(null, new TaskManager.TaskCallback<String>() {
            // The same response object is filled by NetworkSender in fetchTeams and read in
            // onTeamsLoaded.
            StringListResp listResp = new StringListResp();


            public void onTeamsLoaded(String result) {
                refreshLayout.setRefreshing(false);
                refreshLayout.setRefreshComplete();
                // When the server call is not OK the list is left unchanged, and pull-to-refresh
                // stays enabled.
                if (listResp == null || !listResp.isOk()) {
                    return;
                }
                // After a successful load, pull-to-refresh is disabled.
                refreshLayout.setEnabled(false);
                boundNetworkIds.clear();
                boundNetworkIds = listResp.items;
                refreshBindState(boundNetworkIds);
            }

            public void fetchTeams(String param) throws AbsException {
                // Local joined teams and the server's linked ids are fetched together in one task,
                // so refreshBindState sees both.
                teamList = teamDao.listJoined();
                NetworkSender.send(new RelationListReq(), listResp);

            }

            @Override
            public void run(String data) throws AbsException {
                fetchTeams(data);
            }

            @Override
            public void success(String result) {
                onTeamsLoaded(result);

            }

            public void onFailure(String data, AbsException exception) {
                refreshLayout.setRefreshing(false);
                refreshLayout.setRefreshComplete();
            }

            @Override
            public void fail(String data, AbsException exception) {
                onFailure(data, exception);
            }
        });
    }

    private void showLoading() {
        // At most one dialog is created; a second call while one is showing does nothing.
        if (loadingDialog == null) {
            loadingDialog = DialogUtils.createWaitDialog(TeamAssociatedActivity.this, getString(R.string.dealing_im));
            loadingDialog.show();
        }
    }

    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * isBind is the item's current state: true sends a delete request to unlink, false sends a
     * create request to link. index is the item's position in teamList at tap time.
     */
    private void bindOrUnbindTeam(final String id, final boolean isBind, final int index) {
        showLoading();
        TaskManager.request(null, new TaskManager.TaskCallback<String>() {


            NetworkRelationCreateResp createResp = new NetworkRelationCreateResp();
            NetworkRelationDeleteResp deleteResp = new NetworkRelationDeleteResp();

            public void onBindDone(String result) {
                hideLoading();
                // Only the response matching the request that was sent is read; the other one
                // stays untouched.
                if (isBind) {
                    if (deleteResp != null) {
                        if (deleteResp.isOk()) {
                            boundNetworkIds.remove(id);
                            // The index is used before refreshBindState re-sorts teamList, so it
                            // still points at the tapped item.
                            teamList.get(index).hasBind = false;
                            refreshBindState(boundNetworkIds);
                        } else {
                            DialogUtils.showNoticeDialog(TeamAssociatedActivity.this, getString(R.string.tip), deleteResp.getError() + "", getString(R.string.sure), null);
                        }
                    }
                } else {
                    if (createResp != null) {
                        if (createResp.isOk()) {
                            boundNetworkIds.add(id);
                            teamList.get(index).hasBind = true;
                            refreshBindState(boundNetworkIds);
                        } else {
                            // A failed link shows the server error and records a tracking event.
                            // The list is left unchanged, but notifyDataSetChanged still runs.
                            DialogUtils.showNoticeDialog(TeamAssociatedActivity.this, getString(R.string.tip), createResp.getError() + "", getString(R.string.sure), null);
                            TrackUtils.reportSimple("team_relation_excess");
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }

            public void doBindRequest(String param) throws AbsException {
                if (isBind) {
                    NetworkRelationDeleteReq deleteRequest = new NetworkRelationDeleteReq();
                    deleteRequest.networkId = id;
                    NetworkSender.send(deleteRequest, deleteResp);
                } else {
                    NetworkRelationCreateReq createRequest = new NetworkRelationCreateReq();
                    createRequest.networkId = id;
                    NetworkSender.send(createRequest, createResp);
                }

            }

            @Override
            public void run(String data) throws AbsException {
                doBindRequest(data);
            }

            @Override
            public void success(String result) {
                onBindDone(result);
            }

            public void onFailure(String data, AbsException exception) {
                hideLoading();
            }

            @Override
            public void fail(String data, AbsException exception) {
                onFailure(data, exception);
            }
        });
    }

    /**
     * Rebuilds teamList as linked teams followed by unlinked ones, always leaving out UserPrefs'
     * current network. Example: teams A (current), B and C with linked ids [C] give [C (hasBind
     * true), B (hasBind false)].
     */
    private void refreshBindState(List<String> boundNetworkIds) {
        if (boundNetworkIds.size() > 0) {
            final List<CompanyNetwork> bindList = new ArrayList<CompanyNetwork>();
            final List<CompanyNetwork> unBindList = new ArrayList<CompanyNetwork>();
            for (int i = 0; i < teamList.size(); i++) {
                if (!teamList.get(i).networkId.equals(UserPrefs.getNetworkId())) {
                    // A team is marked unlinked only when the inner loop reaches the last id
                    // without a match; a match sets hasBind and breaks out first.
                    for (int j = 0; j < boundNetworkIds.size(); j++) {
                        if (teamList.get(i).networkId.equals(boundNetworkIds.get(j))) {
                            teamList.get(i).hasBind = true;
                            bindList.add(teamList.get(i));
                            break;
                        }
                        if (j == boundNetworkIds.size() - 1) {
                            teamList.get(i).hasBind = false;
                            unBindList.add(teamList.get(i));
                        }
                    }
                }
            }
            // The old list is emptied before teamList points at the new one, so the adapter
            // receives the new list through setCompanies below.
            teamList.clear();
            bindList.addAll(unBindList);
            teamList = bindList;
        } else {
            // With no linked ids, every team other than the current one is marked unlinked, in DAO
            // order.
            final List<CompanyNetwork> unBindList = new ArrayList<CompanyNetwork>();
            for (int i = 0; i < teamList.size(); i++) {
                if (!teamList.get(i).networkId.equals(UserPrefs.getNetworkId())) {
                    teamList.get(i).hasBind = false;
                    unBindList.add(teamList.get(i));
                }
            }
            teamList.clear();
            teamList = unBindList;
        }
        adapter.setCompanies(teamList);
        adapter.notifyDataSetChanged();
    }


    private void initView() {
        refreshLayout = (PullToRefreshLayout) findViewById(R.id.ptr_layout);
        mListView = (ListView) findViewById(R.id.my_company_listview);
        View header = LayoutInflater.from(this).inflate(R.layout.team_associated_tips, mListView, false);
        // The header sits above the team rows in the ListView.
        mListView.addHeaderView(header);
        // The adapter starts with the initially empty teamList; the real data reaches it later
        // through setCompanies.
        adapter = new CompanyAdapter(teamList, this, itemClickListener);
        mListView.setAdapter(adapter);
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        titleBar.setTopTitle(R.string.associated_team);
        titleBar.getTopRightBtn().setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_associated_team);
        initTitleBar(this);
        initView();
        initData();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses any dialog still showing when the screen is destroyed.
        hideLoading();
    }


    private View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The clicked view's tag is read as a position in teamList, matching the index
            // bindOrUnbindTeam uses.
            int index = (int) v.getTag();
            if (teamList.get(index).hasBind) {
                // The tracking label depends on whether the tapped team is currently linked.
                TrackUtils.reportWithLabel("team_relation_relate", "解除关联");
            } else {
                TrackUtils.reportWithLabel("team_relation_relate", "关联团队");
            }
            bindOrUnbindTeam(teamList.get(index).networkId, teamList.get(index).hasBind, index);
        }
    };
}
