/*
 * Same sorting screen as the board version, built on a RecyclerView grid with four items per row
 * where a long press starts a drag through ItemTouchHelper. AppSortAdapter holds the app list, the
 * edit-mode flag and a backup of the order. loadFirstPage backs up the order and the discard path
 * in confirmExit restores it. submitSortChanges sends a changed order to
 * presenter.showGroupMembers once isNameValid accepts the deleted IDs. The adapter exists before
 * initPresenter runs, a wait dialog opens in removeMember, and it closes in onSaveClicked or
 * onDestroy.
 */
package com.galvonex.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import com.hqy.yzj.R;
import com.melvenix.android.dailog.DialogUtils;
import com.melvenix.android.util.LoadingDialog;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.ui.SwipeBackActivity;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.galvonex.domain.GroupAppInfo;
import com.galvonex.ui.adapter.AppSortAdapter;
import com.galvonex.ui.contract.GroupChatContract;
import com.galvonex.ui.presenter.ChatAppSortPresenter;
import com.galvonex.utils.helper.ItemTouchCallback;

import java.util.List;

public class ChatAppSortActivityCompat extends SwipeBackActivity implements GroupChatContract.Presenter {

    /**
     * Replaced by setPresenter or onResult; every later call goes to the instance set last.
     */
    private GroupChatContract.View2 presenter;
    private RecyclerView recyclerView;
    private AppSortAdapter adapter;
    /**
     * Non-null only while a wait dialog is showing.
     */
    private LoadingDialog loadingDialog = null;

    private void initPresenter() {
        presenter = new ChatAppSortPresenter(this);
        presenter.setIntent(getIntent());
        presenter.start();
    }

    private void submitSortChanges() {
        // If the deletions are rejected, edit mode stays on and nothing is sent; an unchanged
        // order simply leaves edit mode.
        if (presenter.isNameValid(adapter.getDelGroupAppFIDs())) {
            if (adapter.hasChanged()) {
                presenter.showGroupMembers(adapter.getSortGroupAppFIDs(), adapter.getApps());
            } else {
                onSearchClicked();
            }
        }
    }

    private void initView() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        recyclerView.setLayoutManager(gridLayoutManager);
        // Any item can be dragged after a long press.
        ItemTouchCallback itemTouchCallback = new ItemTouchCallback() {
            @Override
            public boolean isLongPressDragEnabled() {
                return true;
            }
        };
        ItemTouchHelper helper = new ItemTouchHelper(itemTouchCallback);
        helper.attachToRecyclerView(recyclerView);
        // Created with null as its second argument; onMembersSelected supplies the apps later.
        adapter = new AppSortAdapter(this, null);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onResult(GroupChatContract.View2 presenter) {
        setPresenter(presenter);
    }

    public void setPresenter(GroupChatContract.View2 presenter) {
        this.presenter = presenter;
    }

    @Override
    public void loadFirstPage() {
        // Calls adapter.backupApps; the discard path in confirmExit calls adapter.restoreApps.
        adapter.backupApps();
    }

    @Override
    public void refresh() {
        // The null check covers a refresh that arrives before initView has created the adapter.
        if (adapter != null && adapter.hasChanged()) {
            presenter.showGroupMembers(adapter.getSortGroupAppFIDs(), adapter.getApps());
        }
    }


    public void confirmExit() {
        if (adapter.isEditMode()) {
            if (adapter.hasChanged()) {
                com.dornemex.eas.eclite.support.dialog.DialogUtils.showDialog(this, null, getString(R.string.ext_249), getString(R.string.ext_250), null, getString(R.string.ext_251), new DialogUtils.DialogClickListener() {
                    @Override
                    public void onButtonClick(View v) {
                        onSearchClicked();
                        // Unlike the board version, a discard restores the adapter's own backup
                        // instead of rebuilding from a list.
                        adapter.restoreApps();
                    }
                }).show();
            } else {
                onSearchClicked();
            }
        } else {
            finish();
        }
    }

    @Override
    public void onSearchClicked() {
        titleBar.setRightBtnText(R.string.edit);
        adapter.setEditMode(false);

    }

    @Override
    public void onSaveClicked() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Does the same as the right title button outside edit mode; nothing in this class calls it.
     */
    public void enterEditMode() {
        titleBar.setRightBtnText(R.string.done);
        adapter.setEditMode(true);
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        titleBar.setTopTitle(R.string.ext_252);
        titleBar.setRightBtnStatus(View.VISIBLE);
        titleBar.setRightBtnText(CursorUtils.getStringById(R.string.edit));
        titleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter.isEditMode()) {
                    submitSortChanges();
                } else {
                    titleBar.setRightBtnText(CursorUtils.getStringById(R.string.done));
                    adapter.setEditMode(true);
                }
            }
        });

        titleBar.setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmExit();
            }
        });
    }

    @Override
    public void finish() {
        // Every finish returns RESULT_OK to the caller.
        setResult(Activity.RESULT_OK);
        super.finish();
    }

    @Override
    public void onMembersSelected(List<GroupAppInfo> users) {
        // The whole grid is redrawn after setOriApps.
        adapter.setOriApps(users);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onKeywordChanged(String keyword) {
        ToastUtils.showShortToast(this, keyword);
    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_chat_app_sort_compat);
        initTitleBar(this);
        initView();
        initPresenter();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any open wait dialog when the activity is destroyed, through the same
        // null-checked path as onSaveClicked.
        onSaveClicked();
    }

    @Override
    public void removeMember(String message) {
        // At most one wait dialog at a time; messages from later calls are dropped.
        if (loadingDialog == null) {
            loadingDialog = com.dornemex.eas.eclite.support.dialog.DialogUtils.createWaitDialog(this, message);
            loadingDialog.show();
        }
    }

}
