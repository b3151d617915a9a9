/*
 * Lets the user pick who an app is dredged for: only themself, all members, chosen departments,
 * chosen members or chosen roles. The submit switch state is sent with that choice through
 * AppDredgePresenter. Every row and radio tap goes through onClick, and checkOption keeps exactly
 * one radio checked. The department, member and role rows open pickers. Their results arrive in
 * onActivityResult for request codes 1 and 2, or in a router callback for roles. Each result fills
 * a selection list, is shown in the RecyclerView, and swaps the chooser layout for the change
 * layout. Submitting calls submitPermission, which picks the presenter call from the checked
 * radio. The presenter then calls back onCancel or onConfirm to leave the screen.
 */
package com.melvenix.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.model.AppIdHolder;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.ui.adapter.OrgSelectAdapter;
import com.melvenix.android.ui.contract.AppSelectContract;
import com.melvenix.android.ui.model.ChangeAppPermissionWrapper;
import com.melvenix.android.ui.presenter.AppDredgePresenter;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.SelectedPersonStore;
import com.melvenix.android.ui.SwipeBackActivity;
import com.dornemex.eas.eclite.message.openserver.AppAuthInfoResponse;
import com.dornemex.eas.eclite.model.OrgInfo;
import com.dornemex.eas.eclite.model.PortalModel;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.ui.invites.DepartmentSelectActivity;
import com.galvonex.contact.domain.SelectBackConfig;
import com.galvonex.contact.domain.ContactSelectOptions;
import com.galvonex.contact.personselected.PersonContactsSelectActivity;
import com.galvonex.ui.model.CheckableItem;
import com.galvonex.framework.router.RouteBuilder;
import com.galvonex.framework.router.CallbackAdapter;

import java.util.ArrayList;
import java.util.List;

