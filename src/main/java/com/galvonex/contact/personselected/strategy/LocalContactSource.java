/*
 * Person source that returns the sorted external friends from the local person store, ignoring the
 * keyword.
 */
package com.galvonex.contact.personselected.strategy;

import com.melvenix.android.dao.PersonDataHelper;
import com.dornemex.eas.eclite.model.Person;
import com.galvonex.contact.personselected.callback.PersonSource;

import java.util.ArrayList;
import java.util.List;

public class LocalContactSource implements PersonSource {
    @Override
    public List<Person> load(String keyword) {
        List<Person> allFriends = PersonDataHelper.getInstance().listExtFriendsSorted();
        List<Person> persons = new ArrayList<>();
        // A null or empty query result becomes a new empty list, so callers never get null.
        if (allFriends != null && allFriends.size() > 0) {
            persons = allFriends;
        }
        return persons;
    }
}
