/*
 * Drives an organization-tree screen that browses one department at a time and, depending on
 * launch extras, lets the user select people, edit or reorder departments, or open department
 * management. setIntent reads the extras and builds a NavOrgDataLoader, so it must run before
 * loadOrg and before any method that touches dataLoader. setView and, for admins in edit mode,
 * setAdminPanel must also come first. loadOrg fetches a department, keeps it as currentOrg,
 * refreshes the view pieces and asks the loader to rebuild the rows, which return through
 * onItemsChanged. The chosen people live in selectedPersons, which other screens exchange through
 * the SelectedPersonStore singleton and which is mirrored into SelectionHolder, NavOrgHelper and
 * OrgSelection.
 */
package com.galvonex.contact.navorg.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.dao.PersonDataHelper;
import com.melvenix.android.prefs.AppSettings;
import com.melvenix.android.prefs.TeamSettings;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.SelectedPersonStore;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtils;
import com.melvenix.android.util.UrlHelper;
import com.melvenix.android.ui.activity.AddSonDepartmentActivity;
import com.melvenix.android.ui.activity.NavOrgManagementActivity;
import com.melvenix.android.ui.fragment.XTNavOrgLastFragmentActivity;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.message.openserver.AddPersonRequest;
import com.dornemex.eas.eclite.message.openserver.ContactListResponse;
import com.dornemex.eas.eclite.message.openserver.EmptyResponse2;
import com.dornemex.eas.eclite.message.openserver.OrderOrgRequest;
import com.dornemex.eas.eclite.message.openserver.OrgDetailResponse2;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.model.OrgInfo;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.support.net.BaseResponse;
import com.dornemex.eas.eclite.support.net.NetRequestHelper;
import com.dornemex.eas.eclite.ui.CollectionContactActivity;
import com.dornemex.eas.eclite.ui.callback.ResultCallback;
import com.galvonex.contact.DeptGroupDetailActivity;
import com.dornemex.eas.eclite.ui.contact.request.ChatGroupIdRequest;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.contact.helper.SelectionLimitChecker;
import com.galvonex.contact.navorg.DeptAdminPanel;
import com.galvonex.contact.navorg.NavOrgDataLoader;
import com.galvonex.contact.navorg.model.OrgItem;
import com.galvonex.contact.navorg.model.PersonItem;
import com.galvonex.contact.navorg.cache.NavOrgHelper;
import com.galvonex.contact.navorg.cache.OrgSelection;
import com.galvonex.contact.navorg.cache.OrgTreeCache;
import com.galvonex.contact.navorg.cache.PersonIdsRequest;
import com.galvonex.contact.navorg.cache.PersonInfo;
import com.galvonex.contact.navorg.cache.SelectionHolder;
import com.galvonex.contact.request.AdminLoginRequest;
import com.galvonex.im.chat.ui.ChatActivity;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.request.OrgPersonsRequest;
import com.galvonex.search.SearchParam;
import com.galvonex.search.forwardingselect.SearchCommonActivity;
import com.galvonex.utils.RxUtils;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the view contract's presenter and also receives row lists and loaded people back from
 * the data loader it creates.
 */
public class NavOrgPresenter implements NavOrgContract.Presenter, NavOrgDataLoader.LoaderCallback {
    private NavOrgContract.View2 listView;
    public final int defaultType = 1;
    private Intent intent;
    private Context context;
    private NavOrgDataLoader dataLoader;
    /**
     * The last department that loaded successfully; it is null until the first load succeeds, and
     * many handlers read its id, parent id or counts.
     */
    private OrgDetailResponse2 currentOrg;
    private String url;
    /**
     * Rows currently shown, a mix of OrgItem and PersonItem objects; the field is reassigned only
     * by onItemsChanged and is reordered in place by onItemMoved.
     */
    private List<Object> itemList = new ArrayList<>();
    /**
     * Breadcrumb entries: the loaded department's ancestors followed by a synthetic entry for the
     * department itself.
     */
    private List<OrgInfo> parentOrgList = new ArrayList<>();
    /**
     * Created empty in initFromIntent and pre-filled from SelectedPersonStore. applySelection may
     * swap in a new list object, so code that wants the current selection must read this field
     * rather than keep an older reference.
     */
    private List<Person> selectedPersons;
    /**
     * Members of the chat group named by the groupId extra; the loader is told to show them as
     * disabled.
     */
    private List<Person> groupMembers = null;
    private ArrayList<String> leaderIdList;
    private Intent forwardIntent;
    /**
     * People most recently reported by the loader through onDataLoaded; selectPendingPersons
     * toggles exactly this set.
     */
    private List<Person> pendingPersons = new ArrayList<>();

    /**
     * Flipped by toggleSelectAll and reset to false on every successful department load, so a new
     * department always starts with select-all off.
     */
    private boolean selectAllMode = false;
    private boolean isEditMode = false;
    private boolean isSelectMode = false;
    private boolean isMultipleChoice = false;
    private boolean isForwardMultiMode = false;
    private boolean showEmptySelectedBtn = false;
    private boolean isFromDeptAddPeople = false;
    private boolean showSelectAll = true;
    private boolean isFromChatting = false;
    private boolean isShowMe = false;
    private boolean isFromLightAppSetDept = false;
    private boolean isFromConcernPersons = false;
    /**
     * Sent as the request type only when isFromConcernPersons is set.
     */
    private int concernPersonsType = 10;

    private String fromWhere = "";
    private int type;
    private String groupId = "";
    private String chatGroupId = "";
    /**
     * Static so that isInBlacklist can be called without an instance; each initFromIntent
     * overwrites it for every instance, even with null when the extra is absent.
     */
    private static List<String> selectBlacklist = null;
    private boolean isFromScheme = false;
    /**
     * Mirrors the select-all flag reported through onConfirmState and is cleared when a load ends.
     * selectPendingPersons reads it to choose between toggling and only adding.
     */
    private boolean loading = false;

    //人数限制类型
    private int limitType = -1;

    public NavOrgPresenter(Context context) {
        this.context = context;
    }

