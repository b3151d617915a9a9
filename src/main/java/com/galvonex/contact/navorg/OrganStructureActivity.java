/*
 * Shows a company's organization tree as a list of managers, departments, dividers, a load-more
 * row and people, with a breadcrumb of parent departments above it. The user can browse, pick
 * people or, as an admin, drag departments into a new order. onCreate reads the intent flags,
 * builds views and adapters, then hands control to NavOrgPresenter, which loads data and calls
 * back through the View2 methods below. Those callbacks refill three lists (items, departments,
 * selectedPersons) that the adapters hold by reference. One-time tip popups are queued on the UI
 * thread so they can anchor to rows that are already laid out.
 */
package com.galvonex.contact.navorg;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.dailog.ActionPopupWindow;
import com.melvenix.android.model.CompensateInnerPersonsEvent;
import com.melvenix.android.prefs.AppSettings;
import com.melvenix.android.prefs.TeamSettings;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.DeptTreeListAdapter;
import com.melvenix.android.ui.adapter.SelectedPersonAdapter;
import com.melvenix.android.ui.view2.HorizontalListView;
import com.melvenix.android.ui.view2.WaterMarkRecycleView;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.TrackUtils;
import com.melvenix.android.util.WatermarkHelper;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.model.OrgInfo;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.store.prefs.ClientConfig;
import com.squareup.otto.Subscribe;
import com.galvonex.contact.navorg.model.LoadMoreItem;
import com.galvonex.contact.navorg.model.ManagerListItem;
import com.galvonex.contact.navorg.model.OrgItem;
import com.galvonex.contact.navorg.model.PersonItem;
import com.galvonex.contact.navorg.model.SettingItem;
import com.galvonex.contact.navorg.adapter.DividerAdapter;
import com.galvonex.contact.navorg.adapter.DraggableNavAdapter;
import com.galvonex.contact.navorg.adapter.LoadMoreAdapter;
import com.galvonex.contact.navorg.adapter.ManagersAdapter;
import com.galvonex.contact.navorg.adapter.NavContactAdapter;
import com.galvonex.contact.navorg.adapter.NavOrgAdapter;
import com.galvonex.contact.navorg.presenter.NavOrgContract;
import com.galvonex.contact.navorg.presenter.NavOrgPresenter;
import com.galvonex.contact.navorg.touch.OrgItemTouchCallback;
import com.galvonex.contact.personselected.helper.BottomBarHelper;
import com.galvonex.ui.view.NavOrgHeader;
import com.galvonex.utils.AnalyticsHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 企业通信录Activity
 */

public class OrganStructureActivity extends SwipeBackActivity implements View.OnClickListener, NavOrgContract.View2 {

    /**
     * Kept by readIntent; when it is null every flag below keeps its default.
     */
    private Intent intent;

    private DraggableNavAdapter organAdapter;//通信录array adapter
    private ManagersAdapter organProviderBinder;//管理界面View Binder
    private NavOrgAdapter deptBinder;//部门View Binder
    private DividerAdapter settingBinder;//分割栏View Binder
    private LoadMoreAdapter bottomBinder;//下拉加载View Binder
    private NavContactAdapter personBinder;//联系人View Binder
    private ItemTouchHelper itemTouchHelper;

    /**
     * Rows of the main list, created in readIntent and handed to DraggableNavAdapter, so showItems
     * must refill this same list rather than assign a new one.
     */
    private List<Object> items = null;
    /**
     * Breadcrumb entries, shared the same way with departmentAdapter.
     */
    private List<OrgInfo> departments = null;
    private DeptTreeListAdapter departmentAdapter;

    /**
     * These mode flags and ids are set only in readIntent and stay fixed for the life of the
     * activity.
     */
    private boolean selectModel = false;
    private boolean showBottomBtnWhenEmpty = false;
    private boolean fromLightAppSetDept = false;
    private boolean fromConcernPersons = false;
    private boolean editModel = false;
    private boolean hideCloseBtn = false;
    private String orgId = "";
    private String lightAppOrgId = "";
    private String schemeOrgId = "";
    private String bottomBtnText = "";
    /**
     * Stays -1 when the caller passes no limit; it is forwarded to the presenter as its limit
     * type.
     */
    private int maxSelect = -1;

    private WaterMarkRecycleView organList;//通信录列表
    private LinearLayout organInfoRoot;//公司信息
    private LinearLayout bottomSettingRoot;

