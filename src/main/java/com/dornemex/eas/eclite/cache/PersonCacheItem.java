package com.dornemex.eas.eclite.cache;

import com.melvenix.android.dao.PersonDataHelper;
import com.dornemex.eas.eclite.store.StoreRecord;

/**
 * The person table; rows are read and written by PersonDataHelper.
 */
public class PersonCacheItem extends StoreRecord {
    private static final long serialVersionUID = 1L;

    public static final PersonCacheItem DUMY = new PersonCacheItem();

    @Override
    public String getCreateSQL() {
        return PersonDataHelper.PersonTable.TABLE.getSQL();
    }

    @Override
    public String getStoreName() {
        return PersonDataHelper.PersonTable.TABLE.getTableName();
    }
}
