/*
 * Turns an OrgDetailResponse2 into the flat list of rows an org-navigation adapter shows: section
 * headers, an admin section, person rows, sub-department rows, a show-more row and an
 * unallocated-department row. It reports results through LoaderCallback. refreshItems is the entry
 * point: it resets the list and counters, picks a row order from the "OrganizationalStructureSort"
 * team setting and from isFiltered, then calls onItemsChanged. The selection, disabled and display
 * flags are read while rows are built, so their setters must be called before refreshItems, and
 * setCallback must be called first because refreshItems uses the callback without a null check.
 * Person ids not found locally pile up in missingPersonIds until clearMissingIds;
 * saveMissingPersons hands them to PersonSyncManager. Department check states are mirrored into
 * NavOrgHelper and OrgSelection.
 */
package com.galvonex.contact.navorg;

import android.content.Context;
import android.text.TextUtils;

import com.hqy.yzj.R;
import com.melvenix.android.prefs.TeamSettings;
import com.melvenix.android.dao.PersonDataHelper;
import com.dornemex.eas.eclite.message.openserver.OrgDetailResponse2;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.model.OrgInfo;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.ui.util.StringUtils;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.contact.helper.PersonSyncManager;
import com.galvonex.contact.navorg.model.LoadMoreItem;
import com.galvonex.contact.navorg.model.ManagerListItem;
import com.galvonex.contact.navorg.model.OrgItem;
import com.galvonex.contact.navorg.model.PersonItem;
import com.galvonex.contact.navorg.model.SettingItem;
import com.galvonex.contact.navorg.cache.NavOrgHelper;
import com.galvonex.contact.navorg.cache.OrgSelection;
import com.galvonex.contact.navorg.presenter.NavOrgPresenter;
import com.galvonex.contact.personselected.callback.PersonSelectController;

import java.util.ArrayList;
import java.util.List;

public class NavOrgDataLoader {

    private Context context;
    private PersonItem personRow;
    private OrgItem deptRow;
    private LoadMoreItem moreRow;
    private SettingItem headerRow;
    private ManagerListItem adminSection;

    /**
     * When true, the loader shows the allPersons list with check states (selection mode) instead
     * of the admin and member sections.
     */
    private boolean isFiltered = false;
    private boolean hideUnallotRow = false;
    private boolean isShowMe = false;
    /**
     * Recomputed on every refreshItems from the team setting. addAllPersons and addUnallotDept
     * read it to decide which header rows to add.
     */
    private boolean sortEnabled = false;
    /**
     * When false, department rows are never selectable and no department selection state is read
     * or written.
     */
    private boolean checkable = true;
    /**
     * Person ids whose rows are shown disabled. This list is checked after selectedPersons and
     * disabledPersons.
     */
    private ArrayList<String> disabledIds;
    private LoaderCallback callback;
    private List<Person> selectedPersons;
    private List<Object> items = new ArrayList<>();
    private List<Person> disabledPersons = null;
    /**
     * Every person in allPersons, including the ones hidden from display. updateConfirmState
     * counts selections against this list.
     */
    private List<Person> allPersonList = new ArrayList<>();
    /**
     * Number of disabled person rows added during the current refresh. refreshItems resets it to
     * zero.
     */
    private int disabledCount = 0;
    private List<OrgItem> deptRows = null;

    /**
     * Ids with no local person record, without duplicates. refreshItems does not clear this list;
     * only clearMissingIds does.
     */
    private List<String> missingPersonIds = new ArrayList<>();


    public NavOrgDataLoader(Context context) {
        this.context = context;
    }