    private View selectAllLayout;
    private LinearLayout selectAllRoot;//全选布局
    private ImageView selectAllImage;//全选图标
    private TextView deptNameText;//部门名称

    private HorizontalListView departmentList;//顶部部门列表

    private RelativeLayout bottomSelectLayout;
    private HorizontalListView selectedPersonList;
    private TextView confirmButton;
    private SelectedPersonAdapter selectedPersonAdapter;
    /**
     * Current picks, shared with selectedPersonAdapter and refilled by showSelectedPersons.
     */
    private List<Person> selectedPersons;
    private View emptyView;
    private View searchHeader;

    /**
     * createPopup reassigns actionPopup and bossTipPopup together, so after any tip is built both
     * fields point at the same window.
     */
    private ActionPopupWindow actionPopup;
    private ActionPopupWindow bossTipPopup;
    /**
     * Created last in onCreate; listeners set up earlier read this field only when they fire.
     */
    private NavOrgContract.Presenter presenter;

    /**
     * Admin panel created in initBottomBar and passed to the presenter, so it must exist before
     * initPresenter runs.
     */
    DeptAdminPanel bottomBar;

    /**
     * Allocates the three shared lists before any view or adapter wraps them, then copies flags
     * from the intent. For orgId, a non-empty "orgId" extra wins, otherwise a non-blank scheme id
     * is used, and the light-app flag overrides both. Example: orgId "A", scheme "B" and the
     * light-app flag with id "C" give orgId "C". With no extras at all, orgId stays the empty
     * string that is passed to loadOrg.
     */
    private void readIntent() {
        items = new ArrayList<>();
        departments = new ArrayList<>();
        selectedPersons = new ArrayList<>();
        intent = getIntent();
        if (intent != null) {
            selectModel = intent.getBooleanExtra("intent_is_selectmodel", false);
            editModel = intent.getBooleanExtra("intent_is_editModel", false);
            showBottomBtnWhenEmpty = getIntent().getBooleanExtra("is_show_bottom_btn_selected_empty", false);
            schemeOrgId = getIntent().getStringExtra("intent_scheme_orgid");
            maxSelect = getIntent().getIntExtra("intent_maxselect_person_count", -1);

            // 如果配置了组织ID，则根据ID加载
            String gOrgId = getIntent().getStringExtra("orgId");
            if (!StringUtils2.isEmpty(gOrgId)) {
                orgId = gOrgId;
            } else if (!StringUtils2.isBlank(schemeOrgId)) { // 深入集成从scheme获取公司ID
                orgId = schemeOrgId;
            }

            fromLightAppSetDept = getIntent().getBooleanExtra("intent_isfrom_lightapp_setdetp_header", false);
            if (fromLightAppSetDept) {
                lightAppOrgId = getIntent().getStringExtra("intent_isfrom_lightapp_orgid");
                orgId = lightAppOrgId;
            }
            //更多的关注的人选人
            fromConcernPersons = intent.getBooleanExtra("intent_is_from_select_concernpersons", false);

            // A missing or empty text falls back to the default confirm label.
            bottomBtnText = intent.getStringExtra("intent_personcontact_bottom_text");
            if (TextUtils.isEmpty(bottomBtnText)) {
                bottomBtnText = CursorUtils.getStringById(R.string.personcontactselect_default_btnText);
            }

            hideCloseBtn = intent.getBooleanExtra("intent_is_hide_close_btn", false);
        }
    }


    /**
     * Builds the alternative bottom bar used in select mode with the new selection style;
     * initSelectBar creates its view and refreshBottomBar feeds it the picks.
     */
    BottomBarHelper personSelectHelper = new BottomBarHelper();

    /**
     * Updates the classic confirm button from selectedPersons. With 3 picks and the label "OK",
     * the text becomes "OK(3" followed by a resource suffix, and the button is enabled. With no
     * picks it shows the bare label and is disabled, unless showBottomBtnWhenEmpty forces it on.
     * The scroll to the last chip is queued first, so it runs after the adapter change.
     */
    private void refreshBottomBar() {
        scrollSelectedToEnd();
        if (selectedPersons.size() > 0) {
            confirmButton.setText(bottomBtnText + "(" + selectedPersons.size() + getResources().getString(R.string.personcontactselect_only_circle));
            confirmButton.setEnabled(true);
            bottomSelectLayout.postInvalidate();
        } else {
            confirmButton.setText(bottomBtnText);
            confirmButton.setEnabled(false);
        }
        if (showBottomBtnWhenEmpty) {
            confirmButton.setEnabled(true);
        }

        if (TeamSettings.isNewContactSelectedStyle() && selectModel) {
            personSelectHelper.updateSelection(selectedPersons, showBottomBtnWhenEmpty, bottomBtnText);
        }

    }

