/*
 * Builds and maintains one SQLite table from a list of column definitions that always starts with
 * _id INTEGER PRIMARY KEY. getSQL turns the list into a CREATE TABLE IF NOT EXISTS statement.
 * createOrUpdate checks sqlite_master and either creates the table or adds any listed columns the
 * live table lacks. Columns must be added before createOrUpdate, since both paths read the list at
 * that moment. Errors in createOrUpdate and updateTable are logged, not thrown.
 */
package com.melvenix.android.emoji.db;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.galvonex.utils.Logger;

import java.util.ArrayList;

public  class TableSchema {
    protected String mTableName;
    protected ArrayList<ColumnDef> columns = new ArrayList<ColumnDef>();

    public TableSchema(String tableName) {
        this.mTableName = tableName;
        // Added in the constructor, so _id precedes any column a subclass adds.
        columns.add(new ColumnDef("_id", ColumnDef.ColumnConstraint.PRIMARY_KEY, ColumnDef.ColumnType.INTEGER));
    }

    /**
     * Returns this, so calls can be chained.
     */
    public TableSchema addColumn(ColumnDef column) {
        columns.add(column);
        return this;
    }

    public TableSchema addColumn(String name, ColumnDef.ColumnType type) {
        columns.add(new ColumnDef(name, null, type));
        return this;
    }

    public TableSchema addColumn(String name, ColumnDef.ColumnType type, String extra) {
        columns.add(new ColumnDef(name, null, type, extra));
        return this;
    }

    protected String buildAddColumnSql(ColumnDef column) {
        StringBuilder sb = new StringBuilder();
        // Only name and type are emitted; constraint and extra are dropped. Example: table cache
        // with column json TEXT gives "alter table cache add column json TEXT".
        sb.append("alter table ").append(mTableName).append(" add column ").append(column.getName())
                .append(" ").append(column.getType().toString());
        Logger.debug("SQLiteTable", "add column sql is >> " + sb);
        return sb.toString();
    }

    public void createTable(SQLiteDatabase db) {
        db.execSQL(getSQL());
    }
    public void clearTable(SQLiteDatabase db) {
        // Removes all rows but keeps the table and its columns.
        db.execSQL("delete from " + mTableName);
    }

    /**
     * For a CacheTable named cache this yields CREATE TABLE IF NOT EXISTS cache(_id INTEGER
     * PRIMARY KEY,id TEXT,network TEXT,category TEXT,json TEXT);
     */
    public String getSQL() {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS ");
        sb.append(mTableName);
        sb.append("(");
        int size = columns.size();
        int i = 0;
        for (ColumnDef column : columns) {
            sb.append(column.getName()).append(String.format(" %s", column.getType().name()));
            ColumnDef.ColumnConstraint constraint = column.getConstraint();
            if (constraint != null) {
                sb.append(String.format(" %s", constraint.toString()));
            }
            String extra = column.getExtra();
            if (null != extra) {
                sb.append(String.format(" %s", extra));
            }
            // The counter i puts a comma only between entries, so the last column has none.
            if (i < size - 1) {
                sb.append(",");
            }
            ++i;
        }
        sb.append(");");
        return sb.toString();
    }

    public String getTableName() {
        return mTableName;
    }

    public void createOrUpdate(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            // Parameterized lookup of a table with this name; a count above zero means it exists.
            cursor = db.rawQuery("select name from sqlite_master where type=? AND name=?", new String[]{"table", mTableName});
            if (cursor.getCount() > 0) {
                updateTable(db);
            } else {
                createTable(db);
            }
        } catch (Exception e) {
            Logger.debug("SQLiteTable", "createOrUpdate exception : " + e.getMessage());
        } finally {
           // The cursor stays null if rawQuery throws, hence the null check before closing.
           if (null != cursor && !cursor.isClosed()) {
               cursor.close();
           }
        }
    }

    // 为已存在的表补充缺失的列
    protected void updateTable(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            // LIMIT 0 returns no rows but still exposes the column names. getColumnIndex searches
            // these and returns -1 for a missing column.
            cursor = db.rawQuery("SELECT * FROM " + mTableName + " LIMIT 0", null);
            if (null != cursor) {
                for (ColumnDef column : columns) {
                    if (cursor.getColumnIndex(column.getName()) == -1) {
                        // Missing columns are added one ALTER at a time. If one fails, the catch
                        // ends the loop, and later columns stay missing until the next call.
                        db.execSQL(buildAddColumnSql(column));
                    }
                }
            }
        } catch (Exception e) {
            Logger.error("SQLiteTable", "update error : " + e.getMessage());
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }
}