    /**
     * 增加快速显示部门内成员的item
     *
     * @param unRefresh 是否展开显示全部成员
     */
    private void addQuickMembers(OrgDetailResponse2 org, boolean unRefresh) {
        if (org == null || org.memberPersons == null || org.memberPersons.isEmpty()) {
            return;
        }

        //增加头布局
        addHeader(StringUtils.getResString(R.string.xt_nav_org_quick_person_tv_show_dept_people1_text));

        // When the list is collapsed and the department also has children, at most 3 members are
        // shown. For example, 10 members with 2 children and unRefresh false gives 3 rows plus a
        // show-more row. With no children all 10 are shown, and addShowMoreRow adds nothing.
        int quickPersonCount = org.memberPersons.size();
        if (!unRefresh && (org.children != null && !org.children.isEmpty())) {
            if (org.memberPersons.size() > 3) {
                quickPersonCount = 3;
            }
        }

        for (int i = 0; i < quickPersonCount; i++) {
            OrgInfo p = org.memberPersons.get(i);
            Person entitaPerson = PersonDataHelper.getInstance().getByPersonId(p.personId);
            personRow = new PersonItem();
            Person detailPerson;
            if (entitaPerson == null) {
                detailPerson = new Person();
                detailPerson.id = p.personId;
                // The contains check keeps each missing id only once, even across sections and
                // refreshes.
                if (!missingPersonIds.contains(p.personId)) {
                    missingPersonIds.add(p.personId);
                }
            } else {
                detailPerson = entitaPerson;
            }
            personRow.setPersonDetail(detailPerson);
            personRow.setOrgInfo(p);
            items.add(personRow);
            // The last visible member row gets no divider.
            if (i == quickPersonCount - 1) {
                personRow.setShowDivider(false);
            } else {
                personRow.setShowDivider(true);
            }
        }
        if (org.memberPersons.size() > 3) {
            addShowMoreRow(org, unRefresh);
        }
    }

    /**
     * 增加显示更多选项
     */
    private void addShowMoreRow(OrgDetailResponse2 org, boolean unRefresh) {
        // The show-more row only makes sense when children follow. Its text switches to the
        // collapse wording when the list is already expanded.
        if (org == null || org.memberPersons == null || org.memberPersons.isEmpty() ||
                org.children == null || org.children.isEmpty()) {
            return;
        }

        // One LoadMoreItem is reused across refreshes; only its text is reset.
        if (moreRow == null) {
            moreRow = new LoadMoreItem();
        }
        moreRow.setText(unRefresh ? StringUtils.getResString(R.string.contact_navorg_show_more_up) : StringUtils.getResString(R.string.contact_navorg_show_more));
        items.add(moreRow);
    }

    /**
     * 增加子部门item
     */
    private void addChildDepts(OrgDetailResponse2 org, boolean isRoot) {
        if (org == null || org.children == null || org.children.isEmpty()) {
            return;
        }

        //添加子部门头布局
        addHeader(StringUtils.getResString(R.string.xt_nav_org_activity_tv_show_dept_son_text));
        for (int i = 0; i < org.children.size(); i++) {
            OrgInfo item = org.children.get(i);
            deptRow = new OrgItem();
            deptRow.setOrgInfo(item);
            // In selection mode a department row is selectable only while filtered. Its checked
            // state comes from NavOrgHelper, keyed by parent id and id.
            if (checkable) {
                deptRow.setSelectable(isFiltered);
                if (NavOrgHelper.isAnySelected(item.parentId, item.id)) {
                    deptRow.setChecked(true);
                } else {
                    deptRow.setChecked(false);
                }
            } else {
                deptRow.setSelectable(false);
            }
            // A non-root department drops the divider on its last child row. The root keeps it,
            // because the unallocated row may follow.
            if (i == org.children.size() - 1 && !isRoot) {
                deptRow.setShowDivider(false);
            } else {
                deptRow.setShowDivider(true);
            }
            items.add(deptRow);
        }

        // If this department itself is marked selected, the selection is pushed down through
        // NavOrgHelper, so the whole org stays consistent with the checked rows.
        if (checkable && NavOrgHelper.isAnySelected(org.parentId, org.id)) {
            NavOrgHelper.setOrgSelected(org, true, isShowMe);
        }
    }

    /**
     * 增加管理员分组item
     */
    private void addAdmins(OrgDetailResponse2 org) {
        if (org == null || org.adminPersons == null || org.adminPersons.isEmpty()) {
            return;
        }

        // Admin entries with an empty personId are skipped. Unknown ids become id-only
        // placeholders and are recorded as missing.
        adminSection = new ManagerListItem();


        List<Person> admins = new ArrayList<>();
        for (int i = 0; i < org.adminPersons.size(); i++) {
            String personId = org.adminPersons.get(i).personId;
            if (!StringUtils2.isEmpty(personId)) {
                Person entitaPerson = PersonDataHelper.getInstance().getByPersonId(personId);
                Person person;
                if (entitaPerson == null) {
                    person = new Person();
                    person.id = personId;
                    if (!missingPersonIds.contains(personId)) {
                        missingPersonIds.add(personId);
                    }
                } else {
                    person = entitaPerson;
                }
                admins.add(person);
            }
        }
        adminSection.setManagers(admins);
        items.add(adminSection);
    }

