/*
 * Version 1 helper for the recent_emojis table. Its DAO is built lazily and shared by every caller
 * of the same instance.
 */
package com.galvonex.im.recentemoji;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Creates, drops and opens the recent_emojis schema, and hands out a single DAO.
 */
public class RecentEmojiDatabase_Impl extends RecentEmojiDatabase {
  private volatile RecentEmojiDao emojiDao;

  public RecentEmojiDatabase_Impl(Context context, String name) {
    super(context, name, 1);
  }

  @Override
  public void onCreate(SQLiteDatabase _db) {
    _db.execSQL("CREATE TABLE IF NOT EXISTS `recent_emojis` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `personId` TEXT, `emojiId` TEXT, `type` INTEGER NOT NULL, `lastUseTs` INTEGER NOT NULL, `count` INTEGER NOT NULL)");
  }

  @Override
  public void onUpgrade(SQLiteDatabase _db, int oldVersion, int newVersion) {
    // Any version change drops the table, losing every stored row, before recreating it.
    _db.execSQL("DROP TABLE IF EXISTS `recent_emojis`");
    onCreate(_db);
  }

  @Override
  public RecentEmojiDao getRecentEmojiDao() {
    // The volatile field lets this unlocked read see a fully built DAO. The locked recheck stops
    // two threads from creating two DAOs.
    if (emojiDao != null) {
      return emojiDao;
    } else {
      synchronized(this) {
        if(emojiDao == null) {
          emojiDao = new RecentEmojiDaoImpl(this);
        }
        return emojiDao;
      }
    }
  }
}