    /**
     * Used only to post runnables; no message matches a case, so any message it receives is
     * ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                default:
                    break;
            }
        }
    };

    /**
     * Connects the presenter to this view and to the admin panel. The type is 1 for the
     * concern-persons flow and -1 otherwise. It then loads the starting org. The admin login
     * request is sent after loadOrg, and only in edit mode.
     */
    private void initPresenter() {
        presenter = new NavOrgPresenter(this);
        presenter.setView(this);
        presenter.setAdminPanel(bottomBar);
        if (fromConcernPersons) {
            presenter.setType(1);
        } else {
            presenter.setType(-1);
        }
        presenter.setLimitType(maxSelect);
        presenter.setIntent(getIntent());
        presenter.loadOrg(orgId);
        if (editModel) {
            presenter.sendAdminLoginRequest();
        }
    }

    /**
     * Finds the views and gives the main list a vertical layout. The breadcrumb starts hidden and
     * is shown later by setBreadcrumbVisible or updateSelectAllState; tapping one of its entries
     * reloads that department. The select-all row stays hidden until updateSelectAllState shows
     * it.
     */
    private void initViews() {
        organList = (WaterMarkRecycleView) findViewById(R.id.mOrganListview);
        organInfoRoot = (LinearLayout) findViewById(R.id.mOrganStructInfoRoots);
        bottomSettingRoot = (LinearLayout) findViewById(R.id.ll_bottom_setting);
        departmentList = (HorizontalListView) findViewById(R.id.listview_department);
        emptyView = findViewById(R.id.nav_org_empty_member);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        organList.setLayoutManager(manager);

        departmentList.setVisibility(View.GONE);
        departmentAdapter = new DeptTreeListAdapter(this, departments);
        departmentAdapter.setListener(new DeptTreeListAdapter.DeptListListener() {
            @Override
            public void onDeptClick(OrgInfo dept, int position) {
                presenter.loadOrg(dept.getId());
                TrackUtils.reportSimple("contact_toast_tap");
            }
        });
        departmentList.setAdapter(departmentAdapter);

        selectAllLayout = findViewById(R.id.ly_selected_all);
        selectAllRoot = (LinearLayout) findViewById(R.id.ll_organstruct_selectedall_root);
        selectAllImage = (ImageView) findViewById(R.id.iv_organstruct_selectedall);
        deptNameText = (TextView) findViewById(R.id.tv_organstruct_deptname);
        selectAllRoot.setVisibility(View.GONE);
        selectAllLayout.setVisibility(View.GONE);
        selectAllImage.setOnClickListener(this);

        initSearchHeader();
        initSelectedPersons();

        // Same watermark setup as onOrgChanged, applied once before any data arrives.
        if (ClientConfig.getInstance().isWaterMarkEnabled()) {
            organList.setWaterMarkUp(true);
            organList.setWaterMarkCompanyName(getResources().getString(R.string.watermark_company));
            organList.setWaterMarkUserName(WatermarkHelper.getDisplayAccount(CurrentUser.get().name));
            organList.setIsShowWaterMark(true);
        }
    }

    /**
     * Must run after initAdapters, which creates deptBinder. A department checkbox tap reaches
     * presenter.onOrgChecked with both the org model and its row item.
     */
    private void bindDeptBinder() {
        deptBinder.setListener(new NavOrgAdapter.OrgClickListener() {
            @Override
            public void onOrgClick(OrgInfo org, OrgItem orgItem) {
                presenter.onOrgChecked(org, orgItem);
            }
        });
    }

    /**
     * In select mode with the new style, hides the classic bottom layout and appends the helper's
     * bar to layout_detail_bottom. Its confirm tap goes to the presenter, and its count tap opens
     * the selected-person list.
     */
    private void initSelectBar() {
        if (TeamSettings.isNewContactSelectedStyle() && selectModel) {
            findViewById(R.id.person_select_bottom_layout).setVisibility(View.GONE);
            ((RelativeLayout) findViewById(R.id.layout_detail_bottom)).setVisibility(View.VISIBLE);
            View view = personSelectHelper.createView(new BottomBarHelper.BottomBarCallback() {
                @Override
                public void onConfirmClick() {
                    presenter.onConfirm();
                }

                @Override
                public void onCountClick() {
                    personSelectHelper.openSelectedList(OrganStructureActivity.this);
                }
            });
            ((RelativeLayout) findViewById(R.id.layout_detail_bottom)).addView(view);
        }
    }


