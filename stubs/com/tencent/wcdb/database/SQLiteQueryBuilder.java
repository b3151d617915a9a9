// Stand-in for WCDB (com.tencent.wcdb.database.SQLiteQueryBuilder): builds and runs the query with
// android.database.sqlite.SQLiteQueryBuilder.
package com.tencent.wcdb.database;

import com.tencent.wcdb.Cursor;

public class SQLiteQueryBuilder {
    private final android.database.sqlite.SQLiteQueryBuilder builder = new android.database.sqlite.SQLiteQueryBuilder();

    public void setTables(String inTables) {
        builder.setTables(inTables);
    }

    public String getTables() {
        return builder.getTables();
    }

    public void setDistinct(boolean distinct) {
        builder.setDistinct(distinct);
    }

    public static void appendColumns(StringBuilder s, String[] columns) {
        android.database.sqlite.SQLiteQueryBuilder.appendColumns(s, columns);
    }

    public Cursor query(SQLiteDatabase db, String[] projectionIn, String selection, String[] selectionArgs,
                        String groupBy, String having, String sortOrder) {
        return query(db, projectionIn, selection, selectionArgs, groupBy, having, sortOrder, null);
    }

    public Cursor query(SQLiteDatabase db, String[] projectionIn, String selection, String[] selectionArgs,
                        String groupBy, String having, String sortOrder, String limit) {
        try {
            return WcdbCursor.wrap(builder.query(db.db, projectionIn, selection, selectionArgs, groupBy,
                    having, sortOrder, limit));
        } catch (android.database.SQLException e) {
            throw SQLiteDatabase.error(e);
        }
    }
}