    /**
     * Reads all launch extras into fields and configures the data loader. Without an intent, the
     * flags keep their field defaults and only the store handoff and loader setup run.
     */
    private void initFromIntent() {
        selectedPersons = new ArrayList<>();
        dataLoader = new NavOrgDataLoader(context);
        dataLoader.setCallback(this);
        if (null != intent) {
            isEditMode = intent.getBooleanExtra("intent_is_editModel", false);
            isSelectMode = intent.getBooleanExtra("intent_is_selectmodel", false);
            isMultipleChoice = intent.getBooleanExtra("is_multiple_choice", false);
            forwardIntent = intent.getParcelableExtra("forward_intent");
            showEmptySelectedBtn = intent.getBooleanExtra("is_show_bottom_btn_selected_empty", false);
            isFromDeptAddPeople = intent.getBooleanExtra("IS_FROM_DEPT_ADD_PEOPLE", false);
            fromWhere = intent.getStringExtra("fromwhere");
            showSelectAll = intent.getBooleanExtra("intent_is_show_selectAll", true);
            groupId = intent.getStringExtra("intent_extra_groupid");
            isFromChatting = intent.getBooleanExtra("intent_extra_from_chatting", false);
            groupMembers = Cache.getGroupParticipants(groupId);
            // Ids in this list are passed to the loader as disabled, next to the group members.
            leaderIdList = (ArrayList<String>) intent.getSerializableExtra("intent_leaderid_list");
            isShowMe = intent.getBooleanExtra("intent_is_showMe", false);
            selectBlacklist = intent.getStringArrayListExtra("intent_select_persons_blacklist");
            isFromScheme = intent.getBooleanExtra("intent_isform_scheme", false);
            isFromLightAppSetDept = intent.getBooleanExtra("intent_isfrom_lightapp_setdetp_header", false);
            isFromConcernPersons = intent.getBooleanExtra("intent_is_from_select_concernpersons", false);
            concernPersonsType = intent.getIntExtra("intent_concernPersons_type", 10);
            isForwardMultiMode = intent.getBooleanExtra("forward_multi_mode", false);
        }

        // A preselection arrives through the shared store rather than as an extra. It is cleared
        // right after being copied so that it cannot leak into a later screen that reads the same
        // store.
        if (null != SelectedPersonStore.getInstance().getObject()) {
            selectedPersons.addAll((List<Person>) SelectedPersonStore.getInstance().getObject());
        }
        SelectedPersonStore.getInstance().clear();
        // Edit mode hides the unallotted row, and select mode makes rows checkable; these settings
        // hold for the life of the presenter.
        dataLoader.setHideUnallotRow(isEditMode);
        dataLoader.setCheckable(isSelectMode);
        dataLoader.setShowMe(isShowMe);
        dataLoader.setDisabledPersons(groupMembers);
        dataLoader.setDisabledIds(leaderIdList);

    }

    @Override
    public void setIntent(Intent intent) {
        this.intent = intent;
        // All state is rebuilt from the new intent, including a fresh selection list and a new
        // loader.
        initFromIntent();
    }

    @Override
    public void setView(NavOrgContract.View2 view) {
        this.listView = view;
    }

    @Override
    public void setAdminPanel(DeptAdminPanel panel) {
        this.deptAdminPanel = panel;
    }

    @Override
    public void loadOrg(String orgId) {
        // Cleared so that a title click cannot open the chat group of the previously shown
        // department while the new group id is still being fetched.
        chatGroupId = "";
        LoadingDialogHelper.getInstance().showDialog(context, context.getString(R.string.contact_please_wait));
        // Any type other than -1 uses the org-and-persons endpoint; -1 switches to the other
        // endpoint.
        if (type != -1) {
            url = UrlHelper.getUrl("openaccess/contacts/getOrgAndPersons");
        } else {
            url = UrlHelper.getUrl("openaccess/contacts/getClientOrgCasvirPersons");
        }

        OrgPersonsRequest request = new OrgPersonsRequest(url, new NetworkResponse2.RequestCallback<OrgDetailResponse2>() {
            @Override
            protected void onError(NetworkException exception) {
                ToastUtils.showShortToast(context, exception.getErrorMessage());
                LoadingDialogHelper.getInstance().dismissDialog();
                loading = false;
            }

            @Override
            protected void onSuccess(OrgDetailResponse2 org) {
                // Responses that arrive after the activity starts finishing are dropped, so no
                // view or dialog is touched on a dying screen.
                if (!ActivityUtils.isContextFinishing(context)) {
                    // In this launch mode, the loaded department is not rendered here; the
                    // department-setting page opens instead.
                    if (isFromLightAppSetDept) {
                        LoadingDialogHelper.getInstance().dismissDialog();
                        loading = false;
                        openDeptSettingPage(org);
                    } else if (!handleEmptyOrg(org)) {
                        loading = false;
                        selectAllMode = false;
                        // currentOrg must be assigned before updateTitleButton, whose select-mode
                        // branch reads currentOrg.id to pick the select-all or delete-all label.
                        currentOrg = org;
                        updateTitleButton(org);
                        updateSubOrgVisibility(org);
                        updateAddButton(org);
                        updateBreadcrumb(org);
                        updateAdminSetting(org);
                        dataLoader.setFiltered(isMultipleChoice);
                        // The loader receives the selection before rebuilding rows, so the rows
                        // come out with the correct check marks.
                        dataLoader.setSelectedPersons(selectedPersons);
                        dataLoader.clearMissingIds();
                        dataLoader.refreshItems(org, false);
                        LoadingDialogHelper.getInstance().dismissDialog();
                        // showItems reads itemList, which the loader replaces through
                        // onItemsChanged when it rebuilds the rows.
                        listView.showItems(itemList);
                        listView.showSelectedPersons(selectedPersons);
                        updateAdminMenuItem(org);
                        updateDeptSettingMenu(org);
                        updateUnallotMenu(org);
                        updateInviteMenu(org);

                        // Fetches the department chat group only when the user is one of this
                        // department's admins, which can later change the title button again.
                        loadChatGroupId(org);
                        // In the new selected-style multi-select flow, each loaded department is
                        // cached by id.
                        if (TeamSettings.isNewContactSelectedStyle() && isSelectMode) {
                            OrgTreeCache.getInstance().putOrg(org.id, org);
                        }
                        dataLoader.saveMissingPersons();
                    }
                }
            }
        });
        request.setOrgId(orgId);
        // The concern-persons type is added only for that entry path; otherwise, the request
        // carries only the org id.
        if (isFromConcernPersons) {
            request.setType(concernPersonsType);
        }
        RequestManager.getInstance().executeAsync(request);
    }

    @Override
    public void onItemsChanged(List<Object> itemList) {
        // Loader callback that replaces the row list; the next showItems call displays it.
        this.itemList = itemList;
    }

    @Override
    public void onDataLoaded(List<Person> persons) {
        // A null list leaves the previous pending people untouched; a non-null list, even an empty
        // one, replaces them.
        if (persons != null) {
            pendingPersons.clear();
            pendingPersons.addAll(persons);
        }
    }

    @Override
    public void onConfirm() {
        Intent backIntent = new Intent();
        // The selection goes back through the shared store, not in the result intent; the intent
        // only carries the confirm-to-end flag that makes callers finish as well.
        SelectedPersonStore.getInstance().setObject(selectedPersons);
        backIntent.putExtra("intent_is_confirm_to_end", true);
        ((Activity) context).setResult(Activity.RESULT_OK, backIntent);
        if (isFromDeptAddPeople) {
            TrackUtils.reportWithLabel("contact_mem_add_tap", context.getResources().getString(R.string.colleague_fragment_navOrg));
        }
        // In forward multi mode, the result also carries the multi-send flag, and the saved
        // forward intent is handed to IntentHelper before the screen closes.
        if (isForwardMultiMode) {
            backIntent.putExtra("forward_multi_send", true);
            IntentHelper.buildForwardIntent(context, forwardIntent);
        }
        ((Activity) context).finish();
    }

