/*
 * Strategy returning persons for the selector; the presenter passes its select type as the
 * keyword.
 */
package com.galvonex.contact.personselected.callback;

import com.dornemex.eas.eclite.model.Person;

import java.util.List;

public interface PersonSource {
    List<Person> load(String keyword);
}
