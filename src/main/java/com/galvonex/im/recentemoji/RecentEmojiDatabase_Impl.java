package com.galvonex.im.recentemoji;

import android.arch.b.b.h;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Creates, drops, opens and checks the recent_emojis schema, and hands out a single DAO.
 */
@SuppressWarnings("unchecked")
public class RecentEmojiDatabase_Impl extends RecentEmojiDatabase {
  /**
   * volatile so that threads reading without the lock see a DAO built under the lock as fully
   * constructed.
   */
  private volatile RecentEmojiDao emojiDao;

  @Override
  protected android.arch.b.a.c b(android.arch.b.b.a_2 configuration) {
    final h _openCallback = new h(configuration, new h.a_2(1) {
      @Override
      public void m(android.arch.b.a.b_2 _db) {
        // Column types and NOT NULL flags here must match the expected set in n(). Otherwise n()
        // throws IllegalStateException for the table.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `recent_emojis` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `personId` TEXT, `emojiId` TEXT, `type` INTEGER NOT NULL, `lastUseTs` INTEGER NOT NULL, `count` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This hash string must stay equal to the first hash passed to h below.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"b2e8cd88b903ebf9bbb01c22b58a1b5a\")");
      }

      @Override
      public void l(android.arch.b.a.b_2 _db) {
        _db.execSQL("DROP TABLE IF EXISTS `recent_emojis`");
      }

      @Override
      protected void b(android.arch.b.a.b_2 _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).b(_db);
          }
        }
      }

      @Override
      public void c(android.arch.b.a.b_2 _db) {
        // en is set before g() runs and before the registered callbacks receive the database.
        RecentEmojiDatabase_Impl.this.en = _db;
        RecentEmojiDatabase_Impl.this.g(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).c(_db);
          }
        }
      }

      @Override
      protected void n(android.arch.b.a.b_2 _db) {
        final HashMap<String, android.arch.b.b.b.a_2.a_3> _columnsRecentEmojis = new HashMap<String, android.arch.b.b.b.a_2.a_3>(6);
        // The true flag mirrors NOT NULL in the CREATE TABLE. The last argument is 1 only for the
        // primary key id.
        _columnsRecentEmojis.put("id", new android.arch.b.b.b.a_2.a_3("id", "INTEGER", true, 1));
        _columnsRecentEmojis.put("personId", new android.arch.b.b.b.a_2.a_3("personId", "TEXT", false, 0));
        _columnsRecentEmojis.put("emojiId", new android.arch.b.b.b.a_2.a_3("emojiId", "TEXT", false, 0));
        _columnsRecentEmojis.put("type", new android.arch.b.b.b.a_2.a_3("type", "INTEGER", true, 0));
        _columnsRecentEmojis.put("lastUseTs", new android.arch.b.b.b.a_2.a_3("lastUseTs", "INTEGER", true, 0));
        _columnsRecentEmojis.put("count", new android.arch.b.b.b.a_2.a_3("count", "INTEGER", true, 0));
        final HashSet<android.arch.b.b.b.a_2.b_2> _foreignKeysRecentEmojis = new HashSet<android.arch.b.b.b.a_2.b_2>(0);
        final HashSet<android.arch.b.b.b.a_2.d> _indicesRecentEmojis = new HashSet<android.arch.b.b.b.a_2.d>(0);
        final android.arch.b.b.b.a_2 _infoRecentEmojis = new android.arch.b.b.b.a_2("recent_emojis", _columnsRecentEmojis, _foreignKeysRecentEmojis, _indicesRecentEmojis);
        final android.arch.b.b.b.a_2 _existingRecentEmojis = android.arch.b.b.b.a_2.a(_db, "recent_emojis");
        // Any difference in columns, foreign keys or indices between the expected layout and the
        // table on disk throws. The message lists both layouts.
        if (! _infoRecentEmojis.equals(_existingRecentEmojis)) {
          throw new IllegalStateException("Migration didn't properly handle recent_emojis(com.galvonex.im.recentemoji.RecentEmojiEntity).\n"
                  + " Expected:\n" + _infoRecentEmojis + "\n"
                  + " Found:\n" + _existingRecentEmojis);
        }
      }
    }, "b2e8cd88b903ebf9bbb01c22b58a1b5a", "0404db7cd384da2187c2b245200fb769");
    final android.arch.b.a.c.b_2 _sqliteConfig = android.arch.b.a.c.b_2.H(configuration.context)
        .D(configuration.name)
        .a(_openCallback)
        .aF();
    final android.arch.b.a.c _helper = configuration.dH.a(_sqliteConfig);
    return _helper;
  }

  @Override
  protected android.arch.b.b.d aQ() {
    return new android.arch.b.b.d(this, "recent_emojis");
  }

  @Override
  public RecentEmojiDao getRecentEmojiDao() {
    // Double-checked lazy creation gives one DAO per database instance. After the first call, the
    // unlocked read skips the lock.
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
