/*
 * Receives lists of added and removed Person members, a count and a loading flag.
 */
package com.galvonex.ui.view2;

import com.dornemex.eas.eclite.model.Person;

import java.util.List;

public interface DeptGroupView {

    void showAddedMembers(List<Person> addedList);

    void showRemovedMembers(List<Person> list);

    void setCount(int count);

    void setLoading(boolean show);
}