    /**
     * 增加成员item
     */
    private void addMembers(OrgDetailResponse2 org) {
        // Same row building as addQuickMembers, but with no cap of 3 and no show-more row. It is
        // used only by the sorted, unfiltered layout.
        if (org == null || org.memberPersons == null || org.memberPersons.isEmpty()) {
            return;
        }

        //增加头布局
        addHeader(StringUtils.getResString(R.string.xt_nav_org_quick_person_tv_show_dept_people1_text));
        int personCount = org.memberPersons.size();
        for (int i = 0; i < personCount; i++) {
            OrgInfo p = org.memberPersons.get(i);
            Person entitaPerson = PersonDataHelper.getInstance().getByPersonId(p.personId);
            personRow = new PersonItem();
            Person detailPerson;
            if (entitaPerson == null) {
                detailPerson = new Person();
                detailPerson.id = p.personId;
                if (!missingPersonIds.contains(p.personId)) {
                    missingPersonIds.add(p.personId);
                }
            } else {
                detailPerson = entitaPerson;
            }
            personRow.setPersonDetail(detailPerson);
            personRow.setOrgInfo(p);
            if (i == personCount - 1) {
                personRow.setShowDivider(false);
            } else {
                personRow.setShowDivider(true);
            }
            items.add(personRow);
        }
    }

    /**
     * 增加人员选择item
     */
    private void addAllPersons(OrgDetailResponse2 org) {
        if (org == null || org.allPersons == null || org.allPersons.isEmpty()) {
            return;
        }

        if (sortEnabled) {
            addHeader(StringUtils.getResString(R.string.xt_nav_org_quick_person_tv_show_dept_people1_text));
        }

        boolean isHave = false;
        int allPersonCount = org.allPersons.size();
        for (int i = 0; i < allPersonCount; i++) {
            OrgInfo p = org.allPersons.get(i);
            Person entitaPerson = PersonDataHelper.getInstance().getByPersonId(p.personId);
            Person detailPerson;
            if (entitaPerson == null) {
                detailPerson = new Person();
                detailPerson.id = p.personId;
                if (!missingPersonIds.contains(p.personId)) {
                    missingPersonIds.add(p.personId);
                }
            } else {
                detailPerson = entitaPerson;
            }

            //保存部门下所有人，确认按钮状态使用
            allPersonList.add(detailPerson);
            // Hides the current user unless isShowMe is set, and also hides blacklisted or blocked
            // people. These people stay in allPersonList but get no row and do not set isHave.
            if ((!isShowMe && CurrentUser.get().isCurrentMe(detailPerson.id)) || NavOrgPresenter.isInBlacklist(detailPerson) || PersonSelectController.isBlocked(detailPerson)) {
                continue;
            }

            isHave = true;
            PersonItem item = new PersonItem();
            // Precedence is selected, then disabledPersons, then disabledIds, then unselected.
            // Only the two disabled branches increment disabledCount.
            if (selectedPersons != null && selectedPersons.contains(detailPerson)) {
                item.setCheckState(PersonItem.SelectState.SELECT);
            } else if (disabledPersons != null && disabledPersons.contains(detailPerson)) {
                item.setCheckState(PersonItem.SelectState.DISABLE);
                disabledCount++;
            } else if (disabledIds != null && disabledIds.contains(detailPerson.id)) {
                item.setCheckState(PersonItem.SelectState.DISABLE);
                disabledCount++;
            } else {
                item.setCheckState(PersonItem.SelectState.UN_SELECT);
            }

            item.setOrgInfo(p);
            item.setPersonDetail(detailPerson);
            if (i == allPersonCount - 1) {
                item.setShowDivider(false);
            } else {
                item.setShowDivider(true);
            }
            items.add(item);
        }

        // Passes the field itself, which the next refreshItems clears and refills.
        callback.onDataLoaded(allPersonList);

        // A total row is inserted at index 0, above everything else, but only when at least one
        // person row is visible and the layout is unsorted.
        if (isHave && !sortEnabled) {
            SettingItem totalRow = new SettingItem();
            totalRow.setType(StringUtils.getResString(R.string.department_select_layout_148902877825775451_text));
            items.add(0, totalRow);
        }
    }

