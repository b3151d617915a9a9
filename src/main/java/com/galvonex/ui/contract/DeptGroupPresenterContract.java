package com.galvonex.ui.contract;

import com.dornemex.eas.eclite.model.Person;
import com.galvonex.ui.view2.DeptGroupView;

import java.util.List;

public interface DeptGroupPresenterContract {

    /**
     * Results go back through DeptGroupView, which shows added and removed members, a count and
     * loading.
     */
    void setCallback(DeptGroupView callback);

    void showSelected(List<String> list);

    void showShareDialog(String p0, String p1, String p2, List<Person> p3);

    void showTitle(String title);

    void showSubtitle(String subtitle);

    void showCount(String filter, int currentCount);

}
