/*
 * Shows who an app is currently dredged for and offers a button that opens DredgeAppActivity to
 * change it. The permission info comes from the intent or, when absent, from
 * OpenAppPresenter.getOpenAppAuth via onOpenAppAuthLoaded. setupViews branches on the openType
 * string "0" to "4". Departments load asynchronously into onOrgDetailLoaded, members come from the
 * local PersonDataHelper, and roles come from a GroupRoleTagRequest filtered to the app's role
 * ids. The presenter and an Otto bus listener are registered in onCreate and unregistered in
 * onDestroy. An AppIdHolder event triggers a refetch so the screen follows changes made in
 * DredgeAppActivity.
 */
package com.melvenix.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.dao.PersonDataHelper;
import com.melvenix.android.model.AppIdHolder;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.OrgSelectAdapter;
import com.melvenix.android.ui.appcenter.OpenAppPresenter;
import com.melvenix.android.ui.model.ChangeAppPermissionWrapper;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.LoadingDialogHelper;
import com.dornemex.eas.eclite.message.openserver.AppAuthInfoResponse;
import com.dornemex.eas.eclite.message.openserver.OrgDetailResponse;
import com.dornemex.eas.eclite.model.PortalModel;
import com.dornemex.eas.eclite.model.Person;
import com.galvonex.domain.AppRole;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.request.GroupRoleTagRequest;
import com.galvonex.ui.model.CheckableItem;

import java.util.ArrayList;
import java.util.List;

