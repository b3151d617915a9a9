/*
 * Declares the schemas of the message cache table and its unread-count companion, and provides a
 * static helper that indexes the message table. The generic base-class overrides cast their
 * arguments to Message2 and forward to the message-specific methods.
 */
package com.melvenix.android.dao;

import android.net.Uri;
import android.support.v4.content.CursorLoader;

import com.melvenix.android.emoji.db.CacheTable;
import com.melvenix.android.emoji.db.ColumnDef.ColumnType;
import com.melvenix.android.emoji.db.TableColumns;
import com.melvenix.android.emoji.db.TableSchema;
import com.dornemex.eas.eclite.model.Message2;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.List;

/**
 * DAO for the MsgCacheItem table; the content URI depends on melvenixMode, which this class never
 * sets, so it stays false and the XTMelvenixProvider URI is used.
 */
public class MsgCacheDao extends BaseCacheDao {
    private boolean melvenixMode;

    /**
     * Passes null to the base constructor, so the DAO carries no context; being protected, it can
     * only be created by subclasses or classes in this package.
     */
    protected MsgCacheDao() {
        super(null);
    }

    @Override
    protected Uri getContentUri() {
        // Chooses the provider URI per call, so a later change of melvenixMode redirects all
        // base-class operations at once.
        return melvenixMode ? MelvenixProvider.outMsgListUri : XTMelvenixProvider.MSG_CACHE_URI;
    }

    public int updateMsg(Message2 msg) {

        return 0;
    }

    public Message2 queryMsg(String msgId) {

        return null;
    }

    @Override
    public void bulkInsert(List list) {

    }

    /**
     * Casting to Message2 means any other item type throws ClassCastException.
     */
    @Override
    public int delelteItem(Object item) {
        return deleteMsg((Message2) item);
    }

    @Override
    public int update(Object item) {
        // Same Message2 cast as delelteItem.
        return updateMsg((Message2) item);
    }

    @Override
    public Object query(String msgId) {
        return queryMsg(msgId);
    }

    @Override
    public CursorLoader getCursorLoader() {
        return null;
    }

    @Override
    public int deleteAll() {
        return 0;
    }

    @Override
    public int deleteMore(int deleteCount) {
        return 0;
    }

    public int deleteMsg(Message2 t) {
        return 0;
    }

    /**
     * Static and given the database directly, so it needs no DAO instance; IF NOT EXISTS makes
     * repeat calls a no-op. Because sendTime is a TEXT column, the descending index order is by
     * text comparison, not by number.
     */
    public static void createMsgIndex(SQLiteDatabase db) {
        db.execSQL("CREATE INDEX IF NOT EXISTS MsgCacheItemOutterIndex ON MsgCacheItem(sendTime desc, direction asc)");
    }

    /**
     * Columns of MsgCacheItem. msgId is the only column that must be supplied: every other NOT
     * NULL column has a default, so inserts may omit them. notifyStatus and syncFlag default to 1,
     * the rest to 0.
     */
    public static final class MsgCacheTable implements TableColumns {
        public static final TableSchema TABLE = new CacheTable("MsgCacheItem")
                .addColumn("msgId", ColumnType.TEXT, "NOT NULL")
                .addColumn("groupId", ColumnType.TEXT)
                .addColumn("fromUserId", ColumnType.TEXT)
                .addColumn("nickname", ColumnType.TEXT)
                .addColumn("sendTime", ColumnType.TEXT)
                .addColumn("content", ColumnType.TEXT)
                .addColumn("msgLen", ColumnType.INTEGER, "NOT NULL DEFAULT 0")
                .addColumn("msgType", ColumnType.INTEGER, "NOT NULL DEFAULT 0")
                .addColumn("status", ColumnType.INTEGER, "NOT NULL DEFAULT 0")
                .addColumn("direction", ColumnType.INTEGER, "NOT NULL DEFAULT 0")
                .addColumn("isGif", ColumnType.INTEGER, "NOT NULL DEFAULT 0")
                .addColumn("paramJson", ColumnType.TEXT)
                .addColumn("bgType", ColumnType.TEXT)
                .addColumn("notifyDesc", ColumnType.TEXT)
                .addColumn("notifyType", ColumnType.INTEGER)
                .addColumn("notifyStatus", ColumnType.INTEGER, "NOT NULL DEFAULT 1")
                .addColumn("important", ColumnType.INTEGER, "NOT NULL DEFAULT 0")
                .addColumn("unReadUserCount", ColumnType.INTEGER, "NOT NULL DEFAULT 0")
                .addColumn("sourceMsgId", ColumnType.TEXT)
                .addColumn("fromClientId", ColumnType.TEXT)
                .addColumn("syncFlag", ColumnType.INTEGER, "NOT NULL DEFAULT 1")
                .addColumn("filePath", ColumnType.TEXT)
                .addColumn("preFetchFlag", ColumnType.INTEGER, "NOT NULL DEFAULT 0");
    }

    /**
     * Per-message unread count keyed by msgId and groupId; the count defaults to 0 but, lacking
     * NOT NULL, still accepts an explicit null.
     */
    public static final class MsgUnreadCacheTable implements TableColumns {
        public static final TableSchema TABLE = new CacheTable("MsgUnreadCacheItem")
                .addColumn("msgId", ColumnType.TEXT, "NOT NULL")
                .addColumn("groupId", ColumnType.TEXT)
                .addColumn("unreadCount", ColumnType.INTEGER, "DEFAULT 0");
    }

}
