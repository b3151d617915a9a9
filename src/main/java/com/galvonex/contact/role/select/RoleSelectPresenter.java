/*
 * Drives a picker that loads one role group's members, hides excluded ones and tracks which
 * members the user has chosen. loadGroupMembers fills visibleMembers, which later feeds
 * filterMembers and selectAll. toggleSelection and selectAll edit selectedMembers according to the
 * multiChoice flag. setExcludedMembers must run before loadGroupMembers to take effect, because
 * exclusion is applied only when results arrive.
 */
package com.galvonex.contact.role.select;

import android.content.Context;
import android.text.TextUtils;

import com.melvenix.android.util.ToastUtils;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.galvonex.contact.domain.ContactRole;
import com.galvonex.contact.role.request.RoleByGroupIdRequest;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.networksdk.transport.NetworkResponse2;

import java.util.ArrayList;
import java.util.List;

public class RoleSelectPresenter implements RoleContract.Presenter {
    private RoleContract.View view;
    private List<ContactRole> selectedMembers = new ArrayList<>();//已经选中的名单
    /**
     * Holds the loaded members minus the excluded ones. filterMembers searches this list, and
     * selectAll selects or deselects against it.
     */
    private List<ContactRole> visibleMembers = new ArrayList<>();// 可选的名单,用于搜索和反选过滤
    /**
     * Stays null until set. Membership is tested with contains, so it relies on ContactRole
     * equality.
     */
    private List<ContactRole> excludedMembers = null;
    private boolean multiChoice = true;
    private Context mContext;

    public RoleSelectPresenter(Context context) {
        this.mContext = context;
    }

    @Override
    public void attachView(RoleContract.View view) {
        this.view = view;
    }

    @Override
    public void loadGroupMembers(String appId, String groupId) {
        // Both ids are required; with either one empty, no request is made and the loading state
        // is not touched.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(groupId)) {
            return;
        }
        view.setLoading(true);
        RoleByGroupIdRequest request = new RoleByGroupIdRequest(new NetworkResponse2.RequestCallback<List<ContactRole>>() {
            @Override
            protected void onError(NetworkException e) {
                ToastUtils.showShortToast(mContext, e.getErrorMessage());
                view.setLoading(false);
            }

            @Override
            protected void onSuccess(List<ContactRole> roleList) {
                // A null or empty result leaves visibleMembers as they were, and the lines below
                // show that previous list again.
                if (roleList != null && !roleList.isEmpty()) {
                    visibleMembers.clear();
                    if (excludedMembers != null && !excludedMembers.isEmpty()) {
                        for (int i = 0; i < roleList.size(); i++) {
                            ContactRole person = roleList.get(i);
                            // Example: loaded {A, B, C} with excluded {B} gives visibleMembers {A,
                            // C}.
                            if (!excludedMembers.contains(person)) {
                                visibleMembers.add(person);
                            }
                        }
                    } else {
                        visibleMembers.addAll(roleList);
                    }
                }
                // Runs on every success, so the list and the loading state are updated even when
                // nothing new was loaded.
                view.showMembers(visibleMembers);
                view.setLoading(false);

            }
        });
        request.setAppId(appId);
        request.setEid(CurrentUser.get().open_eid);
        request.setGroupId(groupId);
        RequestManager.getInstance().executeAsync(request);
    }

    @Override
    public void toggleSelection(ContactRole contactRole) {
        if (contactRole != null) {
            // Multi-choice flips the member in or out of the selection. Single choice replaces the
            // whole selection, so tapping the current member again keeps it selected.
            if (multiChoice) { //多选模式
                if (selectedMembers == null) {
                    selectedMembers = new ArrayList<>();
                }
                if (selectedMembers.contains(contactRole)) {
                    selectedMembers.remove(contactRole);
                } else {
                    selectedMembers.add(contactRole);
                }
            } else {
                selectedMembers.clear();
                selectedMembers.add(contactRole);
            }
            view.showSelectedMembers(selectedMembers);
        }
    }

    @Override
    public void setExcludedMembers(List<ContactRole> members) {
        this.excludedMembers = members;
    }

    @Override
    public void addSelectedMembers(List<ContactRole> members) {
        // Appends without checking for duplicates; a repeated member would need two toggles to
        // remove fully.
        if (members != null) {
            selectedMembers.addAll(members);
        }
    }

    @Override
    public void setMultiChoice(boolean multiChoice) {
        this.multiChoice = multiChoice;
    }

    @Override
    public void selectAll(boolean selectAll) {
        // Does nothing until some members have been loaded, and the view is not refreshed in that
        // case.
        if (visibleMembers == null || visibleMembers.isEmpty()) {
            return;
        }
        if (selectAll) {
            // Selecting all adds only the visible members that are missing. Example: selected {X}
            // and visible {A, B} gives {X, A, B}.
            if (selectedMembers != null && !selectedMembers.isEmpty()) {
                for (int i = 0; i < visibleMembers.size(); i++) {
                    ContactRole person = visibleMembers.get(i);
                    if (!selectedMembers.contains(person)) {
                        selectedMembers.add(person);
                    }
                }
            } else {
                selectedMembers = new ArrayList<>();
                selectedMembers.addAll(visibleMembers);
            }
        } else {
            // Deselecting keeps only the selections outside the visible list. Example: selected
            // {A, X} and visible {A, B} gives {X}.
            if (selectedMembers != null && !selectedMembers.isEmpty()) {
                List<ContactRole> unSelected = new ArrayList<>();
                for (int i = 0; i < selectedMembers.size(); i++) {
                    ContactRole person = selectedMembers.get(i);
                    if (!visibleMembers.contains(person)) {
                        unSelected.add(person);
                    }
                }
                selectedMembers.clear();
                if (unSelected != null && !unSelected.isEmpty()) {
                    selectedMembers.addAll(unSelected);
                }
            }
        }
        view.showSelectedMembers(selectedMembers);
    }

    @Override
    public void filterMembers(String keyWord) {
        // Before any members are loaded, filtering does nothing.
        if (visibleMembers.isEmpty()) {
            return;
        }
        // An empty keyword shows the full visible list again and hides the empty state.
        if (TextUtils.isEmpty(keyWord)) {
            view.showMembers(visibleMembers);
            view.setEmptyVisible(false);
            return;
        }
        List<ContactRole> queryMembers = new ArrayList<>();
        for (int i = 0; i < visibleMembers.size(); i++) {
            ContactRole person = visibleMembers.get(i);
            // Case-sensitive substring match on the role name; members without a name never match.
            if (!TextUtils.isEmpty(person.getRolename()) && person.getRolename().contains(keyWord)) {
                queryMembers.add(person);
            }
        }
        // When nothing matches, only the empty state is raised and the list shown before stays in
        // place.
        if (queryMembers.isEmpty()) {
            view.setEmptyVisible(true);
        } else {
            view.setEmptyVisible(false);
            view.showMembers(queryMembers);
        }

    }
    
}