public class DredgeAppChangeActivity extends SwipeBackActivity implements View.OnClickListener, OpenAppPresenter.OpenAppView {
    private TextView dredgePermissionText;
    private TextView infoText;
    private RecyclerView mRecyclerView;
    private OrgSelectAdapter adapter;
    private PortalModel mPortalModel;
    private AppAuthInfoResponse.AuthInfo permissionDetail;
    private OpenAppPresenter presenter;
    /**
     * A separate listener object carries the Subscribe method for the bus; it is registered in
     * onCreate and unregistered in onDestroy.
     */
    private DredgeAppChangeListener eventListener = new DredgeAppChangeListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_change_app_permission_layout);
        readIntent(getIntent());

        presenter = new OpenAppPresenter();
        initTitleBar(this);
        bindViews();
        setupViews();
        setClickListeners();

        presenter.register(this);
        // The auth info is fetched only when the intent did not carry it; setupViews has already
        // run with null, so only the default texts show until onOpenAppAuthLoaded re-runs it.
        if (permissionDetail == null) {
            presenter.getOpenAppAuth(mPortalModel.getAppId());
            LoadingDialogHelper.getInstance().showDialog(this, getString(R.string.ext_89));
        }

        BusProvider.getBus().register(eventListener);
    }

    public class DredgeAppChangeListener {
        @com.squareup.otto.Subscribe
        public void onDredgeAppChange(AppIdHolder appIdHolder) {
            // DredgeAppActivity.onCancel posts this event after a change, so the scope shown here
            // is reloaded for that app id.
            presenter.getOpenAppAuth(appIdHolder.getAppId());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering from both the presenter and the bus stops callbacks and events from
        // reaching a destroyed activity.
        presenter.unregister(this);
        BusProvider.getBus().unregister(eventListener);
    }

    private void readIntent(Intent intent) {
        mPortalModel = (PortalModel) intent.getSerializableExtra("extra_app_portal");
        permissionDetail = (AppAuthInfoResponse.AuthInfo) intent.getSerializableExtra("extra_app_permission_detail");
    }

    @Override
    public void onAuthFailed() {
        // On failure only the loading dialog is closed; the views keep whatever setupViews last
        // showed.
        LoadingDialogHelper.getInstance().dismissDialog();
    }

    @Override
    public void onOpenAppSuccess() {

    }

    @Override
    public void onOpenAppFail() {

    }

    @Override
    public void onAddAppSuccess() {

    }

    @Override
    public void onAddAppFail() {

    }

    @Override
    public void onOpenAppAuthLoaded(AppAuthInfoResponse.AuthInfo permissionDetail) {
        // Replaces the stored info and re-runs setupViews, which builds a fresh layout manager and
        // adapter before filling them for the new openType.
        this.permissionDetail = permissionDetail;
        setupViews();
        LoadingDialogHelper.getInstance().dismissDialog();
    }

    @Override
    public void onSetAuthSuccess(String result) {

    }

    @Override
    public void onSetAuthFail(int type) {

    }

    @Override
    public void onOrgDetailLoaded(List<OrgDetailResponse.OrgDetail> orgDetailList) {
        // Receives the department details requested for openType "2" and closes the dialog opened
        // there.
        mRecyclerView.setVisibility(View.VISIBLE);
        LoadingDialogHelper.getInstance().dismissDialog();

        List<ChangeAppPermissionWrapper> data = new ArrayList<>();
        for (int i = 0; i < orgDetailList.size(); i++) {
            ChangeAppPermissionWrapper wrapper = new ChangeAppPermissionWrapper();
            wrapper.setViewType(ChangeAppPermissionWrapper.ViewType.DEPARTMENT);
            wrapper.setOrgDetail(orgDetailList.get(i));
            data.add(wrapper);
        }
        adapter.setItems(data);
        adapter.notifyDataSetChanged();
    }

    private void bindViews() {
        infoText = (TextView) findViewById(R.id.tv_info);
        mRecyclerView = (RecyclerView) findViewById(R.id.rv_list);
        dredgePermissionText = (TextView) findViewById(R.id.tv_dredge_permission);
        // The title bar is usable here because initTitleBar runs before bindViews in onCreate.
        titleBar.setTopTitle(R.string.act_change_app_permission_layout_tv_dredge_permission_text);
    }

    private void setupViews() {
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        ((LinearLayoutManager) mLayoutManager).setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
        adapter = new OrgSelectAdapter(this);
        mRecyclerView.setAdapter(adapter);

        dredgePermissionText.setText(R.string.change_app_dredge_scope);
        if (permissionDetail != null) {
            // openType is compared as a string. A value other than "0" to "4" leaves infoText and
            // the list as they were set above.
            if (permissionDetail.getOpenType().equals("0")) {
                infoText.setText(getResources().getString(R.string.dredge_app_for_admin));
                mRecyclerView.setVisibility(View.GONE);
            } else if (permissionDetail.getOpenType().equals("1")) {
                infoText.setText(getResources().getString(R.string.dredge_app_for_all_members));
                mRecyclerView.setVisibility(View.GONE);
            } else if (permissionDetail.getOpenType().equals("2")) {
                mRecyclerView.setVisibility(View.VISIBLE);
                infoText.setText(getResources().getString(R.string.dredge_app_for_department));
                // This dialog is closed in onOrgDetailLoaded once the department details arrive.
                LoadingDialogHelper.getInstance().showDialog(this, getString(R.string.ext_89));
                presenter.fetchOrgDetail(this, permissionDetail.getOrgIds());
            } else if (permissionDetail.getOpenType().equals("3")) {
                mRecyclerView.setVisibility(View.VISIBLE);
                infoText.setText(getResources().getString(R.string.dredge_app_for_members));

                List<ChangeAppPermissionWrapper> data = new ArrayList<>();
                // Member rows are built from people looked up in the local PersonDataHelper by the
                // app's person ids, with no network request.
                List<Person> list = PersonDataHelper.getInstance().queryByIds(permissionDetail.getPersonIds());
                for (int i = 0; i < list.size(); i++) {
                    ChangeAppPermissionWrapper wrapper = new ChangeAppPermissionWrapper();
                    wrapper.setViewType(ChangeAppPermissionWrapper.ViewType.MEMBER);
                    wrapper.setPersonDetail(list.get(i));
                    data.add(wrapper);
                }
                adapter.setItems(data);
                adapter.notifyDataSetChanged();
            } else if (permissionDetail.getOpenType().equals("4")) {
                mRecyclerView.setVisibility(View.VISIBLE);
                infoText.setText(getResources().getString(R.string.dredge_app_for_roles));

                // Role names and counts are fetched asynchronously; the callback fills the adapter
                // created by this setupViews call.
                GroupRoleTagRequest bu = new GroupRoleTagRequest(new NetworkResponse2.RequestCallback<List<AppRole>>() {

                    @Override
                    protected void onSuccess(List<AppRole> list) {
                        if (list != null) {
                            List<CheckableItem> rolesList = new ArrayList<>();
                            for (int i = 0; i < list.size(); i++) {
                                CheckableItem item = new CheckableItem<>();
                                // label holds the role id, which is the key matched against
                                // permissionDetail role ids below.
                                item.label = list.get(i).getId();
                                item.name = list.get(i).getRolename();
                                item.count = list.get(i).getPersonCount();
                                item.checked = false;
                                rolesList.add(item);
                            }

                            // keep only the roles the app is currently opened for
                            List<ChangeAppPermissionWrapper> wrappers = new ArrayList<>();
                            // Rows follow the order of the app's role ids, and empty ids are
                            // skipped. For example, ids [r1, r3] against roles r1, r2, r3 give
                            // rows r1 then r3; a repeated id yields a repeated row.
                            for (int i = 0; i < permissionDetail.getRoleIds().size(); i++) {
                                for (int j = 0; j < rolesList.size(); j++) {
                                    if (!TextUtils.isEmpty(permissionDetail.getRoleIds().get(i)) && permissionDetail.getRoleIds().get(i).equals(rolesList.get(j).label)) {
                                        ChangeAppPermissionWrapper wrapper = new ChangeAppPermissionWrapper();
                                        wrapper.setViewType(ChangeAppPermissionWrapper.ViewType.ROLE);
                                        wrapper.setRoleData(rolesList.get(j));
                                        wrappers.add(wrapper);
                                    }
                                }
                            }
                            adapter.setItems(wrappers);
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    protected void onError(NetworkException error) {
                    }
                });
                RequestManager.getInstance().executeAsync(bu);
            }
        }
    }

    private void setClickListeners() {
        dredgePermissionText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_dredge_permission:
                Intent intent = new Intent();
                intent.setClass(this, DredgeAppActivity.class);
                intent.putExtra("extra_app_portal", mPortalModel);
                // Passing the current permission info lets DredgeAppActivity whitelist the
                // departments, members and roles already chosen.
                intent.putExtra("extra_app_permission_detail", permissionDetail);
                startActivity(intent);
                break;
        }
    }
}