    /**
     * 增加未分配部门
     */
    private void addUnallotDept(OrgDetailResponse2 org) {
        // Only the root department (empty parent id) with a positive unallocated count gets this
        // row.
        if (org == null || org.unallotPersonCount <= 0 || !TextUtils.isEmpty(org.getParentId())) {
            return;
        }

        if (!sortEnabled) {
            addHeader("");
        }
        OrgInfo item = new OrgInfo();
        // This fixed id marks the row as the unallocated-department entry rather than a real
        // department.
        item.setId("unallotpersonid_20170118");
        item.setName(context.getString(R.string.org_unallot_department));
        // The count is blanked only when the virtual count is exactly "0" and the user is not an
        // admin. For example, virtual "0" for a non-admin gives ""; virtual "0" for an admin shows
        // the real count.
        if (StringUtils2.isEmpty(org.unallotPersonCountVirtual)
                || !org.unallotPersonCountVirtual.equals("0")
                || CurrentUser.get().isAdmin()) {
            item.setPersonCount("" + org.unallotPersonCount);
        } else {
            item.setPersonCount("");
        }
        OrgItem unallotDeptRow = new OrgItem();
        unallotDeptRow.setSelectable(false);
        unallotDeptRow.setOrgInfo(item);
        unallotDeptRow.setShowDivider(false);
        items.add(unallotDeptRow);
    }

    /**
     * 添加头布局
     */
    private void addHeader(String text) {
        // Each header is a new object. The field only keeps the most recent one.
        headerRow = new SettingItem();
        headerRow.setType(text);
        items.add(headerRow);
    }

    /**
     * 刷新所有item
     */
    public void refreshItems(OrgDetailResponse2 org, boolean unRefresh) {
        // Resetting before rebuilding keeps rows, persons and disabled counts from one org from
        // leaking into the next.
        items.clear();
        allPersonList.clear();
        disabledCount = 0;

        String type = TeamSettings.getStringSetting("OrganizationalStructureSort");
        // Setting "1" gives the sorted order: admins, children, unallocated, members; or, when
        // filtered, children, unallocated, all persons. Any other value puts admins with quick
        // members (or all persons) first, then children, then unallocated.
        if (!StringUtils2.isEmpty(type) && "1".equals(type)) {
            sortEnabled = true;
            if (!isFiltered) {
                addAdmins(org);
                //是否是一级部门
                if (org != null && TextUtils.isEmpty(org.parentId)) {
                    addChildDepts(org, true);
                } else {
                    addChildDepts(org, false);
                }
                if (!hideUnallotRow) {
                    addUnallotDept(org);
                }
                addMembers(org);
            } else {
                //是否是一级部门
                if (org != null && TextUtils.isEmpty(org.parentId)) {
                    addChildDepts(org, true);
                } else {
                    addChildDepts(org, false);
                }
                addUnallotDept(org);
                addAllPersons(org);
                // This runs after addAllPersons because it reads allPersonList and disabledCount,
                // which that method fills.
                updateConfirmState(org);
            }
        } else {
            sortEnabled = false;
            if (!isFiltered) {
                addAdmins(org);
                addQuickMembers(org, unRefresh);
            } else {
                addAllPersons(org);
            }
            addChildDepts(org, false);
            if (!hideUnallotRow) {
                addUnallotDept(org);
            }
            updateConfirmState(org);
        }
        callback.onItemsChanged(items);
    }

    public void setCallback(LoaderCallback callback) {
        this.callback = callback;
    }

    /**
     * 切换选择状态
     */
    public void toggleDeptChecked(OrgItem deptItem) {
        // Flips the first row equal to deptItem, mirrors the new state into NavOrgHelper, and then
        // republishes the list.
        if (deptItem == null || items == null || items.isEmpty()) {
            return;
        }

        for (int i = 0; i < items.size(); i++) {
            if (!(items.get(i) instanceof OrgItem)) {
                continue;
            }
            OrgItem item = (OrgItem) items.get(i);
            if (item != null && item.equals(deptItem)) {
                boolean isChecked = item.isChecked();
                ((OrgItem) items.get(i)).setChecked(!isChecked);
                NavOrgHelper.setOrgSelected(item.getOrgInfo(), !isChecked, isShowMe);
                break;
            }
        }
        if (callback != null) {
            callback.onItemsChanged(items);
        }
    }

