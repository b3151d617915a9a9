/*
 * RecentEmojiDao over the recent_emojis table, fetching the database from the helper on each call.
 * Both write methods bind an entity's six fields through one helper inside a transaction. Reads
 * build entities by column name.
 */
package com.galvonex.im.recentemoji;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public class RecentEmojiDaoImpl implements RecentEmojiDao {
  private final SQLiteOpenHelper database;

  public RecentEmojiDaoImpl(SQLiteOpenHelper database) {
    this.database = database;
  }

  /**
   * Positions 1 to 6 follow the column order of both write statements. A null personId or emojiId
   * is bound as SQL NULL.
   */
  private static void bindEntity(SQLiteStatement stmt, RecentEmojiEntity value) {
    stmt.bindLong(1, value.getId());
    if (value.getPersonId() == null) {
      stmt.bindNull(2);
    } else {
      stmt.bindString(2, value.getPersonId());
    }
    if (value.getEmojiId() == null) {
      stmt.bindNull(3);
    } else {
      stmt.bindString(3, value.getEmojiId());
    }
    stmt.bindLong(4, value.getType());
    stmt.bindLong(5, value.getLastUseTs());
    stmt.bindLong(6, value.getCount());
  }

  @Override
  public void insert(RecentEmojiEntity emojiEntity) {
    final SQLiteDatabase db = database.getWritableDatabase();
    // nullif turns id 0 into NULL, so AUTOINCREMENT assigns a new id. Any other id replaces the
    // row with that id, so id 5 overwrites row 5. The new id is not written back to the entity.
    final SQLiteStatement stmt = db.compileStatement(
        "INSERT OR REPLACE INTO `recent_emojis`(`id`,`personId`,`emojiId`,`type`,`lastUseTs`,`count`) VALUES (nullif(?, 0),?,?,?,?,?)");
    db.beginTransaction();
    try {
      bindEntity(stmt, emojiEntity);
      stmt.executeInsert();
      db.setTransactionSuccessful();
    } finally {
      // Without setTransactionSuccessful, endTransaction rolls back, so a failed bind or insert
      // leaves the table unchanged. The statement is closed either way.
      db.endTransaction();
      stmt.close();
    }
  }

  @Override
  public void update(RecentEmojiEntity emojiEntity) {
    final SQLiteDatabase db = database.getWritableDatabase();
    final SQLiteStatement stmt = db.compileStatement(
        "UPDATE OR REPLACE `recent_emojis` SET `id` = ?,`personId` = ?,`emojiId` = ?,`type` = ?,`lastUseTs` = ?,`count` = ? WHERE `id` = ?");
    db.beginTransaction();
    try {
      bindEntity(stmt, emojiEntity);
      // Position 7 is the WHERE id, bound to the same id, so the row keeps its id. Id 0 matches
      // nothing because insert never stores 0, and no error is raised.
      stmt.bindLong(7, emojiEntity.getId());
      stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      stmt.close();
    }
  }

  @Override
  public RecentEmojiEntity findByPersonAndEmoji(String personId, String emojiId) {
    // A null argument matches no row (= NULL is never true in SQL), so the method returns null.
    // The table has no unique key on this pair, so only the first row found is returned.
    if (personId == null || emojiId == null) {
      return null;
    }
    final Cursor _cursor = database.getReadableDatabase().rawQuery(
        "select * from recent_emojis where personId = ? and emojiId = ?", new String[]{personId, emojiId});
    try {
      // An empty result gives null, and finally closes the cursor even if read throws.
      return _cursor.moveToFirst() ? read(_cursor) : null;
    } finally {
      _cursor.close();
    }
  }

  @Override
  public List<RecentEmojiEntity> findByPersonId(String personId) {
    final List<RecentEmojiEntity> _result = new ArrayList<RecentEmojiEntity>();
    if (personId == null) {
      // A null personId yields an empty list, not null.
      return _result;
    }
    // The query has no ORDER BY, so rows come back in no guaranteed order.
    final Cursor _cursor = database.getReadableDatabase().rawQuery(
        "select * from recent_emojis where personId = ?", new String[]{personId});
    try {
      while (_cursor.moveToNext()) {
        _result.add(read(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  private static RecentEmojiEntity read(Cursor _cursor) {
    final RecentEmojiEntity _item = new RecentEmojiEntity();
    // Columns are found by name, so the column order of select * does not matter. A missing column
    // throws IllegalArgumentException.
    _item.setId(_cursor.getInt(_cursor.getColumnIndexOrThrow("id")));
    _item.setPersonId(_cursor.getString(_cursor.getColumnIndexOrThrow("personId")));
    _item.setEmojiId(_cursor.getString(_cursor.getColumnIndexOrThrow("emojiId")));
    _item.setType(_cursor.getInt(_cursor.getColumnIndexOrThrow("type")));
    _item.setLastUseTs(_cursor.getLong(_cursor.getColumnIndexOrThrow("lastUseTs")));
    _item.setCount(_cursor.getInt(_cursor.getColumnIndexOrThrow("count")));
    return _item;
  }
}
