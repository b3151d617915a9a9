package com.dornemex.eas.eclite.cache;

import com.dornemex.eas.eclite.store.StoreRecord;

/**
 * The new-colleagues table, registered with the store; it has no columns of its own.
 */
public class NewColleaguesCacheItem extends StoreRecord {
    private static final long serialVersionUID = 1L;

    public static final NewColleaguesCacheItem DUMY = new NewColleaguesCacheItem();
}
