/*
 * Shows the enterprise apps in a RecyclerView and lets the user reorder, open, add, delete or
 * remove them, passing every action to EnterpriseSortPresenter while the activity serves as its
 * PortalEditView. The presenter sends list contents back through showItems, insertItemAt and
 * updateItemAt, and drives toasts and two kinds of loading dialog through the view callbacks. Edit
 * mode is held both in the activity's editMode flag and in the presenter, and each toggle updates
 * the presenter first and the local state second. Leaving edit mode either saves the adapter's
 * current order or, from the back-button dialog, discards it. Leaving the screen outside edit mode
 * sends a forced app-list refresh broadcast.
 */
package com.melvenix.android.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.hqy.yzj.R;
import com.melvenix.android.dailog.DialogBuilder;
import com.melvenix.android.dailog.DialogUtils;
import com.melvenix.android.prefs.TeamSettings;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.AppCenterEnterpriseAdapter;
import com.melvenix.android.ui.model.EnterpriseSortItemWrapper;
import com.melvenix.android.ui.presenter.EnterpriseSortPresenter;
import com.melvenix.android.ui.presenter.ListPresenter;
import com.melvenix.android.ui.view.PortalEditView;
import com.melvenix.android.util.AppListCache;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.eas.eclite.message.openserver.AppAuthInfoResponse;
import com.dornemex.eas.eclite.model.PortalModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 企业应用排序
 */

public class EnterpriseSortActivity extends SwipeBackActivity implements PortalEditView {