public class DredgeAppActivity extends SwipeBackActivity implements View.OnClickListener,
        AppSelectContract.ContractPresenter {

    private LinearLayout selfLayout;
    private LinearLayout allMembersLayout;
    private RelativeLayout departmentLayout;
    private RelativeLayout memberLayout;
    private RelativeLayout roleLayout;
    private RadioButton selfRadio;
    private RadioButton allMembersRadio;
    private RadioButton departmentRadio;
    private RadioButton memberRadio;
    private RadioButton roleRadio;
    private TextView dredgePermissionText;
    private SwitchCompat dredgeSwitch;
    private LinearLayout changeTitleLayout;
    private TextView infoText;
    private RecyclerView mRecyclerView;
    private OrgSelectAdapter adapter;
    /**
     * Read from the "extra_type" intent extra, defaulting to 1 when the extra is absent.
     */
    private int mType = 1;
    private RelativeLayout dredgeAppLayout;
    private TextView changePermissionText;
    private RelativeLayout changeAppLayout;
    /**
     * Set to true once a picker result is shown in the change layout; onBackPressed uses it to
     * return to the chooser layout before leaving the activity.
     */
    private boolean hasSelection = false;
    private PortalModel mPortalModel;
    private String appCategory;
    private AppDredgePresenter presenter;
    private AppAuthInfoResponse.AuthInfo permissionDetail;

    /**
     * These three selection lists start empty and are never null; picker results fill them and
     * submitPermission hands the one matching the checked radio to the presenter.
     */
    private List<Person> selectedMembers = new ArrayList<>();
    private List<OrgInfo> selectedDepartments = new ArrayList<>();
    private List<CheckableItem> selectedRoles = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_dredge_app_layout);
        // The intent must be read before the presenter is built, because the presenter is then
        // given appCategory, mPortalModel and permissionDetail from it.
        readIntent(getIntent());
        initTitleBar(this);
        bindViews();
        setupViews();
        // Listeners are attached only after bindViews has resolved every view, since each
        // setOnClickListener call needs a non-null view.
        setClickListeners();

        presenter = new AppDredgePresenter(this, false);
        presenter.setView(this);
        presenter.start();
        presenter.setAppId(appCategory);
        presenter.setAppPortalModel(mPortalModel);
        presenter.setPermissionInfo(permissionDetail);
    }

    private void readIntent(Intent intent) {
        mType = intent.getIntExtra("extra_type", 1);
        // mPortalModel must be present: onCancel and submitPermission both call getAppId on it.
        mPortalModel = (PortalModel) getIntent().getSerializableExtra("extra_app_portal");
        appCategory = getIntent().getStringExtra("extra_app_category");
        // May be null when the caller has no current permission info; each picker launcher checks
        // for that before copying ids.
        permissionDetail = (AppAuthInfoResponse.AuthInfo) getIntent().getSerializableExtra("extra_app_permission_detail");
    }

    @Override
    public void loadData() {
        // Closes the loading dialog opened by removeApp.
        LoadingDialogHelper.getInstance().dismissDialog();
    }

    @Override
    public void onCancel() {
        Intent intent = new Intent();
        intent.setClass(this, DredgeAppSuccessActivity.class);
        intent.putExtra("extra_app_portal", mPortalModel);
        // The message is chosen by the first checked radio in order self, all members, department,
        // member; anything else falls through to the roles string.
        intent.putExtra("extra_app_open_success_info", selfRadio.isChecked() ? getString(R.string.ext_85) : allMembersRadio.isChecked() ? getString(R.string.ext_86) : departmentRadio.isChecked() ? getString(R.string.ext_87) : memberRadio.isChecked() ? getString(R.string.ext_88) : getString(R.string.dredge_app_for_roles));
        startActivity(intent);
        finish();
        // Posting the AppIdHolder lets the bus subscriber in DredgeAppChangeActivity reload the
        // permission info for this app id.
        BusProvider.getBus().postToMainThread(new AppIdHolder(mPortalModel.getAppId()));
    }

    @Override
    public void onConfirm() {
        finish();
    }

    @Override
    public void onResult(AppSelectContract.ContractView itemSelected) {
        onSelectedItem(itemSelected);
    }

    public void onSelectedItem(AppSelectContract.ContractView itemSelected) {
    }

    @Override
    public void removeApp(String result) {
        // Shows a loading dialog with the given text; loadData is the callback that closes it.
        LoadingDialogHelper.getInstance().showDialog(this, result);
    }

    @Override
    public void addApp(String result) {
        ToastUtils.showShortToast(this, result);
    }

    private void bindViews() {
        selfLayout = (LinearLayout) findViewById(R.id.ll_self);
        allMembersLayout = (LinearLayout) findViewById(R.id.ll_all_members);
        departmentLayout = (RelativeLayout) findViewById(R.id.rl_department);
        memberLayout = (RelativeLayout) findViewById(R.id.rl_member);
        roleLayout = (RelativeLayout) findViewById(R.id.rl_role);
        selfRadio = (RadioButton) findViewById(R.id.cb_self);
        allMembersRadio = (RadioButton) findViewById(R.id.cb_all_members);
        departmentRadio = (RadioButton) findViewById(R.id.cb_department);
        memberRadio = (RadioButton) findViewById(R.id.cb_member);
        roleRadio = (RadioButton) findViewById(R.id.cb_role);
        dredgePermissionText = (TextView) findViewById(R.id.tv_dredge_permission);
        dredgeSwitch = (SwitchCompat) findViewById(R.id.sc_switch);
        changeTitleLayout = (LinearLayout) findViewById(R.id.ll_change_title);
        infoText = (TextView) findViewById(R.id.tv_info);
        mRecyclerView = (RecyclerView) findViewById(R.id.rv_list);
        changePermissionText = (TextView) findViewById(R.id.tv_dredge_permission_change);
        dredgeAppLayout = (RelativeLayout) findViewById(R.id.rl_dredge_app);
        changeAppLayout = (RelativeLayout) findViewById(R.id.rl_change_app);
    }

    private void setupViews() {
        // Starts with "self" selected and the switch on, so an immediate submit sends the self
        // option with status 1.
        selfRadio.setChecked(true);
        allMembersRadio.setChecked(false);
        departmentRadio.setChecked(false);
        memberRadio.setChecked(false);
        roleRadio.setChecked(false);
        dredgeSwitch.setChecked(true);
        // The list is vertical and shares one OrgSelectAdapter, which is refilled with member,
        // department or role rows depending on the picker.
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        ((LinearLayoutManager) mLayoutManager).setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
        adapter = new OrgSelectAdapter(this);
        mRecyclerView.setAdapter(adapter);
        titleBar.setTopTitle(R.string.ext_90);
    }

    private void setClickListeners() {
        // Both the row layouts and their radio buttons are routed to onClick, so tapping anywhere
        // on a row selects that option.
        selfLayout.setOnClickListener(this);
        allMembersLayout.setOnClickListener(this);
        departmentLayout.setOnClickListener(this);
        memberLayout.setOnClickListener(this);
        roleLayout.setOnClickListener(this);
        selfRadio.setOnClickListener(this);
        allMembersRadio.setOnClickListener(this);
        departmentRadio.setOnClickListener(this);
        memberRadio.setOnClickListener(this);
        roleRadio.setOnClickListener(this);
        dredgePermissionText.setOnClickListener(this);
        changePermissionText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_self:
            case R.id.cb_self:
                checkOption(R.id.cb_self);
                // Self and all-members need no picker, so the submit text is enabled right away.
                dredgePermissionText.setEnabled(true);
                break;
            case R.id.ll_all_members:
            case R.id.cb_all_members:
                checkOption(R.id.cb_all_members);
                dredgePermissionText.setEnabled(true);
                break;
            case R.id.rl_department:
            case R.id.cb_department:
                checkOption(R.id.cb_department);
                openDepartmentSelect();
                // While a picker-based option is checked, the dredgePermissionText submit stays
                // disabled until self or all members is chosen again.
                dredgePermissionText.setEnabled(false);
                break;
            case R.id.rl_member:
            case R.id.cb_member:
                checkOption(R.id.cb_member);
                // The member selection is cleared before the picker opens, so a cancelled pick
                // leaves an empty member list. Departments and roles are not cleared here.
                selectedMembers.clear();
                openPersonSelect();
                dredgePermissionText.setEnabled(false);
                break;
            case R.id.rl_role:
            case R.id.cb_role:
                checkOption(R.id.cb_role);
                openRoleSelect();
                dredgePermissionText.setEnabled(false);
                break;
            case R.id.tv_dredge_permission:
            case R.id.tv_dredge_permission_change:
                // the switch state is sent as 1 (on) or 0 (off)
                boolean enable = dredgeSwitch.isChecked();
                int open = enable ? 1 : 0;
                submitPermission(open);
                break;
        }
    }

    private void openDepartmentSelect() {
        Intent intent = new Intent(DredgeAppActivity.this, DepartmentSelectActivity.class);
        ArrayList<String> orgIds = new ArrayList<>();
        if (permissionDetail != null) {
            // Ids the app is already opened for go to DepartmentSelectActivity under
            // "extra_whitelist_lightapp"; request code 2 is handled in onActivityResult.
            orgIds.addAll(permissionDetail.getOrgIds());
        }
        intent.putStringArrayListExtra("extra_whitelist_lightapp", orgIds);
        intent.putExtra("is_multiple_choice", true);
        startActivityForResult(intent, 2);
    }

    private void openPersonSelect() {
        Intent intent = new Intent(DredgeAppActivity.this, PersonContactsSelectActivity.class);
        ContactSelectOptions configInfo = new ContactSelectOptions();
        configInfo.setTitle(getResources().getString(R.string.personcontactselect_default_title));
        configInfo.setBottomBtnText(getResources().getString(R.string.personcontactselect_btnText_confirm));
        configInfo.setShowOrganizationView(true);
        configInfo.setShowGroupView(true);
        configInfo.setShowMe(false);
        ArrayList<String> personIds = new ArrayList<>();
        if (permissionDetail != null) {
            personIds.addAll(permissionDetail.getPersonIds());
        }
        // The current user is added to the whitelist only if not already there, so the id is never
        // duplicated.
        if (!personIds.contains(CurrentUser.get().id))
            personIds.add(CurrentUser.get().id);
        configInfo.setWhitePersonIds(personIds);
        intent.putExtra("intent_personcontact_select_personcontactuiinfo", configInfo);
        SelectBackConfig backConfig = new SelectBackConfig();
        backConfig.setNeedPersonListBack(true);
        intent.putExtra("personcontactselect_needresult_type", backConfig);
        intent.putExtra("is_multiple_choice", true);
        // Request code 1 matches the member branch of onActivityResult, which reads the picked
        // people from SelectedPersonStore rather than from the intent.
        startActivityForResult(intent, 1);
    }

    private void openRoleSelect() {
        ArrayList<String> roleIds = new ArrayList<>();
        if (permissionDetail != null) {
            roleIds.addAll(permissionDetail.getRoleIds());
        }
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("extra_whitelist_lightapp", roleIds);
        // The role picker is opened through the router, so its result arrives in the
        // CallbackAdapter below and never reaches onActivityResult.
        RouteBuilder.request(this, "cloudhub://dredgeApp/selectRole")
                .setBundle(bundle)
                .start(new CallbackAdapter() {
                    @Override
                    public void onFailure(Object o) {
                    }

                    @Override
                    public void onComplete(boolean b, Object o) {
                        onRolesLoaded(b, (List<CheckableItem>) o);
                    }

                    public void onRolesLoaded(boolean b, List<CheckableItem> checkableItems) {
                        // Only a successful result replaces selectedRoles and shows the change
                        // layout. For example, three picked roles give three ROLE rows in the
                        // list.
                        if (b) {
                            selectedRoles.clear();
                            selectedRoles.addAll(checkableItems);
                            dredgeAppLayout.setVisibility(View.GONE);
                            changeAppLayout.setVisibility(View.VISIBLE);
                            hasSelection = true;
                            infoText.setText(getResources().getString(R.string.dredge_app_for_roles));

                            List<ChangeAppPermissionWrapper> data = new ArrayList<>();
                            for (int i = 0; i < checkableItems.size(); i++) {
                                ChangeAppPermissionWrapper wrapper = new ChangeAppPermissionWrapper();
                                wrapper.setViewType(ChangeAppPermissionWrapper.ViewType.ROLE);
                                wrapper.setRoleData(checkableItems.get(i));
                                data.add(wrapper);
                            }

                            mRecyclerView.setVisibility(View.VISIBLE);
                            adapter.setItems(data);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    private void checkOption(int id) {
        // Each radio is checked only when its own id matches, so checkOption(R.id.cb_member)
        // leaves memberRadio alone checked.
        selfRadio.setChecked(id == selfRadio.getId());
        allMembersRadio.setChecked(id == allMembersRadio.getId());
        departmentRadio.setChecked(id == departmentRadio.getId());
        memberRadio.setChecked(id == memberRadio.getId());
        roleRadio.setChecked(id == roleRadio.getId());
    }

    private void submitPermission(int openStatus) {
        // Branches follow the radio order; when none of the first four is checked, the roles
        // branch runs. Each call sends the network id from UserPrefs, the app id and openStatus 1
        // or 0.
        if (selfRadio.isChecked()) {
            presenter.saveOnlySelf(UserPrefs.getNetworkId(), mPortalModel.getAppId(), openStatus);
        } else if (allMembersRadio.isChecked()) {
            presenter.saveAllVisible(UserPrefs.getNetworkId(), mPortalModel.getAppId(), openStatus);
        } else if (departmentRadio.isChecked()) {
            presenter.saveSelectedOrgs(UserPrefs.getNetworkId(), mPortalModel.getAppId(), selectedDepartments, openStatus);
        } else if (memberRadio.isChecked()) {
            presenter.saveSelectedPersons(UserPrefs.getNetworkId(), mPortalModel.getAppId(), selectedMembers, openStatus);
        } else {
            presenter.saveSelectedRoles(UserPrefs.getNetworkId(), mPortalModel.getAppId(), selectedRoles, openStatus);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picker results are ignored, so the selection lists and layouts keep
        // their previous state.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // The member picker returns people through the SelectedPersonStore singleton;
                    // the store is cleared at the end of this branch so a later result cannot
                    // reuse them.
                    List<Person> persons = (List<Person>) SelectedPersonStore.getInstance().getObject();
                    List<Person> selectedData = new ArrayList<>();
                    // With a null or empty pick, selectedMembers keeps its previous contents
                    // (emptied in onClick), and the change layout is still shown with an empty
                    // list.
                    if (persons != null && !persons.isEmpty()) {
                        selectedMembers.clear();
                        selectedMembers.addAll(persons);
                        selectedData.addAll(persons);
                    }

                    dredgeAppLayout.setVisibility(View.GONE);
                    changeAppLayout.setVisibility(View.VISIBLE);
                    hasSelection = true;
                    infoText.setText(getResources().getString(R.string.dredge_app_for_members));

                    List<ChangeAppPermissionWrapper> wrappers = new ArrayList<>();
                    for (int i = 0; i < selectedData.size(); i++) {
                        ChangeAppPermissionWrapper wrapper = new ChangeAppPermissionWrapper();
                        wrapper.setViewType(ChangeAppPermissionWrapper.ViewType.MEMBER);
                        wrapper.setPersonDetail(selectedData.get(i));
                        wrappers.add(wrapper);
                    }

                    mRecyclerView.setVisibility(View.VISIBLE);
                    adapter.setItems(wrappers);
                    adapter.notifyDataSetChanged();
                    SelectedPersonStore.getInstance().clear();
                    break;
                case 2:
                    ArrayList<OrgInfo> orgInfoList = new ArrayList<>();
                    // Departments come back as a serializable list under "department_names_list";
                    // an empty result leaves selectedDepartments unchanged but still shows the
                    // change layout.
                    List<OrgInfo> orgIds = (List<OrgInfo>) data.getSerializableExtra("department_names_list");
                    if (orgIds != null && !orgIds.isEmpty()) {
                        selectedDepartments.clear();
                        selectedDepartments.addAll(orgIds);
                        orgInfoList.addAll(orgIds);
                    }
                    dredgeAppLayout.setVisibility(View.GONE);
                    changeAppLayout.setVisibility(View.VISIBLE);
                    hasSelection = true;
                    infoText.setText(getResources().getString(R.string.dredge_app_for_department));

                    List<ChangeAppPermissionWrapper> changeAppPermissionWrappers = new ArrayList<>();
                    for (int i = 0; i < orgInfoList.size(); i++) {
                        ChangeAppPermissionWrapper wrapper = new ChangeAppPermissionWrapper();
                        wrapper.setViewType(ChangeAppPermissionWrapper.ViewType.DEPARTMENT);
                        wrapper.setOrgInfo(orgInfoList.get(i));
                        changeAppPermissionWrappers.add(wrapper);
                    }

                    mRecyclerView.setVisibility(View.VISIBLE);
                    adapter.setItems(changeAppPermissionWrappers);
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press after a picker result only returns to the chooser layout; the next
        // one leaves the activity.
        if (hasSelection) {
            hasSelection = false;
            dredgeAppLayout.setVisibility(View.VISIBLE);
            changeAppLayout.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }
}
