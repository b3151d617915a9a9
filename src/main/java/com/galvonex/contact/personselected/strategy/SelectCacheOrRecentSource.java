/*
 * Person source that returns the unfiltered contact_select cache for keyword "A", and otherwise
 * the recent contacts requested with false.
 */
package com.galvonex.contact.personselected.strategy;

import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.cache.RecentContactCacheItem;
import com.dornemex.eas.eclite.model.Person;
import com.galvonex.contact.personselected.callback.PersonSource;

import java.util.List;

public class SelectCacheOrRecentSource implements PersonSource {
    @Override
    public List<Person> load(String keyword) {
        // keyword must not be null, because equals is called on it.
        return keyword.equals("A") ? Cache
                .getContactPersons("contact_select") : RecentContactCacheItem
                .getRecentContactPersons(false);
    }

}
