package com.galvonex.ui.view;

import com.dornemex.eas.eclite.model.Person;

import java.util.List;

/**
 * A department group screen as DeptGroupPresenter drives it: the department's people and their
 * total, the group's managers, and the end of a create.
 */
public interface DeptGroupView {

    void showPersons(List<Person> persons);

    void showTotal(int total);

    void showManagers(List<Person> managers);

    void onDeptGroupCreated(boolean exists);
}