    /**
     * True while the list is in sort mode; the title-bar right button and onBackPressed read it to
     * choose between finishing the sort and ordinary navigation.
     */
    private boolean editMode = false; // is sort mode
    private RecyclerView appListView;
    private AppCenterEnterpriseAdapter appListAdapter;
    private EnterpriseSortPresenter sortPresenter;
    private ProgressDialog mProgressDialog;
    /**
     * Set by any drag move and cleared on entering edit mode, so the save prompt in onBackPressed
     * appears only for moves made since edit mode began.
     */
    private boolean sortChanged = false;
    /**
     * Set on drag moves and on confirmed removals.
     */
    private boolean bChanged = false;
    private boolean enterpriseFlag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Putting the literal first makes a null setting yield false rather than throw.
        enterpriseFlag = "1".equals(TeamSettings.getEnterVerified());
        setContentView(R.layout.act_app_enterprise_sort);
        initTitleBar(this);
        // The adapter is built before the presenter starts, so any view callback from
        // sortPresenter.onCreate finds appListAdapter already set.
        initAppList();
        sortPresenter = new EnterpriseSortPresenter(this);
        sortPresenter.setView(this);
        sortPresenter.onCreate();
    }

    @Override
    protected void onDestroy() {
        // Each lifecycle callback is passed on to the presenter after the superclass has handled
        // it.
        super.onDestroy();
        sortPresenter.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        sortPresenter.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        sortPresenter.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        sortPresenter.onStop();
    }

    private void initAppList() {
        appListView = (RecyclerView) findViewById(R.id.enterprise_app_list);
        appListView.setLayoutManager(new LinearLayoutManager(this));
        appListAdapter = new AppCenterEnterpriseAdapter(appListView);
        appListView.setAdapter(appListAdapter);
        // adapterListener is a field initializer, so it already exists when this runs from
        // onCreate.
        appListAdapter.setListener(adapterListener);
    }

    /**
     * Changes only local state and the title bar; callers must update the presenter themselves.
     * Entering edit mode clears sortChanged and shows a Done button. Leaving it restores the
     * edit-sort label and sets titleText from the BUNDLE_TITLEBAR_TITLE extra, falling back to the
     * back label when that extra is missing or empty.
     */
    private void setEditMode(boolean edit) {
        editMode = edit;
        appListAdapter.setEditMode(editMode);
        if (this.editMode) {
            sortChanged = false;
            titleBar.setLeftBtnIconAndText(R.drawable.selector_nav_btn_back_dark, getResources().getString(R.string.nav_back));
            titleBar.setRightBtnText(getString(R.string.enterprise_done));
        } else {

            titleBar.setRightBtnText(R.string.enterprise_edit_sort);
            int strID = R.string.nav_back;
            titleText = getString(strID);
            if (getIntent() != null) {
                String str = getIntent().getStringExtra("BUNDLE_TITLEBAR_TITLE");
                if (!TextUtils.isEmpty(str)) {
                    titleText = str;
                }
            }
            titleBar.setLeftBtnIconAndText(R.drawable.selector_nav_btn_back_dark, "");
            if(TeamSettings.isAppManager()){
            }


        }
    }

    @Override
    public void showMessage(String message) {
        showPortalToast(message);
    }

    @Override
    public void showError(String error) {
        showPortalToast(error);
    }

    @Override
    public void showPortalError(String text) {
        // One ProgressDialog is created lazily and reused. It can't be closed by an outside touch
        // and stays up until showEmpty dismisses it.
        if (null == mProgressDialog) {
            mProgressDialog = new ProgressDialog(this);
        }
        mProgressDialog.setMessage(text);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();
    }

    @Override
    public void showPortalToast(String message) {
        // Null messages are dropped silently.
        if (null != message)
            ToastUtils.showShortToast(this, message);
    }

    @Override
    public void showPortalMessage(String message) {
        // Paired with hideEmpty, which dismisses this shared loading dialog.
        LoadingDialogHelper.getInstance().showDialog(this, message);
    }

    @Override
    public void showEmpty() {
        if (null != mProgressDialog && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void hideEmpty() {
        LoadingDialogHelper.getInstance().dismissDialog();
    }


    @Override
    public void showItems(List<EnterpriseSortItemWrapper> items) {
        appListAdapter.setItems(items);
    }

    @Override
    public void insertItemAt(int index, EnterpriseSortItemWrapper item) {
        // Copies the adapter's list so the insert doesn't change it in place, then replaces the
        // whole list. index must lie between 0 and the size, or ArrayList.add throws
        // IndexOutOfBoundsException.
        List<EnterpriseSortItemWrapper> items = new ArrayList<>(appListAdapter.getItems());
        items.add(index, item);
        appListAdapter.setItems(items);
    }

    @Override
    public void updateItemAt(int index, EnterpriseSortItemWrapper item) {
        appListAdapter.replaceItem(index, item);
    }

    @Override
    public void showPortalAction(AppAuthInfoResponse.AuthInfo auth, PortalModel portal) {
        // Opens DredgeAppChangeActivity with the portal and its permission details as extras.
        Intent intent = new Intent();
        intent.setClass(this, DredgeAppChangeActivity.class);
        intent.putExtra("extra_app_portal", portal);
        intent.putExtra("extra_app_permission_detail", auth);
        startActivity(intent);
    }

    @Override
    public void onPortalChange(String portalId) {
    }

    private AppCenterEnterpriseAdapter.ActionListener adapterListener = new AppCenterEnterpriseAdapter.ActionListener() {

        @Override
        public void onMoved(int fromPosition, int toPosition, Object object) {
            // Each drag step goes to the presenter at once; the order is only persisted when
            // saveSort runs.
            sortPresenter.moveItem(fromPosition, toPosition, (EnterpriseSortItemWrapper) object);
            sortChanged = true;
            bChanged = true;
        }

        @Override
        public void onItemClick(int position, Object object) {
            // The tracking label depends on whether the user is an app manager.
            TrackUtils.reportWithLabel("app_detail_open", TeamSettings.isAppManager()?"应用管理员":"普通用户");
            sortPresenter.openItem(position, (EnterpriseSortItemWrapper) object);
        }

        @Override
        public void onDelete(final int position, Object param) {
            // Deletes with no confirmation, unlike onRemove.
            EnterpriseSortItemWrapper item = (EnterpriseSortItemWrapper) param;
            sortPresenter.deleteItem(item);
        }
        @Override
        public void onRemove(final int position, Object param) {
            // Asks for confirmation in a dialog titled with the app name. Only the third (delete)
            // button calls removeItem; cancelling or touching outside does nothing.
            DialogBuilder builder = new DialogBuilder();
            final EnterpriseSortItemWrapper item = (EnterpriseSortItemWrapper) param;
            builder.setTitle(String.format(getString(R.string.enterprise_is_delete), item.getPortalModel().getAppName()))
                    .setContent(getString(R.string.remove_app_warm))
                    .setCancelable(true).setCanceledOnTouchOutside(true)
                    .setFirstButtonText(getResources().getString(R.string.btn_cancel))
                    .setThirdButtonText(getString(R.string.timeline_menu_delete))
                    .setThirdButtonListener(new DialogUtils.DialogClickListener() {
                        @Override
                        public void onButtonClick(View view) {
                            bChanged = true;
                            sortPresenter.removeItem(position, item);
                        }
                    }).createDialog(EnterpriseSortActivity.this).show();

        }
        @Override
        public void onAdd(int position, Object param) {
            EnterpriseSortItemWrapper item = (EnterpriseSortItemWrapper) param;
            // Only reqStatus 0 and 3 are tracked as an add from the app row; every status still
            // reaches addItem.
            int status = item.getPortalModel().reqStatus;
            switch (status) {
                case 0:
                case 3:
                    TrackUtils.reportAppCenterAddArrow("应用行");
                    break;
                default:
                    break;
            }
            sortPresenter.addItem(position, (EnterpriseSortItemWrapper) param);
        }
    };


    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        titleBar.setTopTitle(R.string.enterprise_enable);

        // Only app managers see the edit button; INVISIBLE still keeps its space in the layout.
        if(TeamSettings.isAppManager()){
            titleBar.setRightBtnStatus(View.VISIBLE);
        } else {
            titleBar.setRightBtnStatus(View.INVISIBLE);
        }
        titleBar.setRightBtnText(R.string.enterprise_edit_sort);
        titleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // editMode still holds the old value here: leaving edit mode saves the adapter's
                // current order first, and entering it only logs a tracking event.
                if (editMode) {
                    sortPresenter.saveSort(appListAdapter.getItems());
                } else {
                    TrackUtils.reportSimple("app_companyopenedapp_edit");
                }
                // Both calls receive the flipped value, presenter first, then local state.
                sortPresenter.setEditMode(!editMode);
                setEditMode(!editMode);
            }
        });
        titleBar.setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // Request code 1 returns a serialized PortalModel under "portal". It is
                    // wrapped as view type 1 and passed to addPortal; the case then falls into
                    // default, which only breaks.
                    if (data.hasExtra("portal") && data.getSerializableExtra("portal") != null) {
                        PortalModel portal = (PortalModel) data.getSerializableExtra("portal");
                        EnterpriseSortItemWrapper item = new EnterpriseSortItemWrapper();
                        item.setPortalModel(portal);
                        item.setViewType(1);
                        sortPresenter.addPortal(item);
                    }
                default:
                    break;
            }
        }
    }


    @Override
    public void onBackPressed() {
        // In edit mode, back never leaves the screen. With unsaved moves it offers discard (first
        // button) or save (third button); without moves it simply leaves edit mode.
        if(editMode) {
            if (sortChanged) {
                new DialogBuilder().setContent(getString(R.string.enterprise_save_sort))
                        .setCancelable(true)
                        .setCanceledOnTouchOutside(true)
                        .setFirstButtonText(getString(R.string.enterprise_discard))
                        .setThirdButtonText(getString(R.string.enterprise_save))
                        .setFirstButtonListener(new DialogUtils.DialogClickListener() {
                            @Override
                            public void onButtonClick(View view) {
                                sortPresenter.setEditMode(false);
                                sortPresenter.discardSort();
                                setEditMode(false);
                            }
                        })
                        .setThirdButtonListener(new DialogUtils.DialogClickListener() {
                            @Override
                            public void onButtonClick(View view) {
                                sortPresenter.saveSort(appListAdapter.getItems());
                                sortPresenter.setEditMode(false);
                                setEditMode(false);
                            }
                        })
                        .createDialog(this).show();
            } else {
                sortPresenter.setEditMode(false);
                setEditMode(false);
            }
        } else {
            // Only leaving outside edit mode sends AppListCache's force-refresh broadcast before
            // the default back handling.
            AppListCache.sendForceRefreshBroadcast();
            super.onBackPressed();
        }
    }
}
