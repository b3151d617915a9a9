package com.galvonex.im.recentemoji;

import android.arch.b.b.f;
import android.arch.b.b.i;
import android.arch.b.b.j;
import android.arch.lifecycle.LiveData;
import android.database.Cursor;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@SuppressWarnings("unchecked")
public class RecentEmojiDaoImpl implements RecentEmojiDao {
  private final f database;

  private final android.arch.b.b.c insertionAdapter;

  private final android.arch.b.b.b_2 deletionAdapter;

  private final android.arch.b.b.b_2 updateAdapter;

  private final j clearStatement;

  public RecentEmojiDaoImpl(f database) {
    this.database = database;
    this.insertionAdapter = new android.arch.b.b.c<RecentEmojiEntity>(database) {
      @Override
      public String aH() {
        // nullif(?, 0) stores id 0 as NULL, so an unsaved entity (id 0) gets a generated id. A
        // nonzero id replaces the row with that id.
        return "INSERT OR REPLACE INTO `recent_emojis`(`id`,`personId`,`emojiId`,`type`,`lastUseTs`,`count`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void a(android.arch.b.a.f stmt, RecentEmojiEntity value) {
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
    };
    this.deletionAdapter = new android.arch.b.b.b_2<RecentEmojiEntity>(database) {
      @Override
      public String aH() {
        // Matches on id only; the other fields are ignored.
        return "DELETE FROM `recent_emojis` WHERE `id` = ?";
      }

      @Override
      public void a(android.arch.b.a.f stmt, RecentEmojiEntity value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.updateAdapter = new android.arch.b.b.b_2<RecentEmojiEntity>(database) {
      @Override
      public String aH() {
        // Binding 7 repeats the id for the WHERE clause. An entity still at id 0 matches no row
        // written by insert(), which never stores 0, so nothing changes.
        return "UPDATE OR REPLACE `recent_emojis` SET `id` = ?,`personId` = ?,`emojiId` = ?,`type` = ?,`lastUseTs` = ?,`count` = ? WHERE `id` = ?";
      }

      @Override
      public void a(android.arch.b.a.f stmt, RecentEmojiEntity value) {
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
        stmt.bindLong(7, value.getId());
      }
    };
    this.clearStatement = new j(database) {
      @Override
      public String aH() {
        String query = "DELETE FROM recent_emojis";
        return query;
      }
    };
  }

  @Override
  public void insert(RecentEmojiEntity emojiEntity) {
    // setTransactionSuccessful is reached only if the write did not throw. endTransaction runs in
    // every case.
    database.beginTransaction();
    try {
      insertionAdapter.insert(emojiEntity);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void update(RecentEmojiEntity emojiEntity) {
    database.beginTransaction();
    try {
      updateAdapter.l(emojiEntity);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public RecentEmojiEntity findByPersonAndEmoji(String personId, String emojiId) {
    // A null argument binds NULL, and = NULL is never true in SQL, so it matches no row and the
    // method returns null. The table has no unique key on this pair, so only the first row found
    // is returned.
    final String _sql = "select * from recent_emojis where personId = ? and emojiId = ?";
    final i _statement = i.e(_sql, 2);
    int _argIndex = 1;
    if (personId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, personId);
    }
    _argIndex = 2;
    if (emojiId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, emojiId);
    }
    final Cursor _cursor = database.a(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfPersonId = _cursor.getColumnIndexOrThrow("personId");
      final int _cursorIndexOfEmojiId = _cursor.getColumnIndexOrThrow("emojiId");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfLastUseTs = _cursor.getColumnIndexOrThrow("lastUseTs");
      final int _cursorIndexOfCount = _cursor.getColumnIndexOrThrow("count");
      final RecentEmojiEntity _result;
      if(_cursor.moveToFirst()) {
        _result = new RecentEmojiEntity();
        _result.setId(_cursor.getInt(_cursorIndexOfId));
        final String _tmpPersonId;
        _tmpPersonId = _cursor.getString(_cursorIndexOfPersonId);
        _result.setPersonId(_tmpPersonId);
        final String _tmpEmojiId;
        _tmpEmojiId = _cursor.getString(_cursorIndexOfEmojiId);
        _result.setEmojiId(_tmpEmojiId);
        _result.setType(_cursor.getInt(_cursorIndexOfType));
        _result.setLastUseTs(_cursor.getLong(_cursorIndexOfLastUseTs));
        _result.setCount(_cursor.getInt(_cursorIndexOfCount));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor and statement are freed here even when reading throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<List<RecentEmojiEntity>> observeTopByPersonId(String personId) {
    // At most 20 rows, newest lastUseTs first.
    final String _sql = "select * from recent_emojis where personId = ? order by lastUseTs desc limit 20";
    final i _statement = i.e(_sql, 1);
    int _argIndex = 1;
    if (personId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, personId);
    }
    return new android.arch.lifecycle.b_2<List<RecentEmojiEntity>>() {
      // Created on the first compute() only, so later computes do not create or hand over another
      // one.
      private android.arch.b.b.d.b_2 observer;

      @Override
      protected List<RecentEmojiEntity> compute() {
        if (observer == null) {
          observer = new android.arch.b.b.d.b_2("recent_emojis") {
            @Override
            public void b(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          database.aS().b(observer);
        }
        // The statement is reused on every compute(), so only the cursor is closed here. The
        // statement is released in finalize().
        final Cursor _cursor = database.a(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfPersonId = _cursor.getColumnIndexOrThrow("personId");
          final int _cursorIndexOfEmojiId = _cursor.getColumnIndexOrThrow("emojiId");
          final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
          final int _cursorIndexOfLastUseTs = _cursor.getColumnIndexOrThrow("lastUseTs");
          final int _cursorIndexOfCount = _cursor.getColumnIndexOrThrow("count");
          final List<RecentEmojiEntity> _result = new ArrayList<RecentEmojiEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final RecentEmojiEntity _item;
            _item = new RecentEmojiEntity();
            _item.setId(_cursor.getInt(_cursorIndexOfId));
            final String _tmpPersonId;
            _tmpPersonId = _cursor.getString(_cursorIndexOfPersonId);
            _item.setPersonId(_tmpPersonId);
            final String _tmpEmojiId;
            _tmpEmojiId = _cursor.getString(_cursorIndexOfEmojiId);
            _item.setEmojiId(_tmpEmojiId);
            _item.setType(_cursor.getInt(_cursorIndexOfType));
            _item.setLastUseTs(_cursor.getLong(_cursorIndexOfLastUseTs));
            _item.setCount(_cursor.getInt(_cursorIndexOfCount));
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Released only when this object is collected, because compute() may run again until then.
        _statement.release();
      }
    }.ap();
  }

  @Override
  public List<RecentEmojiEntity> findByPersonId(String personId) {
    // There is no ORDER BY, so row order is whatever SQLite returns.
    final String _sql = "select * from recent_emojis where personId = ?";
    final i _statement = i.e(_sql, 1);
    int _argIndex = 1;
    if (personId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, personId);
    }
    final Cursor _cursor = database.a(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfPersonId = _cursor.getColumnIndexOrThrow("personId");
      final int _cursorIndexOfEmojiId = _cursor.getColumnIndexOrThrow("emojiId");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfLastUseTs = _cursor.getColumnIndexOrThrow("lastUseTs");
      final int _cursorIndexOfCount = _cursor.getColumnIndexOrThrow("count");
      final List<RecentEmojiEntity> _result = new ArrayList<RecentEmojiEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final RecentEmojiEntity _item;
        _item = new RecentEmojiEntity();
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        final String _tmpPersonId;
        _tmpPersonId = _cursor.getString(_cursorIndexOfPersonId);
        _item.setPersonId(_tmpPersonId);
        final String _tmpEmojiId;
        _tmpEmojiId = _cursor.getString(_cursorIndexOfEmojiId);
        _item.setEmojiId(_tmpEmojiId);
        _item.setType(_cursor.getInt(_cursorIndexOfType));
        _item.setLastUseTs(_cursor.getLong(_cursorIndexOfLastUseTs));
        _item.setCount(_cursor.getInt(_cursorIndexOfCount));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<List<RecentEmojiEntity>> observeByPersonId(String personId) {
    // Same query as findByPersonId, with no limit and no order, but observed. Observer and
    // statement lifetime work as in observeTopByPersonId.
    final String _sql = "select * from recent_emojis where personId = ?";
    final i _statement = i.e(_sql, 1);
    int _argIndex = 1;
    if (personId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, personId);
    }
    return new android.arch.lifecycle.b_2<List<RecentEmojiEntity>>() {
      private android.arch.b.b.d.b_2 observer;

      @Override
      protected List<RecentEmojiEntity> compute() {
        if (observer == null) {
          observer = new android.arch.b.b.d.b_2("recent_emojis") {
            @Override
            public void b(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          database.aS().b(observer);
        }
        final Cursor _cursor = database.a(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfPersonId = _cursor.getColumnIndexOrThrow("personId");
          final int _cursorIndexOfEmojiId = _cursor.getColumnIndexOrThrow("emojiId");
          final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
          final int _cursorIndexOfLastUseTs = _cursor.getColumnIndexOrThrow("lastUseTs");
          final int _cursorIndexOfCount = _cursor.getColumnIndexOrThrow("count");
          final List<RecentEmojiEntity> _result = new ArrayList<RecentEmojiEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final RecentEmojiEntity _item;
            _item = new RecentEmojiEntity();
            _item.setId(_cursor.getInt(_cursorIndexOfId));
            final String _tmpPersonId;
            _tmpPersonId = _cursor.getString(_cursorIndexOfPersonId);
            _item.setPersonId(_tmpPersonId);
            final String _tmpEmojiId;
            _tmpEmojiId = _cursor.getString(_cursorIndexOfEmojiId);
            _item.setEmojiId(_tmpEmojiId);
            _item.setType(_cursor.getInt(_cursorIndexOfType));
            _item.setLastUseTs(_cursor.getLong(_cursorIndexOfLastUseTs));
            _item.setCount(_cursor.getInt(_cursorIndexOfCount));
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.ap();
  }
}
