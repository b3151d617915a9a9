/*
 * Lets the user pick roles for an app being opened. onCreate reads a whitelist of ids from the
 * launching intent, builds the views, then fires an async role request. The request's callback
 * turns each returned role into a checkable list row, pre-checked when its id is in the whitelist.
 * The confirm button collects the checked rows, hands them back through RouteBuilder under the
 * intent's callback id, and finishes. The whitelist must be read before initData runs, because the
 * request callback consults it when building rows.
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
import com.melvenix.android.ui.SwipeBackActivity;
import com.galvonex.domain.AppRole;
import com.galvonex.framework.router.RouteBuilder;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.request.GroupRoleTagRequest;
import com.galvonex.ui.adapter.ModuleListAdapter;
import com.galvonex.ui.adapter.appcenter.OnItemClickListener;
import com.galvonex.ui.adapter.appcenter.ViewHolderFactory;
import com.galvonex.ui.model.CheckableItem;
import com.galvonex.ui.adapter.model.ModuleItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择开通应用中的角色
 */
public class DredgeAppSelectRoleActivity extends SwipeBackActivity {
    /**
     * Shown instead of the list when the role request fails or returns null.
     */
    private View emptyView;
    private View roleListView;
    private RecyclerView roleRecyclerView;
    /**
     * The adapter and item list are created with the activity. The request callback refills
     * roleItems in place, and the confirm handler reads checked state from those same objects.
     */
    private ModuleListAdapter roleAdapter = new ModuleListAdapter();
    private List<ModuleItem> roleItems = new ArrayList<>();
    private TextView confirmButton;

    private void initViews() {
        // This title is overwritten by the one set in initData, which runs right after.
        titleBar.setTopTitle(R.string.ext_90);
        emptyView = findViewById(R.id.ll_empty_box);
        roleListView = findViewById(R.id.ll_role_list);
        roleRecyclerView = (RecyclerView) findViewById(R.id.rv_role_list);
        confirmButton = (TextView) findViewById(R.id.confirm_btn);
    }

    /**
     * Role ids to pre-check. It is filled once in readWhitelist from the intent and may stay
     * empty.
     */
    private List<String> whitelistAppIds = new ArrayList<>();

    private void initData() {
        roleRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        roleRecyclerView.setAdapter(roleAdapter);
        // The list starts visible; the request callback switches to the empty view on error or on
        // null data.
        emptyView.setVisibility(View.GONE);
        roleListView.setVisibility(View.VISIBLE);
        confirmButton.setText(R.string.app_operation_4);
        titleBar.setTopTitle(R.string.dredge_app_select_role);
        // One listener instance is shared by every row built in the callback below.
        final OnItemClickListener itemClickListener = new OnItemClickListener<CheckableItem>() {
            @Override
            public void onClick(CheckableItem item, int viewType) {

            }
        };
        GroupRoleTagRequest groupRoleTagRequest =
                new GroupRoleTagRequest(new NetworkResponse2.RequestCallback<List<AppRole>>() {
            @Override
            protected void onError(NetworkException networkException) {
                emptyView.setVisibility(View.VISIBLE);
                roleListView.setVisibility(View.GONE);
            }

            @Override
            protected void onSuccess(List<AppRole> appRoles) {
                // A null list shows the empty view, while an empty but non-null list shows the
                // list view with no rows.
                if (appRoles == null) {
                    emptyView.setVisibility(View.VISIBLE);
                    roleListView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    roleListView.setVisibility(View.VISIBLE);
                    // Cleared first so that a repeated callback does not append duplicate rows.
                    roleItems.clear();
                    for (int i = 0; i < appRoles.size(); i++) {
                        ModuleItem listItem = new ModuleItem();
                        listItem.viewType = ViewHolderFactory.ViewTypes.ROLE_SELECT;
                        CheckableItem checkableItem = new CheckableItem();
                        checkableItem.label = appRoles.get(i).getId();
                        checkableItem.name = appRoles.get(i).getRolename();
                        checkableItem.count = appRoles.get(i).getPersonCount();
                        checkableItem.checked = false;
                        // Linear scan of the whitelist that skips empty ids; the first match
                        // checks the row. For example, with whitelist ["", "r2"] and role id "r2",
                        // the first entry is skipped and the second sets checked.
                        for (int j = 0; j < whitelistAppIds.size(); j++) {
                            if (!TextUtils.isEmpty(whitelistAppIds.get(j))) {
                                if (whitelistAppIds.get(j).equals(checkableItem.label)) {
                                    checkableItem.checked = true;
                                    break;
                                }
                            }
                        }
                        checkableItem.clickListener = itemClickListener;
                        listItem.data = checkableItem;
                        roleItems.add(listItem);
                    }
                    // The adapter receives the same list object and is then told to redraw
                    // everything.
                    roleAdapter.setModules(roleItems);
                    roleAdapter.notifyDataSetChanged();
                }
            }
        });

        RequestManager.getInstance().executeAsync(groupRoleTagRequest);
    }

    private void initListeners() {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a callback id the button does nothing and the activity stays open.
                final String callbackId = getIntent().getStringExtra("callback_id");
                if (!TextUtils.isEmpty(callbackId)) {
                    List<CheckableItem> roleSeleList = new ArrayList<>();
                    for (int i = 0; i < roleItems.size(); i++) {
                        // Only non-null rows whose data is a CheckableItem with checked set are
                        // returned, in list order.
                        if (roleItems.get(i) != null) {
                            if (roleItems.get(i).data instanceof CheckableItem) {
                                if (((CheckableItem) roleItems.get(i).data).checked) {
                                    roleSeleList.add((CheckableItem) roleItems.get(i).data);
                                }
                            }
                        }
                    }
                    // true marks a confirmed selection; the list may be empty if nothing was
                    // checked.
                    RouteBuilder.deliverResult(true, callbackId, roleSeleList);
                    finish();
                }
            }
        });
    }

    private void readWhitelist(Intent intent) {
        // A missing extra and a null list both leave the whitelist empty, so no row starts
        // checked.
        if (!intent.hasExtra("extra_whitelist_lightapp")) {
            return;
        }
        if (intent.getStringArrayListExtra("extra_whitelist_lightapp") == null) {
            return;
        }

        whitelistAppIds.addAll(intent.getStringArrayListExtra("extra_whitelist_lightapp"));
    }

    @Override
    public void finish() {
        super.finish();
        // Every finish, including the back path, delivers a false result with null data when a
        // callback id is present.
        final String callbackId = getIntent().getStringExtra("callback_id");
        if (!TextUtils.isEmpty(callbackId)) {
            RouteBuilder.deliverResult(false, callbackId, null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_dredge_app_select_role);
        // Read before initData so that the role callback sees the whitelist.
        readWhitelist(getIntent());
        initTitleBar(this);
        initViews();
        initData();
        initListeners();
    }
}
