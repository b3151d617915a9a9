package com.galvonex.ui.presenter;

import com.galvonex.ui.view2.UserListView;

import java.util.List;

/**
 * The role member list's presenter, as RoleListPresenter implements it; results go to the
 * UserListView set with setView, which must come before any load.
 */
public interface RoleListContract {

    void setView(UserListView view);

    void loadGroupMembers(String eid, String groupId, String appId);

    void restoreCachedPersons();

    void loadPersonsByIds(List<String> ids);

    void loadRolesByIds(String roleId);
}