    @Override
    public void toggleSelectAll() {
        // Each call flips select-all and rebuilds the current department's rows with that flag, so
        // two calls return to the original state.
        selectAllMode = !selectAllMode;
        dataLoader.refreshItems(currentOrg, selectAllMode);
        listView.showItems(itemList);
    }

    @Override
    public void onBack() {
        // Back climbs one level while the department has a parent. Only at the root does it finish
        // the screen, storing the selection first when in select mode.
        if (null != currentOrg && !StringUtils2.isEmpty(currentOrg.getParentId())) {
            loadOrg(currentOrg.getParentId());
        } else {
            if (isSelectMode) {
                setSelectedResult();
            }
            ((Activity) context).finish();
        }
    }

    @Override
    public void openUnallotDepartment() {
        // Does nothing when no department is loaded or when it has no unallotted people.
        if (null != currentOrg && currentOrg.unallotPersonCount > 0) {
            Intent intent = new Intent();
            intent.setClass(context, XTNavOrgLastFragmentActivity.class);
            intent.putExtra("orgName", context.getString(R.string.org_unallot_department));
            intent.putExtra("isOrgItemClick", true);
            ((Activity) context).startActivityForResult(intent, 1);
            ((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
    }

    @Override
    public void openUnallotPersonSelect() {
        if (null != currentOrg && currentOrg.unallotPersonCount > 0) {
            Intent intent = new Intent();
            intent.setClass(context, CollectionContactActivity.class);
            intent.putExtra("forward_intent", forwardIntent);
            intent.putExtra("forward_multi_mode", isForwardMultiMode);
            intent.putExtra("orgName", context.getString(R.string.org_unallot_department));
            intent.putExtra("is_multiple_choice", isMultipleChoice);
            // The current selection is handed to the next screen through the store; request code
            // 291 is handled in onActivityResult, which reads the store back.
            SelectedPersonStore.getInstance().setObject(selectedPersons);
            intent.putExtra("intent_is_from_what", context.getResources().getString(R.string.person_select_choose_item));
            intent.putExtra("intent_org_name", "");
            intent.putExtra("fromwhere", fromWhere);
            intent.putExtra("intent_is_show_selectAll", showSelectAll);
            intent.putExtra("is_show_bottom_btn_selected_empty", showEmptySelectedBtn);
            intent.putExtra("IS_FROM_UnallotPersonSelect", true);
            intent.putExtra("intent_extra_from_chatting", isFromChatting);
            intent.putExtra("extra_intent_groupid_from_chat", groupId);
            intent.putExtra("is_show_myself", isShowMe);
            ((Activity) context).startActivityForResult(intent, 291);
        }
    }

    @Override
    public void setSelectedResult() {
        Intent intent = new Intent();
        // Publishes the selection through the store with an empty RESULT_OK intent and does not
        // finish the activity.
        SelectedPersonStore.getInstance().setObject(selectedPersons);
        ((Activity) context).setResult(Activity.RESULT_OK, intent);
    }

    @Override
    public void onTitleRightClick() {
        // A department admin gets the chat group when its id is known, and otherwise the group
        // detail page. A company admin at the root gets management instead. Both detail and
        // management use request code 7, which reloads the department on return.
        if (isOrgAdmin(currentOrg)) {
            if (!TextUtils.isEmpty(chatGroupId)) {
                Intent intent = new Intent();
                intent.setClass(context, ChatActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("groupId", chatGroupId);
                context.startActivity(intent);
            } else {
                Intent intent = new Intent();
                intent.setClass(context, DeptGroupDetailActivity.class);
                intent.putExtra(DeptGroupDetailActivity.EXTRA_DEPT_NAME, currentOrg.getName());
                intent.putExtra("intent_from_current_persons_count", currentOrg.personCountAll);
                intent.putExtra(DeptGroupDetailActivity.EXTRA_ORG_ID, currentOrg.getId());
                intent.putExtra("intent_from_org_orgperonsresponse", currentOrg);
                ((Activity) context).startActivityForResult(intent, 7);
            }
        } else if (CurrentUser.get().isAdmin() && null != currentOrg && TextUtils.isEmpty(currentOrg.parentId)) {
            // Reached only by an admin at the root department, because isOrgAdmin is false at the
            // root.
            TrackUtils.reportSimple("contact_mng_manage_open");
            Intent intent = new Intent();
            intent.setClass(context, NavOrgManagementActivity.class);
            ((Activity) context).startActivityForResult(intent, 7);
            TrackUtils.reportSimple("contact_mng_open");
        }
    }

    /**
     * 进入搜索页面
     */
    @Override
    public void openSearch() {
        // The search page is configured for multi-select person search with selectable
        // departments; showing oneself and the concern-persons mode follow this screen's flags.
        SearchParam searchParam = new SearchParam();
        Intent intent = new Intent();
        intent.setClass(context, SearchCommonActivity.class);
        intent.putExtra("forward_multi_mode", false);
        searchParam.setExactMatch(false);
        searchParam.setPermissionType(0);
        searchParam.setDeptSelectable(true);
        searchParam.setMultiSelect(true);
        searchParam.setSelectAllOnly(false);
        searchParam.setUpdateContactCache(true);
        searchParam.setSearchGroup(false);
        searchParam.setShowMe(isShowMe);
        searchParam.setSearchPortal(false);
        searchParam.setSearchPerson(true);
        searchParam.setFromConcernPersons(isFromConcernPersons);

        // Search reads the current selection from the store and returns its result the same way,
        // under request code 291.
        SelectedPersonStore.getInstance().setObject(selectedPersons);
        intent.putExtra("search_param", searchParam);
        ((Activity) context).startActivityForResult(intent, 291);
        ((Activity) context).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

    }

    @Override
    public void sendAdminLoginRequest() {
        // Fires the admin login request asynchronously; neither callback acts on the result.
        AdminLoginRequest request = new AdminLoginRequest(new NetworkResponse2.RequestCallback<Void>() {
            @Override
            protected void onError(NetworkException exception) {

            }

            @Override
            protected void onSuccess(Void result) {

            }
        });
        RequestManager.getInstance().executeAsync(request);
    }

    @Override
    public void refreshList() {
        // Redraws the current department with select-all off; it does nothing until setIntent has
        // created the loader.
        if (null != dataLoader) {
            dataLoader.refreshItems(currentOrg, false);
            listView.showItems(itemList);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dispatches results by request code. Codes 2, 3 and 7 reload the current department, 4
        // adds members, 5 follows a department edit, 6 passes a department-head result on to the
        // caller, and 291 takes back a selection from search or the unallotted list.
        if (2 == requestCode) {
            if (CurrentUser.get().isAdmin()) {
                if (Activity.RESULT_OK == resultCode) {
                    loadOrg(currentOrg.getId());
                }
            }
        } else if (requestCode == 3) {
            if (Activity.RESULT_OK == resultCode) {
                loadOrg(currentOrg.getId());
            }
        } else if (requestCode == 4 && resultCode == Activity.RESULT_OK && null != data) {
            // Members chosen on the add screen arrive through the store; it is set to null
            // afterwards so that the same list is not added twice.
            addMembers((List<Person>) SelectedPersonStore.getInstance().getObject());
            SelectedPersonStore.getInstance().setObject(null);
        } else if (requestCode == 5) {
            // The leader menu is refreshed whatever the result code; it appears only for a
            // non-root department in edit mode.
            updateLeaderMenu(currentOrg);
            if (resultCode == Activity.RESULT_OK) {
                if (null != data) {
                    // If the edited department was deleted, reloading it would fail, so onBack
                    // moves to its parent or closes the screen.
                    boolean isDeleteCurOrg = data.getBooleanExtra("intent_is_from_delete_curorg", false);
                    if (isDeleteCurOrg) {
                        onBack();
                    } else {
                        if (null != currentOrg) {
                            loadOrg(currentOrg.getId());
                        }
                    }
                }

            }
        } else if (requestCode == 6) {
            if (resultCode == Activity.RESULT_OK && null != data) {
                // The department name, id and chosen heads are copied into a new intent and
                // returned to this screen's caller, which then finishes.
                String orgName = data.getStringExtra("req_setdeptheader_deptname");
                String orgId = data.getStringExtra("req_setdeptheader_orgid");
                List<Person> options = (List) data.getSerializableExtra("req_set_deptheader_result");

                final Intent backIntent = new Intent();
                backIntent.putExtra("req_setdeptheader_deptname", orgName);
                backIntent.putExtra("req_setdeptheader_orgid", orgId);
                backIntent.putExtra("req_set_deptheader_result", (Serializable) options);

                ((Activity) context).setResult(Activity.RESULT_OK, backIntent);
                ((Activity) context).finish();

            }
        } else if (requestCode == 291) {
            if (null != data) {
                // The store content is copied before selectedPersons is cleared. When the store
                // still holds the very list selectedPersons, as openSearch puts it there, clearing
                // first would also empty the source.
                List<Person> oldPersons = new ArrayList<>();
                List<Person> options = (List<Person>) SelectedPersonStore.getInstance().getObject();
                if (null != options) {
                    oldPersons.addAll(options);
                }
                // A child screen that ended the whole flow passes its own data up unchanged and
                // closes this screen too.
                if (data.getBooleanExtra("intent_is_confirm_to_end", false)) {
                    ((Activity) context).setResult(Activity.RESULT_OK, data);
                    ((Activity) context).finish();
                } else {
                    selectedPersons.clear();
                    if (oldPersons != null && oldPersons.size() > 0) {
                        selectedPersons.addAll(oldPersons);
                    }
                    // An empty root with no unallotted people has nothing to return to, so the
                    // screen closes instead of reloading.
                    if (null != currentOrg && currentOrg.isOrgEmpty() && currentOrg.unallotPersonCount <= 0) {
                        ((Activity) context).finish();
                    } else {
                        if (null != currentOrg) {
                            loadOrg(currentOrg.getId());
                        } else {
                            loadOrg("");
                        }
                        SelectedPersonStore.getInstance().clear();
                    }
                }
            }
        } else if (requestCode == 7) {
            // Tells the view that the organization may have changed, then reloads the current
            // department, or the root when none is loaded, with an empty id.
            listView.onOrgChanged();
            if (null != currentOrg) {
                loadOrg(currentOrg.getId());
            } else {
                loadOrg("");
            }
        }
    }

    @Override
    public void onPersonClick(Person person) {
        // A tap always toggles: an unselected person is added and a selected one is removed, then
        // the views are redrawn.
        togglePerson(person, false);
        refreshViews();
    }

    @Override
    public void onOrgChecked(OrgInfo org, OrgItem orgItem) {
        // Members are loaded when there is no row, when unchecking an already checked row, or when
        // checking does not push the selection past the limit. The checker returns true when the
        // department's personCount would exceed it, and that case stops here.
        if (null == orgItem || orgItem.isChecked() || !SelectionLimitChecker.getInstance().checkMaxSelectedWithCount(context, limitType,
                selectedPersons, org.personCount)) {
            loadOrgMembers(org.id, orgItem, false, false);
        }
    }

    @Override
    public void selectPendingPersons(boolean check) {
        if (null != pendingPersons && !pendingPersons.isEmpty()) {
            for (int i = 0; i < pendingPersons.size(); i++) {
                // The second argument is !loading, so while select-all is active (loading true)
                // each pending person is toggled, so the selected ones are removed. Otherwise the
                // pending people are only ever added and never removed. The check parameter is not
                // read.
                togglePerson(pendingPersons.get(i), !loading);
            }
            refreshViews();
        }
    }

    @Override
    public void onConfirmState(boolean refresh, boolean selectAll, String orgId) {
        // Stores the select-all state for selectPendingPersons and forwards it to the view. At the
        // root, the breadcrumb is hidden again.
        loading = selectAll;
        listView.updateSelectAllState(refresh, selectAll, orgId);
        if (null != currentOrg && TextUtils.isEmpty(currentOrg.getParentId())) {
            listView.setBreadcrumbVisible(false);
        }
    }

    @Override
    public void selectCurrentOrg(boolean check) {
        //如果是当前部门全选，并且此次操作增加的人员数超出了选择人数限制，则此次操作无效
        if (check && SelectionLimitChecker.getInstance().checkMaxSelectedWithCount(context, limitType,
                selectedPersons, currentOrg.personCountAll)) {
            return;
        }
        // With all set to true, the whole current department, including sub-departments, is
        // checked or unchecked according to check.
        loadOrgMembers(currentOrg.id, null, true, check);
    }

    @Override
    public void setType(int type) {
        this.type = type;
    }

    @Override
    public void onItemMoved(int fromPosition, int toPosition) {
        // Rejected moves reload the department so the dragged row snaps back. Accepted moves
        // reorder the list locally and send the new department order to the server.
        if (canMoveItem(fromPosition, toPosition, currentOrg)) {
            if (null != itemList && !itemList.isEmpty() && null != currentOrg) {
                // Example: rows [Dept A, Dept B, Person P] moved from 0 to 1 become [B, A, P]; the
                // ids sent are [B, A].
                OrgItem orgItem = (OrgItem) itemList.get(fromPosition);
                itemList.remove(fromPosition);
                itemList.add(toPosition, orgItem);
                List<OrgInfo> ids = new ArrayList<>();
                for (int i = 0; i < itemList.size(); i++) {
                    if (itemList.get(i) instanceof OrgItem) {
                        OrgItem temp = (OrgItem) itemList.get(i);
                        if (null != temp && temp.getOrgInfo() != null) {
                            ids.add(temp.getOrgInfo());
                        }
                    }
                }
                // Person entries, entries with empty ids and the special id on the next line are
                // left out, so only real sub-department ids are sent in their new order.
                List<String> orgIds = new ArrayList<>();
                for (int i = 0; i < ids.size(); i++) {
                    if (!ids.get(i).isPerson() && !StringUtils2.isEmpty(ids.get(i).getId())
                            && !(ids.get(i).getId().equals("unallotpersonid_20170118"))) {
                        orgIds.add(ids.get(i).getId());
                    }
                }

                JSONArray array = new JSONArray(orgIds);
                if (null != array) {
                    String eid = CurrentUser.get().open_eid;
                    String itemId = currentOrg.getId();
                    itemId = StringUtils2.isEmpty(itemId) ? "" : itemId;
                    // The current department's id is sent as the parent id, with an empty string
                    // for a department without an id.
                    sortOrgs(eid, itemId, array);
                }
            }
        } else {
            // Reloads the root when no department is loaded.
            loadOrg(currentOrg == null ? "" : currentOrg.getId());
        }
    }

    private boolean canMoveItem(int fromPosition, int toPosition, OrgDetailResponse2 org) {
        // A move is allowed only when a department is loaded, both positions are non-negative and
        // differ, and the target slot exists and holds an OrgItem.
        if (null != org && toPosition >= 0 && fromPosition >= 0 && toPosition != fromPosition) {
            return toPosition < itemList.size() && itemList.get(toPosition) instanceof OrgItem;
        }
        return false;
    }

    /**
     * 切换选中 或取消选中某人
     *
     * @param newSelect 为 false 时已选中的人会被取消选中；未选中的人总会被选中
     */
    private void togglePerson(Person person, boolean newSelect) {
        selectPerson(person, newSelect, true);
    }

    /**
     * 选中 或取消选中某人
     *
     * @param newSelect 为 false 时已选中的人会被取消选中；未选中的人总会被选中
     * @param isSyn     是否把此人加入已选列表，true 加入
     */
    private void selectPerson(Person person, boolean newSelect, boolean isSyn) {
        // In multi-choice mode, a selected person is removed only when newSelect is false, and an
        // unselected person is added unless a limit blocks it. In single-choice mode, the
        // selection always becomes just this person.
        if (null != person) {
            if (isMultipleChoice) {
                // When the person is already selected and newSelect is true, nothing changes,
                // which is how selectPendingPersons avoids removing people.
                if (selectedPersons.contains(person)) {
                    if (!newSelect) {
                        selectedPersons.remove(person);
                        if (currentOrg != null) {
                            // Removing one person clears the selected mark on the current
                            // department's ancestors.
                            NavOrgHelper.unselectParents(currentOrg.id);
                        }
                    }
                } else {
                    // Forward multi mode caps the selection at nine: with nine or more already
                    // chosen, a toast is shown and nothing is added.
                    if (isForwardMultiMode && null != selectedPersons && selectedPersons.size() >= 9) {
                        ToastUtils.showShortToast(MelvenixApplication.getContext(), CursorUtils.getString(R.string.forward_max_count));
                        return;
                    }
                    // A true result from the limit checker means the selection is full, so the
                    // person is not added.
                    if (SelectionLimitChecker.getInstance().checkMaxSelected(context, limitType, selectedPersons)) {
                        return;
                    }

                    // togglePerson, the only caller here, always passes true, so the person is
                    // added.
                    if (isSyn) {
                        selectedPersons.add(person);
                    }
                    // The new selection is published to SelectionHolder before NavOrgHelper
                    // updates the ancestors, which may depend on it.
                    SelectionHolder.getInstance().setObject(selectedPersons);
                    NavOrgHelper.updateParents(currentOrg.id, isShowMe);
                }
            } else {
                selectedPersons.clear();
                selectedPersons.add(person);
            }
            // Re-syncs every visible person row with the selection. Disabled rows are removed from
            // the selection even if they were just added, so disabled people never stay selected.
            if (null != itemList) {
                for (int i = 0; i < itemList.size(); i++) {
                    if (itemList.get(i) instanceof PersonItem) {
                        PersonItem temp = (PersonItem) itemList.get(i);
                        if (temp.getCheckState().equals(PersonItem.SelectState.DISABLE)) {
                            if (selectedPersons.contains(temp.getPersonDetail())) {
                                selectedPersons.remove(temp.getPersonDetail());
                            }
                        } else if (null != temp && null != temp.getPersonDetail()) {
                            Person p = temp.getPersonDetail();
                            if (selectedPersons.contains(p)) {
                                ((PersonItem) itemList.get(i)).setCheckState(PersonItem.SelectState.SELECT);
                            } else {
                                ((PersonItem) itemList.get(i)).setCheckState(PersonItem.SelectState.UN_SELECT);
                            }
                        }
                    }
                }
            }
        }
    }

    private void updateDeptSettingMenu(OrgDetailResponse2 org) {
        // Shown only for a non-root department in edit mode with the add-or-delete setting on;
        // this method never hides the entry.
        if (null == org || StringUtils2.isEmpty(org.getParentId()) || !isEditMode) {
            return;
        }
        if (TeamSettings.isAddOrDeleteDeptShown()) {
            listView.setDeptSettingMenuVisible(true);
        }
    }

    /**
     * 更新 直属领导
     *
     * @param org 部门信息
     */
    private void updateLeaderMenu(OrgDetailResponse2 org) {
        // Called only after a department edit returns; like the other menu updates, it only ever
        // shows the entry.
        if (null == org || StringUtils2.isEmpty(org.getParentId()) || !AppSettings.isAddPeopleTips() || !isEditMode) {
            return;
        }
        listView.setLeaderMenuVisible(true);
    }

    /**
     * 更新 管理员菜单（只在编辑模式、且是管理员身份才显示）
     *
     * @param org 部门信息
     */
    private void updateAdminMenuItem(OrgDetailResponse2 org) {
        // Requires a non-empty root department in edit mode, an admin user and the pre-install tip
        // setting.
        if (null == org || org.isOrgEmpty() || !StringUtils2.isEmpty(org.getParentId()) || !isEditMode) {
            return;
        }
        if (CurrentUser.get().isAdmin() && TeamSettings.isPreInstallDeptTipShown()) {
            listView.setAdminMenuVisible(true);
        }
    }

    /**
     * 更新 未分配列表入口（只在编辑模式且是根部门下才显示）
     *
     * @param org 部门信息
     */
    private void updateUnallotMenu(OrgDetailResponse2 org) {
        // Shown only at the root in edit mode, when department settings are shown and the
        // add-people tips flag is off.
        if (null == org || !StringUtils2.isEmpty(org.getParentId()) || !isEditMode) {
            return;
        }
        if (TeamSettings.isDeptSettingShown() && !AppSettings.isAddPeopleTips()) {
            listView.setUnallotMenuVisible(true);
        }
    }

    /**
     * 更新 团队邀请入口（仅在编辑模式且是根部门下才显示）
     *
     * @param org 部门信息
     */
    private void updateInviteMenu(OrgDetailResponse2 org) {
        // The department must not be empty, the structure list must have been clicked and edit
        // mode must be on; the entry then appears only at the root when its tip setting is on.
        if (null == org || org.isOrgEmpty() || !TeamSettings.isOrganStructListClicked() || !isEditMode) {
            return;
        }
        if (TeamSettings.isDeptCanDropTipShown() && StringUtils2.isEmpty(org.getParentId())) {
            listView.setInviteMenuVisible(true);
        }
    }

    /**
     * 更新 部门为空时的布局
     *
     * @param org 部门信息
     */
    private void updateSubOrgVisibility(OrgDetailResponse2 org) {
        // A null department counts as empty, so the empty layout shows.
        if (null == org || org.isOrgEmpty()) {
            listView.setEmptyViewVisible(true);
        } else {
            listView.setEmptyViewVisible(false);
        }
    }

    /**
     * 更新 添加成员
     *
     * @param org 部门信息
     */
    private void updateAddButton(OrgDetailResponse2 org) {
        // Below the root, the add button is always hidden. At the root or with no department, it
        // is shown only outside edit and select modes.
        if (null != org && !StringUtils2.isEmpty(org.getParentId())) {
            listView.setAddButtonVisible(false);
            return;
        }
        if (isEditMode || isSelectMode) {
            listView.setAddButtonVisible(false);
        } else {
            listView.setAddButtonVisible(true);
        }
    }

    /**
     * 更新 管理员设置
     *
     * @param org 部门信息
     */
    private void updateAdminSetting(OrgDetailResponse2 org) {
        // The admin panel needs a loaded department, edit mode and an admin user.
        if (!isEditMode || null == org || !CurrentUser.get().isAdmin()) {
            listView.setAdminSettingVisible(false);
        } else {
            listView.setAdminSettingVisible(true);
            // deptAdminPanel must have been supplied through setAdminPanel before an admin loads a
            // department in edit mode.
            deptAdminPanel.bindDept(org);
        }
    }

    /**
     * 更新 面包屑
     *
     * @param org 部门信息
     */
    private void updateBreadcrumb(OrgDetailResponse2 org) {
        // The root has no breadcrumb, so the list is cleared, pushed empty and hidden.
        if (null == org || StringUtils2.isEmpty(org.getParentId())) {
            parentOrgList.clear();
            listView.showBreadcrumb(parentOrgList);
            listView.setBreadcrumbVisible(false);
        } else {
            // A child department without ancestor data leaves the previous breadcrumb as it was.
            if (null == org || null == org.parentOrgList || org.parentOrgList.isEmpty()) {
                return;
            }
            parentOrgList.clear();
            parentOrgList.addAll(org.parentOrgList);

            // The local OrgInfo shadows the currentOrg field; only a new entry with this
            // department's id and name is appended. Example: ancestors [Company, Sales] for Team
            // give [Company, Sales, Team].
            if (!StringUtils2.isEmpty(org.getParentId())) {
                OrgInfo currentOrg = new OrgInfo();
                currentOrg.id = org.getId();
                currentOrg.name = org.getName();
                parentOrgList.add(currentOrg);
            }
            listView.showBreadcrumb(parentOrgList);
            listView.setBreadcrumbVisible(true);
        }
    }

    /**
     * 更新 标题栏右侧按钮
     *
     * @param org 部门信息
     */
    private void updateTitleButton(OrgDetailResponse2 org) {
        // Checks run in priority order: department admin, then the multi-select style, then modes
        // and roles that hide the button, then the settings entry for an admin at the root.
        if (isOrgAdmin(org)) {
            listView.showTitleRight(true, context.getResources().getString(R.string.navorg_dept_group));
        } else if (isSelectMode && TeamSettings.isNewContactSelectedStyle() && isMultipleChoice) {
            // The label follows the department's recorded selection: delete-all when the whole
            // department is selected, select-all otherwise.
            if (OrgSelection.getInstance().isSelected(currentOrg.id)) {
                listView.showTitleRight(true, CursorUtils.getString(R.string.navorg_title_top_right_deleteall));
            } else {
                listView.showTitleRight(true, CursorUtils.getString(R.string.navorg_title_top_right_selecedall));
            }
        } else if (isSelectMode || isEditMode || !CurrentUser.get().isAdmin()) {
            listView.showTitleRight(false, "");
        } else if (null == org || StringUtils2.isEmpty(org.getParentId())) {
            listView.showTitleRight(true, context.getResources().getString(R.string.navorg_title_setting));
        } else {
            listView.showTitleRight(false, "");
        }
    }

    private void loadChatGroupId(final OrgDetailResponse2 org) {
        // Only department admins request the chat group id; for others, chatGroupId stays empty
        // after loadOrg clears it.
        if (isOrgAdmin(org)) {
            ChatGroupIdRequest request = new ChatGroupIdRequest(new NetworkResponse2.RequestCallback<String>() {
                @Override
                protected void onError(NetworkException exception) {
                    // On failure, the title button is hidden even though it may have been shown
                    // for the department group.
                    listView.showTitleRight(false, "");
                }

                @Override
                protected void onSuccess(String result) {
                    // The title button is recomputed after storing the id, and onTitleRightClick
                    // then opens the chat instead of the group detail page.
                    chatGroupId = result;
                    updateTitleButton(org);
                    listView.setDeptGroupVisible(true);
                }
            });
            request.setOrgId(org.getId());
            RequestManager.getInstance().executeAsync(request);
        }
    }

    private boolean isOrgAdmin(OrgDetailResponse2 org) {
        // Never true in select or edit mode, at the root, for an empty department or when no
        // admins are listed.
        if (org == null || org.isOrgEmpty() || TextUtils.isEmpty(org.getId()) || isSelectMode
                || isEditMode || TextUtils.isEmpty(org.getParentId())
                || org.adminPersons == null || org.adminPersons.isEmpty()) {
            return false;
        }
        List<OrgInfo> adminPersons = org.adminPersons;
        // True as soon as any listed admin's personId equals the signed-in user's id.
        for (int i = 0; i < adminPersons.size(); i++) {
            OrgInfo org1 = adminPersons.get(i);
            if (!TextUtils.isEmpty(org1.personId) && org1.personId.equals(CurrentUser.get().id)) {
                return true;
            }
        }
        return false;
    }

    private void loadOrgMembers(String orgId, OrgItem item, boolean all, boolean select) {
        // Shows a dialog, runs the member-id request synchronously inside the observable, updates
        // the selection there, then dismisses the dialog and redraws in the consumer.
        LoadingDialogHelper.getInstance().showDialog(context, "");
        RxUtils.subscribe(new ObservableOnSubscribe<NetworkResponse2<HashMap<String, PersonInfo>>>() {
            @Override
            public void subscribe(ObservableEmitter<NetworkResponse2<HashMap<String, PersonInfo>>> e) throws Exception {
                // Asks for the ids of everyone in the department, including sub-departments.
                PersonIdsRequest request = new PersonIdsRequest(null);
                request.setOrgId(orgId);
                // The string "1" asks the server to include people in sub-departments.
                request.setGetSubPerson("1");
                NetworkResponse2<HashMap<String, PersonInfo>> response = RequestManager.getInstance().executeSync(request);
                // On failure, the selection is left as it was, and the consumer shows the error
                // message.
                if (response.isSuccess()) {
                    HashMap<String, PersonInfo> result = response.getResult();
                    if (null != result) {
                        List<String> ids = new ArrayList<>();
                        for (Map.Entry<String, PersonInfo> entry : result.entrySet()) {
                            String id = entry.getKey();
                            // Empty ids are skipped, and the signed-in user is left out unless
                            // isShowMe is set.
                            if (null != id && !TextUtils.isEmpty(id) && (isShowMe || !CurrentUser.get().isCurrentMe(id))) {
                                ids.add(id);
                            }
                        }
                        // People are built from the local person store by id; ids it does not know
                        // are dropped.
                        List<Person> persons = PersonDataHelper.getInstance().queryByIdList(ids, false, true);
                        if (null != persons && !persons.isEmpty()) {
                            for (int i = 0; i < persons.size(); i++) {
                                // Each person is given the org path string returned for its id.
                                PersonInfo temp = result.get(persons.get(i).id);
                                if (null != temp) {
                                    persons.get(i).longOrgIdsStr = temp.getLongOrgIdsStr();
                                }
                            }
                            // Whole-department mode marks the current department checked or
                            // unchecked and records it in OrgSelection. Row mode only toggles that
                            // row's check state.
                            if (all) {
                                dataLoader.setDeptChecked(currentOrg.id, currentOrg.parentId, select);
                                if (select) {
                                    OrgSelection.getInstance().select(orgId);
                                } else {
                                    OrgSelection.getInstance().remove(orgId);
                                }
                            } else {
                                dataLoader.toggleDeptChecked(item);
                            }
                            // Whole-department mode merges or subtracts by the recorded state. Row
                            // mode adds or removes the members according to whether OrgSelection
                            // records this department as selected.
                            if (all) {
                                applySelection(persons, OrgSelection.getInstance().isSelected(orgId));
                            } else if (null != persons && !persons.isEmpty()) {
                                removeSelection(persons, OrgSelection.getInstance().isSelected(orgId));
                            }
                        }
                    }
                }
                // The response is always emitted, even on failure, so the consumer can dismiss the
                // dialog.
                e.onNext(response);
                e.onComplete();
            }
        }, new Consumer<NetworkResponse2<HashMap<String, PersonInfo>>>() {
            @Override
            public void accept(NetworkResponse2<HashMap<String, PersonInfo>> response) throws Exception {
                // The dialog is dismissed first, whatever the outcome.
                LoadingDialogHelper.getInstance().dismissDialog();
                if (null != response) {
                    if (response.isSuccess()) {
                        refreshViews();
                    } else {
                        ToastUtils.showShortToast(context, response.getError().getErrorMessage());
                    }
                }
            }
        });

    }

    /**
     * 选中部门里面所有人
     *
     * @param isSelect 跟当前状态进行判断是否选中
     */
    private void applySelection(List<Person> persons, boolean isSelect) {
        // An empty member list changes nothing, including the ancestor marks.
        if (null == persons || persons.isEmpty()) {
            return;
        }

        if (null == selectedPersons) {
            selectedPersons = new ArrayList<>();
        }

        if (isSelect) {
            // Either argument order gives the union without duplicates, as long as neither list
            // has duplicates itself. Example: selected [B, C] and persons [A, B] give [A, B, C].
            if (selectedPersons.size() > persons.size()) {
                selectedPersons = mergePersons(selectedPersons, persons);
            } else {
                selectedPersons = mergePersons(persons, selectedPersons);
            }
            SelectionHolder.getInstance().setObject(selectedPersons);
            NavOrgHelper.updateParents(currentOrg.id, isShowMe);
        } else {
            // Subtraction builds a new list. Example: selected [A, B, C] minus [B] gives [A, C];
            // refreshViews hands the new list to the loader.
            selectedPersons = subtractPersons(selectedPersons, persons);
            NavOrgHelper.unselectParents(currentOrg.id);
        }

        // Same row re-sync as in selectPerson: disabled people are dropped from the selection, and
        // the other rows take their check state from it.
        if (null != itemList) {
            for (int i = 0; i < itemList.size(); i++) {
                if (itemList.get(i) instanceof PersonItem) {
                    PersonItem temp = (PersonItem) itemList.get(i);
                    if (temp.getCheckState().equals(PersonItem.SelectState.DISABLE)) {
                        if (selectedPersons.contains(temp.getPersonDetail())) {
                            selectedPersons.remove(temp.getPersonDetail());
                        }
                    } else if (null != temp && null != temp.getPersonDetail()) {
                        Person p = temp.getPersonDetail();
                        if (selectedPersons.contains(p)) {
                            ((PersonItem) itemList.get(i)).setCheckState(PersonItem.SelectState.SELECT);
                        } else {
                            ((PersonItem) itemList.get(i)).setCheckState(PersonItem.SelectState.UN_SELECT);
                        }
                    }
                }
            }
        }
    }

    private void removeSelection(List<Person> persons, boolean isSelect) {
        if (null == persons || persons.isEmpty()) {
            return;
        }

        if (null == selectedPersons) {
            selectedPersons = new ArrayList<>();
        }

        // The members are removed before they are added, so re-adding does not create duplicates
        // and puts them at the end of the selection. When not selected, they are only removed.
        if (isSelect) {
            selectedPersons.removeAll(persons);
            selectedPersons.addAll(persons);
            SelectionHolder.getInstance().setObject(selectedPersons);
            NavOrgHelper.updateParents(currentOrg.id, isShowMe);
        } else {
            selectedPersons.removeAll(persons);
            NavOrgHelper.unselectParents(currentOrg.id);
        }
    }

    private void sortOrgs(String eid, String parentId, JSONArray array) {
        // Success and failure both reload the current department, so the rows end up in the
        // server's order.
        OrderOrgRequest orderOrgRequest = new OrderOrgRequest(new NetworkResponse2.RequestCallback<Object>() {
            @Override
            protected void onError(NetworkException exception) {
                ToastUtils.showShortToast(context, exception.getErrorMessage());
                loadOrg(currentOrg.getId());
            }

            @Override
            protected void onSuccess(Object result) {
                loadOrg(currentOrg.getId());
            }
        });
        orderOrgRequest.eid = eid;
        orderOrgRequest.orgIds = array;
        orderOrgRequest.parentOrgId = parentId;
        RequestManager.getInstance().executeAsync(orderOrgRequest);
    }


    /**
     * Set through setAdminPanel and bound to the department in updateAdminSetting.
     */
    private DeptAdminPanel deptAdminPanel;

    private void addMembers(final List<Person> result) {
        // Does nothing for a null or empty list or when no department is loaded.
        if (null != result && result.size() > 0 && null != currentOrg) {
            // Each person becomes a JSON object keyed by userId; the array is sent with the team
            // eid and the current department id.
            JSONArray personIds = buildUserIdArray(result);
            AddPersonRequest request = new AddPersonRequest();
            new ContactListResponse();
            request.eid = CurrentUser.get().open_eid;
            request.orgId = currentOrg.getId();
            request.personList = personIds;
            // On success, the department reloads to show the new members. On failure, the server's
            // error text is shown, or a default message when it is empty.
            NetRequestHelper.execute4((Activity) context, request, new EmptyResponse2(), new ResultCallback() {
                @Override
                public void onResult(Object result) {
                    handleResponse((BaseResponse) result);
                }

                public void handleResponse(BaseResponse response) {
                    if (response.isSuccess()) {
                        loadOrg(currentOrg.getId());
                    } else {
                        String msg = context.getResources().getString(R.string.navorg_error_adding_members);
                        if (!StringUtils2.isEmpty(response.getError())) {
                            msg = response.getError();
                        }
                        ToastUtils.showShortToast(context, msg);
                    }
                }
            });
        }
    }

    private JSONArray buildUserIdArray(List<Person> result) {
        // Returns null for an empty input; addMembers never reaches this case because it checks
        // the size first.
        if (null == result || result.size() == 0) {
            return null;
        }
        JSONArray userIdArr = new JSONArray();
        for (int i = 0; i < result.size(); i++) {
            Person temp = result.get(i);
            JSONObject object = new JSONObject();
            try {
                // Example: two people give [{"userId":"u1"},{"userId":"u2"}] from their wbUserId
                // values. A person whose object cannot be built is skipped, not fatal.
                object.put("userId", temp.wbUserId);
                userIdArr.put(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return userIdArr;
    }

    private void openDeptSettingPage(OrgDetailResponse2 org) {
        // Collects the department's admins as Person objects from the cache; admins the cache
        // cannot resolve are left out.
        if (org != null) {
            List<Person> options = new ArrayList<>();
            List<OrgInfo> adminPersons = org.adminPersons;
            if (adminPersons != null && adminPersons.size() > 0) {
                for (OrgInfo orgInfo : adminPersons) {
                    if (orgInfo != null) {
                        Person p = Cache.getPersonByWbId(orgInfo.personId);
                        if (p != null) {
                            options.add(p);
                        }
                    }
                }
            }
            final Intent intent = new Intent();
            intent.putExtra("is_from_dept_setting", true);
            intent.putExtra("is_from_dept_setting_orgid", org.getId());
            intent.putExtra("is_from_dept_setting_managers", (Serializable) options);
            intent.putExtra("is_from_dept_setting_deptname", org.getName().toString());
            intent.putExtra("intent_isFrom_lightApp_setDept_header", true);
            // Names are joined with "、". A blank result, such as no admins, shows the unset label
            // instead.
            String managerName = joinPersonNames(options);
            if (!StringUtils2.isBlank(managerName)) {
                intent.putExtra("is_from_dept_setting_managerName", managerName);
            } else {
                intent.putExtra("is_from_dept_setting_managerName", context.getResources().getString(R.string.navorg_unsetting));
            }
            intent.setClass(context, AddSonDepartmentActivity.class);
            ((Activity) context).startActivityForResult(intent, 6);
        }
    }

    private boolean handleEmptyOrg(OrgDetailResponse2 org) {
        // Acts only outside select and edit modes, when an empty root department has loaded; every
        // other case returns false and renders normally.
        if (isSelectMode || isEditMode || org == null || !org.isOrgEmpty() || !StringUtils2.isEmpty(org.getParentId())) {
            return false;
        }
        // Scheme launches open the empty-organization page and close this screen. Other launches
        // open the company org page unless fromWhere is one of the two values checked below.
        if (isFromScheme) {
            IntentHelper.openOrgNullPageFromScheme((Activity) context, CurrentUser.get().isAdmin == 1, null, isFromScheme);
            ((Activity) context).finish();
        } else if (!("department".equals(fromWhere) || "XTColleagueOrgNullActivity".equals(fromWhere))) {
            IntentHelper.openCompanyOrg((Activity) context, org.getId(), true);
        }
        LoadingDialogHelper.getInstance().dismissDialog();
        loading = false;
        return true;
    }

    /**
     * Example: [Ann, Bo] gives "Ann、Bo"; an empty or null list gives "".
     */
    private String joinPersonNames(List<Person> options) {
        if (null == options) {
            return "";
        }
        StringBuilder nameBuilder = new StringBuilder();
        for (int i = 0; i < options.size(); i++) {
            Person person = options.get(i);
            nameBuilder.append(person.name);
            if (i != options.size() - 1) {
                nameBuilder.append("、");
            }
        }
        return nameBuilder.toString();
    }

    /**
     * Compares the person's oid with the blacklist from the most recent intent; a null person, an
     * empty oid or no list all give false.
     */
    public static boolean isInBlacklist(Person person) {
        if (selectBlacklist == null || selectBlacklist.isEmpty() || null == person) {
            return false;
        }
        String id = person.oid;

        return !StringUtils2.isEmpty(id) && selectBlacklist.contains(id);
    }

    /**
     * 返回 persons 中不在 selectedPersons 里的项
     */
    private List<Person> subtractPersons(List<Person> persons, List<Person> selectedPersons) {
        // Lookups go through a HashSet, so the cost is linear. Example: persons [A, B, C] and
        // selectedPersons [B] give [A, C].
        List<Person> result = new LinkedList<>();
        Set<Person> personSet = new HashSet<>(selectedPersons);

        for (Person person : persons) {
            if (!personSet.contains(person)) {
                result.add(person);
            }
        }
        return result;
    }

    /**
     * 把 persons 合并到 selectedPersons，但 selectedPersons 已有的项不会重复添加
     *
     * @param persons         待合并的项
     * @param selectedPersons 源列表
     */
    private List<Person> mergePersons(List<Person> persons, List<Person> selectedPersons) {
        // Keeps each item of persons that is missing from selectedPersons, then appends all of
        // selectedPersons, so existing items keep their relative order at the end.
        List<Person> result = new LinkedList<>();
        Set<Person> personSet = new HashSet<>(selectedPersons);

        for (Person person : persons) {
            if (!personSet.contains(person)) {
                result.add(person);
            }
        }
        result.addAll(selectedPersons);

        return result;
    }

    /**
     * The loader is given the selection again because applySelection may have replaced the list
     * object. The confirm state, rows, selected strip and title label are then redrawn from it.
     */
    private void refreshViews() {
        dataLoader.setSelectedPersons(selectedPersons);
        dataLoader.updateConfirmState(currentOrg);
        listView.showItems(itemList);
        listView.showSelectedPersons(selectedPersons);
        if (isSelectMode && TeamSettings.isNewContactSelectedStyle() && isMultipleChoice) {
            if (OrgSelection.getInstance().isSelected(currentOrg.id)) {
                listView.showTitleRight(true, CursorUtils.getString(R.string.navorg_title_top_right_deleteall));
            } else {
                listView.showTitleRight(true, CursorUtils.getString(R.string.navorg_title_top_right_selecedall));
            }
        }
    }

    /**
     * The type is passed to SelectionLimitChecker on every limit check; it stays -1 until set.
     */
    @Override
    public void setLimitType(int type) {
        this.limitType = type;
    }
}
