package com.melvenix.android.dao;

import com.melvenix.android.emoji.db.CacheTable;
import com.melvenix.android.emoji.db.TableColumns;
import com.melvenix.android.emoji.db.TableSchema;

/**
 * Schema of the ChatCache table (the id/network/category/json columns of CacheTable); MelvenixDbManager
 * creates and clears it.
 */
public class ChatCacheDao {

    public static final class ChatCacheTable implements TableColumns {
        public static final TableSchema TABLE = new CacheTable("ChatCache");
    }
}