    public void clearMissingIds() {
        missingPersonIds.clear();
    }

    /**
     * Sends every id collected since the last clearMissingIds to PersonSyncManager.
     */
    public void saveMissingPersons() {
        PersonSyncManager.getInstance().syncPersonIds(missingPersonIds);
    }

    public void setSelectedPersons(List<Person> selectedPersons) {
        this.selectedPersons = selectedPersons;
    }

    public void setDisabledPersons(List<Person> disabledPersons) {
        this.disabledPersons = disabledPersons;
    }

    public void setHideUnallotRow(boolean hideUnallotRow) {
        this.hideUnallotRow = hideUnallotRow;
    }

    public void setFiltered(boolean filtered) {
        isFiltered = filtered;
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    /**
     * The confirm button is disabled unless the list is filtered and checkable, and the org is a
     * non-root leaf with persons. Otherwise the second flag means "everything is selected":
     * selected plus disabled must equal the size of allPersonList. For example, 5 persons with 1
     * disabled and 4 selected gives 1+4=5, so (true, true, name).
     */
    public void updateConfirmState(OrgDetailResponse2 org) {
        if (!isFiltered || !checkable || org == null || StringUtils2.isEmpty(org.getParentId()) || (org.children != null && !org.children.isEmpty()) || org.allPersons == null || org.allPersons.isEmpty() || allPersonList.isEmpty()) {
            callback.onConfirmState(false, false, "");
        } else {
            if (selectedPersons == null || selectedPersons.isEmpty()) {
                callback.onConfirmState(true, false, org.getName());
            } else {
                int selectCount = 0;
                for (int i = 0; i < allPersonList.size(); i++) {
                    if (selectedPersons.contains(allPersonList.get(i))) {
                        selectCount++;
                    }
                }
                if (disabledCount + selectCount == allPersonList.size()) {
                    callback.onConfirmState(true, true, org.getName());
                } else {
                    callback.onConfirmState(true, false, org.getName());
                }
            }
        }
    }

    /**
     * Applies the new state to every department row in the list, not only the one matching orgId.
     * Checking only calls select on rows that were not already checked, while unchecking always
     * removes. The org itself is then updated through NavOrgHelper, using a stub OrgInfo that
     * carries just the id and parent id.
     */
    public void setDeptChecked(String orgId, String parentId, boolean isChecked) {
        if (items == null || items.isEmpty()) {
            return;
        }

        for (int i = 0; i < items.size(); i++) {
            if (!(items.get(i) instanceof OrgItem)) {
                continue;
            }
            OrgItem item = (OrgItem) items.get(i);
            if (item != null && item.getOrgInfo() != null) {
                boolean _isChecked = item.isChecked();
                if (isChecked) {
                    if (!_isChecked) {
                        item.setChecked(true);
                        OrgSelection.getInstance().select(item.getOrgInfo().id);
                    }
                } else {
                    item.setChecked(false);
                    OrgSelection.getInstance().remove(item.getOrgInfo().id);
                }
            }
        }
        OrgInfo info = new OrgInfo();
        info.id = orgId;
        info.parentId = parentId;
        NavOrgHelper.setOrgSelected(info, isChecked, isShowMe);
        if (callback != null) {
            callback.onItemsChanged(items);
        }
    }

    public void setDisabledIds(ArrayList<String> disabledIds) {
        this.disabledIds = disabledIds;
    }

    public void setShowMe(boolean showMe) {
        isShowMe = showMe;
    }

    /**
     * Receives the loader's results: the rebuilt row list, the confirm-button state, and the full
     * person list of a filtered department.
     */
    public interface LoaderCallback {
        //数据变化时，刷新适配器
        void onItemsChanged(List<Object> adapterItems);

        //选择人员之后，设置按钮状态
        void onConfirmState(boolean enable, boolean isAllPerson, String deptName);

        void onDataLoaded(List<Person> personAll);
    }
}
