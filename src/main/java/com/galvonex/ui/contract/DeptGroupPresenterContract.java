package com.galvonex.ui.contract;

import com.dornemex.eas.eclite.model.Person;
import com.galvonex.ui.view.DeptGroupView;

import java.util.List;

/**
 * The department group screen's presenter, as DeptGroupPresenter implements it. Results go back
 * through DeptGroupView.
 */
public interface DeptGroupPresenterContract {

    void attachView(DeptGroupView view);

    void loadPersons(String orgId, int size);

    void createDeptGroup(String name, String memo, String organization, List<Person> members);

    void loadManagersByIds(List<String> managerIds);

    void loadAdmins(String orgId);

    void deleteDeptGroup(String orgId);
}
