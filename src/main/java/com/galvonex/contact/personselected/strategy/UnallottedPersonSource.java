/*
 * Person source that delegates to the PersonSelectManager singleton to fetch unallotted persons,
 * ignoring the keyword; it never returns null.
 */
package com.galvonex.contact.personselected.strategy;

import com.dornemex.eas.eclite.model.Person;
import com.galvonex.contact.personselected.callback.PersonSource;
import com.galvonex.contact.personselected.presenter.PersonSelectManager;

import java.util.List;

/**
 * 只选择未分配人员
 */

public class UnallottedPersonSource implements PersonSource {
    @Override
    public List<Person> load(String keyword) {
        return PersonSelectManager.getInstance().fetchUnallotted();
    }
}
