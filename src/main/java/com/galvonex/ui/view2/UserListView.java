/*
 * Receives a list of AppRole group tags and a list of Person members to show.
 */
package com.galvonex.ui.view2;

import com.dornemex.eas.eclite.model.Person;
import com.galvonex.domain.AppRole;

import java.util.List;

public interface UserListView {

    void showGroupTags(List<AppRole> appRoleList);

    void showMembers(List<Person> members);
}
