/*
 * Shows an app list from AppCenterAdapter in a vertical RecyclerView under a title bar with the
 * group-app title and a visible popup button. onCreate sets the layout before initView, which
 * looks up the RecyclerView in it.
 */
package com.galvonex.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.hqy.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;
import com.galvonex.ui.adapter.AppCenterAdapter;

public class GroupAppActivity extends SwipeBackActivity {

    private RecyclerView mRecyclerView;
    private AppCenterAdapter adapter;

    /**
     * Must run after setContentView, or findViewById returns null and setLayoutManager throws.
     */
    private void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        adapter = new AppCenterAdapter(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        titleBar.setTopTitle(getString(R.string.group_app));
        titleBar.setPopUpBtnStatus(View.VISIBLE);
        titleBar.setPopUpBtnText(getString(R.string.group_app_manager));
        titleBar.setTopPopClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_group_app);
        initTitleBar(this);
        initView();
    }
}
