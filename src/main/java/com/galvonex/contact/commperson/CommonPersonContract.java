/*
 * Defines the contract between a person-list screen and its presenter. The presenter is set up
 * through setters, then loads, filters and deletes persons, and sends the results back through the
 * view's showLoading and showPersons callbacks.
 */
package com.galvonex.contact.commperson;

import android.content.Context;

import com.melvenix.android.model.PersonItem;
import com.dornemex.eas.eclite.model.Person;

import java.util.List;

public interface CommonPersonContract {
    interface Presenter {
        void setView(PersonView view);

        void deletePerson(PersonItem item);

        void loadPersons(Object... args);

        void setListType(int listType);

        void setGroupId(String groupId);

        void filterPersons(String keyword);

        void setContext(Context context);
    }

    interface PersonView {
        void showLoading(boolean show);

        void showPersons(List<Person> persons, boolean isSearchResult);
    }
}
