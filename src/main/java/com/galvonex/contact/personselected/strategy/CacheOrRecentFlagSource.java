/*
 * Person source that returns the filtered contact_select cache when the keyword is "A", and
 * otherwise the recent contacts using the flag given at construction.
 */
package com.galvonex.contact.personselected.strategy;

import android.text.TextUtils;

import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.cache.RecentContactCacheItem;
import com.dornemex.eas.eclite.model.Person;
import com.galvonex.contact.personselected.callback.PersonSource;

import java.util.List;

public class CacheOrRecentFlagSource implements PersonSource {
    public CacheOrRecentFlagSource(boolean flag) {
        this.flag = flag;
    }

    private boolean flag;

    @Override
    public List<Person> load(String keyword) {
        // TextUtils.equals accepts a null keyword, which does not match "A" and so yields the
        // recent contacts.
        return TextUtils.equals("A", keyword) ? Cache
                .getContactPersonsFiltered("contact_select", false) : RecentContactCacheItem
                .getRecentContactPersons(flag);
    }

}
