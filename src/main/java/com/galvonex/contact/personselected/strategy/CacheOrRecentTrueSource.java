/*
 * Person source that returns the filtered contact_select cache for keyword "A", and otherwise the
 * recent contacts requested with true.
 */
package com.galvonex.contact.personselected.strategy;

import android.text.TextUtils;

import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.cache.RecentContactCacheItem;
import com.dornemex.eas.eclite.model.Person;
import com.galvonex.contact.personselected.callback.PersonSource;

import java.util.List;

public class CacheOrRecentTrueSource implements PersonSource {
    public CacheOrRecentTrueSource(boolean flag) {
        this.flag = flag;
    }

    private boolean flag;

    @Override
    public List<Person> load(String keyword) {
        // A null keyword does not match "A" under TextUtils.equals, so it yields the recent
        // contacts.
        return TextUtils.equals("A", keyword) ? Cache
                .getContactPersonsFiltered("contact_select", false) : RecentContactCacheItem
                .getRecentContactPersons(true);
    }

}
