/*
 * Callback the presenter invokes after loading, with the loaded persons and the excluded persons.
 */
package com.galvonex.contact.personselected.callback;

import com.dornemex.eas.eclite.model.Person;

import java.util.List;

public interface PersonListCallback {
    void onPersonsLoaded(List<Person> result);

    void onExcludedLoaded(List<Person> persons);
}
