/*
 * Schema for a cache table with four TEXT columns (id, network, category, json), added after the
 * inherited _id primary key.
 */
package com.melvenix.android.emoji.db;

public class CacheTable extends TableSchema {

    public CacheTable(String tableName) {
        super(tableName);
        addColumn("id", ColumnDef.ColumnType.TEXT);
        addColumn("network", ColumnDef.ColumnType.TEXT);
        addColumn("category", ColumnDef.ColumnType.TEXT);
        addColumn("json", ColumnDef.ColumnType.TEXT);
    }
}
