/*
 * Declares the column layout of the ChatAppCacheItem cache table through a nested TableColumns
 * holder, whose TABLE schema is built by chaining addColumn calls on a CacheTable; the outer class
 * is deprecated and has only a private constructor, so it is never instantiated.
 */
package com.melvenix.android.dao;

import com.melvenix.android.emoji.db.CacheTable;
import com.melvenix.android.emoji.db.ColumnDef.ColumnType;
import com.melvenix.android.emoji.db.TableColumns;
import com.melvenix.android.emoji.db.TableSchema;

@Deprecated
public class ChatAppCacheSchema {
    private static final String TAG = ChatAppCacheSchema.class.getSimpleName();

    private ChatAppCacheSchema() {
    }

    public static final class ChatAppCacheTable implements TableColumns {

        public static final TableSchema TABLE = new CacheTable("ChatAppCacheItem")
                .addColumn("eid", ColumnType.TEXT)
                .addColumn("groupId", ColumnType.TEXT)
                .addColumn("groupType", ColumnType.INTEGER)
                .addColumn("groupRange", ColumnType.INTEGER)
                .addColumn("version", ColumnType.TEXT)
                .addColumn("appList", ColumnType.TEXT);
    }
}
