/*
 * Screen that shows the department group list in a RecyclerView. onCreate sets the layout and
 * title bar, builds the adapter with one binder per row type, and then creates the presenter and
 * starts loading. Results come back through the View2 methods, which show or hide a wait dialog,
 * show a toast on error, or replace the list contents. The right-hand image in the title bar opens
 * a dialog from DialogUtils.
 */
package com.galvonex.ui.activity.departmentGroup;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.hqy.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.LoadingDialog;
import com.melvenix.android.util.SystemUtils;
import com.melvenix.android.util.ToastUtils;
import com.dornemex.eas.eclite.support.dialog.DialogUtils;

import java.util.ArrayList;
import java.util.List;

public class DeptGroupListActivity extends SwipeBackActivity implements DeptGroupListContract.View2  {

    private DeptGroupListContract.Presenter presenter;
    private RecyclerView mRecyclerView;
    private ArrayList<Object> mItems;

    private int selectedPosition = -1;
    private me.drakeet.multitype.MultiTypeAdapter adapter;
    private LoadingDialog progressDialog;

    /**
     * Initialize the view
     */
    private void initView() {

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);

        mItems = new ArrayList<>();

        // The adapter is built on mItems itself, so the list must be changed in place. Each
        // registered class must match the objects the data loader puts in the list, or the adapter
        // has no binder for those rows.
        adapter = new me.drakeet.multitype.MultiTypeAdapter(mItems);
        adapter.register(TitleItem.class, new TitleItemBinder());
        adapter.register(ButtonItem.class, new ButtonItemBinder());
        adapter.register(Dept.class, new DeptItemBinder());
        adapter.register(DeptGroupItem.class, new DeptGroupItemBinder());
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * Initialize the data
     */
    public void loadData() {

        presenter = new DeptGroupListPresenter(this);
        presenter.loadData();
    }


    @Override
    public void hideLoading() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void showLoading() {
        // The dialog is built on the UI thread, and any earlier dialog is dismissed first, so
        // repeated calls leave only one open.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                progressDialog = DialogUtils.createWaitDialog(DeptGroupListActivity.this, SystemUtils.getString2(R.string.loading_wait));
                progressDialog.show();
            }
        });

    }

    @Override
    public void showDeptGroups(List<Object> objectList) {

        // A null or empty result leaves the current rows on screen.
        if(objectList ==null || objectList.size() == 0){
            return;
        }else {
            if(mItems == null){
                mItems = new ArrayList<>();
            }
            // Clearing and refilling mItems, instead of assigning a new list, keeps the adapter
            // reading the same list it was built with.
            mItems.clear();
            mItems.addAll(objectList);
            adapter.notifyDataSetChanged();
        }


    }


    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        titleBar.setTopTitle(getString(R.string.deptgroup));
        titleBar.setTitleRightImageVisible(true);
        titleBar.setTitleRightImageViewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.showDeptGroupDialog(DeptGroupListActivity.this).show();
            }
        });
    }

    @Override
    public void showError(String errorMsg) {

        ToastUtils.showShortToast(this,errorMsg);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_dept_group_list);
        initTitleBar(this);
        initView();
        // Loading starts after initView because results are written into the adapter that initView
        // creates.
        loadData();
    }


}
