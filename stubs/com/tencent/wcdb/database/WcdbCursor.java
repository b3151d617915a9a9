// Stand-in for WCDB (com.tencent.wcdb.database): an android.database.Cursor seen as a WCDB Cursor.
package com.tencent.wcdb.database;

import android.database.CursorWrapper;

import com.tencent.wcdb.Cursor;

class WcdbCursor extends CursorWrapper implements Cursor {
    WcdbCursor(android.database.Cursor cursor) {
        super(cursor);
    }

    static Cursor wrap(android.database.Cursor cursor) {
        if (cursor == null || cursor instanceof Cursor) {
            return (Cursor) cursor;
        }
        return new WcdbCursor(cursor);
    }
}
