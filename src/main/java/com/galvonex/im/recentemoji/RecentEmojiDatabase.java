/*
 * Base SQLiteOpenHelper for the recent-emoji store, opened without a cursor factory. Subclasses
 * supply the schema and the DAO.
 */
package com.galvonex.im.recentemoji;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class RecentEmojiDatabase extends SQLiteOpenHelper {

    public RecentEmojiDatabase(Context context, String name, int version) {
        super(context, name, null, version);
    }

    public abstract RecentEmojiDao getRecentEmojiDao();
}
