/*
 * Registers the hybrid local-storage table by taking both its name and its create SQL from
 * HybridStorageDao.HybridStorageTable.TABLE, so the two always agree; the post-create step simply
 * defers to StoreRecord.
 */
package com.dornemex.eas.eclite.cache;

import com.melvenix.android.dao.HybridStorageDao;
import com.dornemex.eas.eclite.store.StoreRecord;

public class HybridLocalStorageItem extends StoreRecord{
    private static final long serialVersionUID = 1L;
    
    public static final HybridLocalStorageItem DUMY = new HybridLocalStorageItem();

    @Override
    public String getCreateSQL() {
        return HybridStorageDao.HybridStorageTable.TABLE.getSQL();
    }

    @Override
    public String getPostCreatSQL() {
        return super.getPostCreatSQL();
    }

    /**
     * 获取存储名称
     * 
     * @return
     */
    @Override
    public String getStoreName() {
        return HybridStorageDao.HybridStorageTable.TABLE.getTableName();
    }

}