    /**
     * Waits 100 ms so the breadcrumb has laid out its new entries. It then selects past the last
     * child and scrolls by the full measured width, so the deepest department is in view.
     */
    private void scrollDepartmentToEnd() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                departmentList.setSelection(departmentList.getChildCount());
                departmentList.scrollTo(departmentList.getMeasuredWidth());
            }
        }, 100);
    }

    /**
     * Always builds a wrap-content popup, which replaces both popup fields.
     */
    private void showTip(int layoutId, int parentId) {
        createPopup(layoutId, parentId, false);
    }

    /**
     * Delayed on the chip list itself; the guard skips an empty adapter, where count - 1 would be
     * -1.
     */
    private void scrollSelectedToEnd() {
        selectedPersonList.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (selectedPersonAdapter == null || selectedPersonAdapter.getCount() <= 0)
                    return;
                selectedPersonList.setSelection(selectedPersonAdapter.getCount() - 1);
            }
        }, 100);
    }

    /**
     * Posted from setAdminMenuVisible once the decor view has laid out.
     */
    private Runnable deleteTipRunnable = new Runnable() {
        @Override
        public void run() {
            showDeleteTip();
        }
    };

    /**
     * Anchors a drag-to-sort hint 25 dp above the bottom of the first department row. The setting
     * is written even when the popup cannot be shown because that child view is missing. With no
     * department in items, nothing happens.
     */
    private void showDragTip() {
        int deptPosition = findDeptPosition();
        if (deptPosition != -1) {
            TeamSettings.setDeptCanDropTipShown(false);
            showTip(R.layout.tip_show_preinstall_org, R.id.layout_add_deptmanager_dialog);
            actionPopup.getTextView().setText(getResources().getString(R.string.navorg_drag_to_sort));
            if (!actionPopup.isShowing() && organList.getChildAt(deptPosition) != null) {
                actionPopup.showAsDropDown(organList.getChildAt(deptPosition), 0, -DensityUtils.dipToPx(this, 25.0F));
            }
        }
    }

    /**
     * Same flow as showDragTip, but with the edit-or-delete text and its own setting flag.
     */
    private void showDeleteTip() {
        int deptPosition = findDeptPosition();
        if (deptPosition != -1) {
            TeamSettings.setPreInstallDeptTipShown(false);
            showTip(R.layout.tip_show_preinstall_org,
                    R.id.layout_add_deptmanager_dialog);
            actionPopup.getTextView().setText(getResources().getString(R.string.navorg_dept_can_delete_or_edit));
            if (!actionPopup.isShowing() && organList.getChildAt(deptPosition) != null) {
                actionPopup.showAsDropDown(organList.getChildAt(deptPosition), 0, -DensityUtils.dipToPx(this, 25.0F));
            }
        }
    }

    /**
     * Returns the index of the first OrgItem in items, or -1 for an empty list or one without
     * departments; callers use it as a child index of organList.
     */
    private int findDeptPosition() {
        if (items == null || items.isEmpty())
            return -1;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof OrgItem) {
                return i;
            }
        }
        return -1;
    }

    /**
     * On API levels above 16, requests hardware acceleration for the window; any exception is
     * swallowed so setup continues.
     */
    private void setWindowFlag() {
        try {
            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN) {
                Window window = getWindow();
                window.setFlags(
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }
        } catch (Exception e) {
            // ignore;
        }
    }

    /**
     * The classic bottom bar is visible only in select mode, and confirm stays disabled until
     * refreshBottomBar sees picks. A tap on a chip passes that Person to presenter.onPersonClick.
     * initSelectBar runs last because it may hide this same layout.
     */
    private void initSelectedPersons() {
        bottomSelectLayout = (RelativeLayout) findViewById(R.id.person_select_bottom_layout);
        bottomSelectLayout.setVisibility(selectModel ? View.VISIBLE : View.GONE);
        selectedPersonList = (HorizontalListView) findViewById(R.id.hlv_selected_person);
        selectedPersonAdapter = new SelectedPersonAdapter(this, selectedPersons);
        selectedPersonList.setAdapter(selectedPersonAdapter);
        confirmButton = (TextView) findViewById(R.id.confirm_btn);
        confirmButton.setVisibility(View.VISIBLE);
        confirmButton.setEnabled(false);

        selectedPersonList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                presenter.onPersonClick(selectedPersons.get(position));
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onConfirm();
            }
        });
        initSelectBar();
    }

    /**
     * The search header appears only in the concern-persons flow; a tap asks the presenter to open
     * search.
     */
    private void initSearchHeader() {
        searchHeader = findViewById(R.id.search_header);
        TextView tV = (TextView) searchHeader.findViewById(R.id.txtSearchedit);
        tV.setHint(R.string.search_hint);

        if (fromConcernPersons) {
            searchHeader.setVisibility(View.VISIBLE);
        } else {
            searchHeader.setVisibility(View.GONE);
        }

        searchHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.openSearch();
            }
        });
    }

    /**
     * Adds the shared NavOrgHeader view to organInfoRoot and refreshes it; onDestroy releases the
     * same instance.
     */
    private void addOrganInfoView() {
        View view = NavOrgHeader.getInstance(this).getHeaderView();
        organInfoRoot.addView(view);
        NavOrgHeader.getInstance(this).notifyDataSetChanged();
    }

    /**
     * Inserts the admin panel's view; its visibility is later driven by setAdminSettingVisible.
     */
    private void initBottomBar() {
        bottomBar = new DeptAdminPanel(this);
        View v = bottomBar.createContentView();
        bottomSettingRoot.addView(v);
    }

    /**
     * Builds one DraggableNavAdapter over the shared items list and registers one binder per row
     * class, so each object in items is drawn by the binder for its type. Binder callbacks are
     * bound before registration. Drag support is attached only when an admin is in edit mode;
     * otherwise itemTouchHelper stays null and onStartDrag does nothing.
     */
    private void initAdapters() {
        organAdapter = new DraggableNavAdapter(items);
        organAdapter.init();
        organProviderBinder = new ManagersAdapter(this);
        deptBinder = new NavOrgAdapter();
        settingBinder = new DividerAdapter();
        bottomBinder = new LoadMoreAdapter();
        personBinder = new NavContactAdapter(this);
        bindBinderCallbacks();
        organAdapter.register(ManagerListItem.class, organProviderBinder);
        organAdapter.register(OrgItem.class, deptBinder);
        organAdapter.register(SettingItem.class, settingBinder);
        organAdapter.register(LoadMoreItem.class, bottomBinder);
        organAdapter.register(PersonItem.class, personBinder);
        organList.setAdapter(organAdapter);
        if (editModel && CurrentUser.get().isAdmin()) {
            OrgItemTouchCallback calllback = new OrgItemTouchCallback(organAdapter);
            itemTouchHelper = new ItemTouchHelper(calllback);
            itemTouchHelper.attachToRecyclerView(organList);
        }
        organAdapter.setListener(new DraggableNavAdapter.DragListener() {
            @Override
            public void onMoved(int fromPosition, int toPosition) {
                // Reports the reorder to the presenter using adapter positions.
                presenter.onItemMoved(fromPosition, toPosition);
            }

            @Override
            public void onStartDrag(RecyclerView.ViewHolder holder) {
                if (holder != null && itemTouchHelper != null)
                    itemTouchHelper.startDrag(holder);
            }

            @Override
            public void onOrgClick(OrgInfo org) {
                if (org == null)
                    return;
                // This fixed id sends the tap to the presenter's unallot screens: person picking
                // in select mode, the department page otherwise. Any other org is loaded in place,
                // after recording the click for an admin in edit mode.
                if (org.getId().equals("unallotpersonid_20170118")) { // 未分配人员组织
                    if (selectModel) {
                        presenter.openUnallotPersonSelect();
                    } else {
                        presenter.openUnallotDepartment();
                    }
                } else {
                    if (editModel && CurrentUser.get().isAdmin()) {
                        TeamSettings.setOrganStructListClicked(true);
                    }
                    presenter.loadOrg(org.getId());
                }
            }
        });
    }


    /**
     * The load-more row's callback toggles select-all in the presenter. For a person row, the
     * unselected and selected states go to onPersonClick, and disabled rows ignore the tap. Any
     * other state opens the user profile with request code 2, whose result reaches the presenter
     * through onActivityResult.
     */
    private void bindBinderCallbacks() {
        bottomBinder.setListener(new LoadMoreAdapter.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                presenter.toggleSelectAll();
            }
        });
        personBinder.setListener(new NavContactAdapter.SelectListener() {
            @Override
            public void onContactSelected(PersonItem item) {
                switch (item.getCheckState()) {
                    case UN_SELECT:
                    case SELECT:
                        if (item != null && item.getPersonDetail() != null) {
                            presenter.onPersonClick(item.getPersonDetail());
                        }
                        break;
                    case DISABLE:
                        break;
                    default:
                        IntentHelper.openUserInfoForResult(OrganStructureActivity.this, item.getPersonDetail(), 2);
                        break;
                }
            }
        });
    }

    /**
     * matchParent true gives a full-window popup, used by the menu tips; false wraps the content
     * for tips anchored to a view. The window is not focusable and has a transparent background.
     * bossTipPopup is set to the same new instance, so neither field still refers to the previous
     * popup.
     */
    private void createPopup(int bottomAreaId, int rootId, boolean matchParent) {
        if (matchParent) {
            actionPopup = new ActionPopupWindow(this,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    R.style.adminlocation_popupwindow_anim, bottomAreaId, rootId);
        } else {
            actionPopup = new ActionPopupWindow(this,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    R.style.adminlocation_popupwindow_anim, bottomAreaId, rootId);
        }
        actionPopup.setFocusable(false);
        actionPopup.setBackgroundDrawable(getResources().getDrawable(R.color.transparent));
        bossTipPopup = actionPopup;
    }

    /**
     * Reapplies the watermark for the current user when it is enabled, and hides it otherwise.
     */
    @Override
    public void onOrgChanged() {
        if (ClientConfig.getInstance().isWaterMarkEnabled()) {
            organList.setWaterMarkUp(true);
            organList.setWaterMarkCompanyName(getResources().getString(R.string.watermark_company));
            organList.setWaterMarkUserName(WatermarkHelper.getDisplayAccount(CurrentUser.get().name));
            organList.setIsShowWaterMark(true);
        } else {
            organList.setIsShowWaterMark(false);
        }
    }

    /**
     * In select mode with the new selection style, the select-all row is never shown. The
     * select-all row and the breadcrumb swap places: showing one hides the other. A null or empty
     * department name shows as blank, and the icon follows the select flag.
     */
    @Override
    public void updateSelectAllState(boolean showduty, boolean select, String department) {
        boolean show = showduty;
        if (TeamSettings.isNewContactSelectedStyle() && selectModel) {
            show = false;
        }
        if (show) {
            selectAllLayout.setVisibility(View.VISIBLE);
            selectAllRoot.setVisibility(View.VISIBLE);
            deptNameText.setText(TextUtils.isEmpty(department) ? "" : department);
            if (select) {
                selectAllImage.setImageResource(R.drawable.common_select_check);
            } else {
                selectAllImage.setImageResource(R.drawable.common_select_uncheck);
            }
            departmentList.setVisibility(View.GONE);
        } else {
            selectAllLayout.setVisibility(View.GONE);
            selectAllRoot.setVisibility(View.GONE);
            departmentList.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void setBreadcrumbVisible(Boolean edit) {
        departmentList.setVisibility(edit ? View.VISIBLE : View.GONE);
    }

    /**
     * Refills the shared list in place so the adapter keeps the same reference; null leaves the
     * current rows. Outside select mode, the scroll to the top is queued behind a decor-view post,
     * so it runs after the change is laid out.
     */
    @Override
    public void showItems(List<Object> items) {
        if (items != null) {
            this.items.clear();
            this.items.addAll(items);
            organAdapter.notifyDataSetChanged();
            if (selectModel == false) {
                getWindow().getDecorView().post(new Runnable() {
                    @Override
                    public void run() {
                        mHandler.post(scrollToTopRunnable); // 滚动到顶端
                    }
                });
            }
        }
    }

    /**
     * A non-null list replaces the breadcrumb entries and scrolls to the end.
     */
    @Override
    public void showBreadcrumb(List<OrgInfo> orgs) {
        departments.clear();
        if (orgs != null) {
            departments.addAll(orgs);
            departmentAdapter.notifyDataSetChanged();
            scrollDepartmentToEnd();
        }
    }

    /**
     * A null list empties the selection; the adapter and the bottom bar are refreshed in either
     * case.
     */
    @Override
    public void showSelectedPersons(List<Person> persons) {
        selectedPersons.clear();
        if (persons != null) {
            selectedPersons.clear();
            selectedPersons.addAll(persons);
        }
        selectedPersonAdapter.notifyDataSetChanged();
        refreshBottomBar();
    }

    /**
     * The right button starts hidden until showTitleRight shows it. In select mode, close returns
     * the selection through setSelectedResult before finishing. Back goes to presenter.onBack,
     * unless the close button is hidden, in which case it finishes directly.
     */
    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        titleBar.setTitleTextWidth(getResources().getDimensionPixelSize(R.dimen.titlebar_title_maxwidth_2));
        titleBar.setTopTitle(R.string.org_root_title);
        titleBar.setRightBtnStatus(View.INVISIBLE);
        titleBar.setRightBtnText(R.string.navorg_title_setting);
        if (hideCloseBtn) {
            titleBar.setBtnClose(View.GONE);
        } else {
            titleBar.setBtnClose(View.VISIBLE);
        }
        titleBar.getBtn_close().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectModel) {
                    presenter.setSelectedResult();
                }
                finish();
            }
        });
        titleBar.setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hideCloseBtn) {
                    OrganStructureActivity.this.finish();
                } else {
                    presenter.onBack();
                }
            }
        });
        getTitleBar().setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In new-style select mode the button's label holds the state: if it reads the
                // select-all string, the current org is selected, otherwise it is deselected.
                // Changing that label text elsewhere changes which branch runs.
                if (selectModel && TeamSettings.isNewContactSelectedStyle()) {
                    if (TextUtils.equals(((TextView) titleBar.getTopRightBtn()).getText(), CursorUtils.getStringById(R.string.navorg_title_top_right_selecedall))) {
                        presenter.selectCurrentOrg(true);
                    } else {
                        presenter.selectCurrentOrg(false);
                    }
                } else {
                    presenter.onTitleRightClick();
                }
            }
        });
    }

    /**
     * The list becomes INVISIBLE rather than GONE, so it keeps its layout space while the empty
     * view shows.
     */
    @Override
    public void setEmptyViewVisible(boolean visible) {
        emptyView.setVisibility(visible ? View.VISIBLE : View.GONE);
        organList.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void showTitleRight(boolean visible, String message) {
        if (visible) {
            titleBar.setRightBtnStatus(View.VISIBLE);
            titleBar.setRightBtnText(message);
        } else {
            titleBar.setRightBtnStatus(View.INVISIBLE);
        }
    }

    /**
     * Shows or hides the org header, and refreshes it when it is shown.
     */
    @Override
    public void setAddButtonVisible(boolean visible) {
        organInfoRoot.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            NavOrgHeader.getInstance(OrganStructureActivity.this).notifyDataSetChanged();
        }
    }

    @Override
    public void setAdminSettingVisible(boolean visible) {
        bottomSettingRoot.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Only true has an effect: the delete tip is queued behind the decor view so the list rows
     * exist to anchor it.
     */
    @Override
    public void setAdminMenuVisible(boolean visible) {
        if (visible) {
            getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    mHandler.post(deleteTipRunnable);
                }
            });
        }
    }

    /**
     * Writes false to its setting, then shows a full-window tip at the right.
     */
    @Override
    public void setDeptSettingMenuVisible(boolean visible) {
        if (visible) {
            TeamSettings.setAddOrDeleteDeptShown(false);
            createPopup(R.layout.navorg_bottom_setting_tips, R.id.layout_dept_add_people_tip, true);
            actionPopup.getTextView().setText(getResources().getString(R.string.navorg_setting_name_and_managers));
            if (!actionPopup.isShowing()) {
                actionPopup.showAtLocation(titleBar.getRootView(), Gravity.RIGHT, 0, 0);
            }
        }
    }

    /**
     * Shows a full-window tip at the left that uses the layout's own text.
     */
    @Override
    public void setLeaderMenuVisible(boolean visible) {
        if (visible) {
            AppSettings.setAddPeopleTips(false);
            createPopup(R.layout.dialog_dept_add_people_tips, R.id.layout_dept_add_people_tip, true);
            if (!actionPopup.isShowing()) {
                actionPopup.showAtLocation(titleBar.getRootView(), Gravity.LEFT, 0, 0);
            }
        }
    }

    /**
     * createPopup has just set bossTipPopup, so this shows the boss-and-managers tip. Its
     * dismissal then shows the drag tip, chaining the two hints.
     */
    @Override
    public void setUnallotMenuVisible(boolean visible) {
        if (visible) {
            TeamSettings.setDeptSettingShown(false);
            createPopup(R.layout.navorg_bottom_setting_tips, R.id.layout_dept_add_people_tip, true);
            if (bossTipPopup != null) {
                bossTipPopup.getTextView().setText(getResources().getString(R.string.navorg_setting_boss_and_managers));
                if (!bossTipPopup.isShowing()) {
                    bossTipPopup.showAtLocation(titleBar.getRootView(), Gravity.RIGHT, 0, 0);
                }
                bossTipPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        showDragTip();
                    }
                });
            }
        }
    }

    /**
     * Queues the drag tip only when the boss tip is absent or not showing; otherwise that tip's
     * dismiss listener shows it.
     */
    @Override
    public void setInviteMenuVisible(boolean visible) {
        if (visible) {
            if (bossTipPopup == null || !bossTipPopup.isShowing()) {
                getWindow().getDecorView().post(new Runnable() {
                    @Override
                    public void run() {
                        mHandler.post(dragTipRunnable);
                    }
                });
            }
        }
    }

    /**
     * When true, queues showCreateDeptTip until after layout.
     */
    @Override
    public void setDeptGroupVisible(boolean visible) {
        if (visible) {
            getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    mHandler.post(createDeptTipRunnable);
                }
            });
        }
    }

    /**
     * Results go to the presenter, including the profile opened with request code 2.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Posted from setInviteMenuVisible.
     */
    private Runnable dragTipRunnable = new Runnable() {
        @Override
        public void run() {
            showDragTip();
        }
    };

    /**
     * Posted from showItems outside select mode.
     */
    private Runnable scrollToTopRunnable = new Runnable() {
        @Override
        public void run() {
            organList.scrollToPosition(0);
        }
    };

    /**
     * Posted from setDeptGroupVisible.
     */
    private Runnable createDeptTipRunnable = new Runnable() {
        @Override
        public void run() {
            showCreateDeptTip();
        }
    };

    /**
     * Dismisses any tip popup first; both fields may point at the same window. Back then follows
     * the same rule as the title bar's left button.
     */
    @Override
    public void onBackPressed() {
        if (actionPopup != null) {
            actionPopup.dismiss();
        }
        if (bossTipPopup != null) {
            bossTipPopup.dismiss();
        }
        if (hideCloseBtn) {
            finish();
        } else {
            presenter.onBack();
        }
    }

    /**
     * 显示创建或绑定部门提示
     */
    public void showCreateDeptTip() {
        // The flag is cleared before the tip is shown, so it appears once each time the flag is
        // set. The tip hangs 15 dp up from the title bar's right button.
        if (AppSettings.isCreateOrBindDeptGroup()) {
            AppSettings.setCreateOrBindDeptGroup(false);
            showTip(R.layout.edit_colleague_change_dept_tip,
                    R.id.layout_add_deptmanager_dialog);
            actionPopup.getTextView().setText(R.string.navorg_create_or_bind_deptgroup_tips);
            actionPopup.setFocusable(false);
            actionPopup.setBackgroundDrawable(getResources().getDrawable(R.color.transparent));
            if (!actionPopup.isShowing()) {
                actionPopup.showAsDropDown(titleBar.getTopRightBtn(), 0,
                        -DensityUtils.dipToPx(this, 15.0F));
            }
        }
    }

    /**
     * A tap on the select-all icon asks the presenter to select the pending persons; other ids are
     * ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_organstruct_selectedall:
                presenter.selectPendingPersons(true);
                break;
        }
    }

    /**
     * The order matters. readIntent allocates the lists that the views and adapters wrap.
     * initAdapters creates deptBinder for bindDeptBinder. initBottomBar creates the panel that
     * initPresenter hands on. Registering on the bus last means events arrive only once the
     * presenter exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_organstruct_main);
        setWindowFlag();
        readIntent();
        initTitleBar(this);
        initViews();
        initAdapters();
        addOrganInfoView();
        initBottomBar();
        bindDeptBinder();
        initPresenter();
        AnalyticsHelper.logEvent("contact_org_open");
        BusProvider.register(this);
    }

    /**
     * Releases the header singleton and unregisters from the Otto bus, so no more events reach
     * this activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        NavOrgHeader.getInstance(this).release();
        BusProvider.unregister(this);
    }

    /**
     * Otto delivers CompensateInnerPersonsEvent here; a non-null event makes the presenter reload
     * the current list.
     */
    @Subscribe
    public void refreshViewByCompensateInnerPersons(CompensateInnerPersonsEvent bean) {
        if (bean != null) {
            presenter.refreshList();
        }
    }

}
