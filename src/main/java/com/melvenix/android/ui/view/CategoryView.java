/*
 * Contract that hands a list of Person objects to showCategories.
 */
package com.melvenix.android.ui.view;

import com.dornemex.eas.eclite.model.Person;

import java.util.List;

public interface CategoryView {
    void showCategories(List<Person> personList);
}
