/*
 * Caches chat-group list rows in SQLite and reads them back as ChatGroup objects, SearchResult
 * lists and CursorLoaders. Instance methods work on the table, database and content URI chosen by
 * groupMode. For every mode other than 4, updateAll and deleteParticipantsOfGroups repeat their
 * writes through a second mode-4 DAO, so the "GroupCacheItem" table reached through
 * MelvenixDbManager gets the same changes. Static methods skip groupMode and pick a database from
 * the id they are given, or use StoreManager directly. Three placeholder rows are derived from
 * other rows and rewritten on demand: "Android_PublicAccount", "Android_DoNotDisturb", and
 * relation rows of groupType 100.
 */
package com.melvenix.android.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.CursorLoader;
import android.text.TextUtils;
import android.util.Pair;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.config.ServerConfig;
import com.melvenix.android.emoji.db.CacheTable;
import com.melvenix.android.emoji.db.ColumnDef;
import com.melvenix.android.emoji.db.TableColumns;
import com.melvenix.android.emoji.db.TableSchema;
import com.melvenix.android.prefs.TeamSettings;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.domain.NetworkConversation;
import com.melvenix.android.domain.SearchResult;
import com.melvenix.android.domain.GroupConversation;
import com.melvenix.android.domain.TodoNotice;
import com.melvenix.android.util.ListUtils;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.cache.GroupCacheItem;
import com.dornemex.eas.eclite.cache.MsgCacheItem;
import com.dornemex.eas.eclite.cache.PublicGroupCacheItem;
import com.dornemex.eas.eclite.cache.TodoMsgStatusCacheItem;
import com.dornemex.eas.eclite.model.ChatGroup;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.model.Message2;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.store.StoreManager;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.melvenix.android.util.StringUtils2;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.galvonex.im.chat.entity.MessageDirectionHelper;
import com.galvonex.route.action.CreateGroupJudgeAction;
import com.galvonex.database.CipherDatabase;
import com.galvonex.database.DbOperations;
import com.galvonex.database.PlainDatabase;
import com.galvonex.ui.common.GroupMsgContentHelper;
import com.galvonex.utils.DateFormatUtils;
import com.galvonex.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * DAO for the group list cache. groupMode picks the table, the database and the content URI: 3
 * uses the public-account table, 4 uses "GroupCacheItem" through MelvenixDbManager, and every other
 * mode uses GroupCacheItem.DUMY's table through StoreManager.
 */
public class GroupCacheDao extends BaseCacheDao {

    /**
     * Log tag used by the exception handlers in getGroupCount and both loadPaticipant overloads.
     */
    private final static String TAG = GroupCacheDao.class.getSimpleName();

    /**
     * Column layout for the group cache table; TableColumns is implemented only as a marker here,
     * and the table is built once when the class loads.
     */
    public static final class GroupTableSchema implements TableColumns {
        /**
         * Defaults matter to the writers below: groupType defaults to 1, unread counters and flags
         * to 0, and lastMsgType to -1, the same value resetLastMsgType writes back.
         * toContentValues leaves some columns out (stickFlag, groupName, headerUrl, draftContent)
         * when it has no value for them, so an insert falls back to these defaults and an update
         * keeps the stored value.
         */
        public static final TableSchema TABLE = new CacheTable("GroupCacheItem").addColumn("groupId", ColumnDef.ColumnType.TEXT, "NOT NULL").addColumn("publicId", ColumnDef.ColumnType.TEXT).addColumn("groupType", ColumnDef.ColumnType.INTEGER, "NOT NULL DEFAULT 1").addColumn("groupName", ColumnDef.ColumnType.TEXT).addColumn("unreadCount", ColumnDef.ColumnType.INTEGER, "NOT NULL DEFAULT 0").addColumn("unreadVdCount", ColumnDef.ColumnType.INTEGER, "NOT NULL DEFAULT 0").addColumn("status", ColumnDef.ColumnType.INTEGER, "NOT NULL DEFAULT 0").addColumn("lastMsgId", ColumnDef.ColumnType.TEXT).addColumn("lastMsgContent", ColumnDef.ColumnType.TEXT).addColumn("lastMsgSendTime", ColumnDef.ColumnType.TEXT).addColumn("lastUpdateTime", ColumnDef.ColumnType.TEXT).addColumn("tag", ColumnDef.ColumnType.TEXT).addColumn("manager", ColumnDef.ColumnType.INTEGER, "NOT NULL DEFAULT 0").addColumn("subTag", ColumnDef.ColumnType.TEXT).addColumn("fold", ColumnDef.ColumnType.INTEGER, "NOT NULL DEFAULT 0").addColumn("menu", ColumnDef.ColumnType.TEXT).addColumn("delFlag", ColumnDef.ColumnType.INTEGER, "NOT NULL DEFAULT 0").addColumn("paticipantCache", ColumnDef.ColumnType.TEXT).addColumn("lastChangedTime", ColumnDef.ColumnType.TEXT).addColumn("draftContent", ColumnDef.ColumnType.TEXT).addColumn("notifyDesc", ColumnDef.ColumnType.TEXT).addColumn("notifyType", ColumnDef.ColumnType.INTEGER).addColumn("mentionUnreadCount", ColumnDef.ColumnType.INTEGER).addColumn("stickFlag", ColumnDef.ColumnType.INTEGER, "DEFAULT 0").addColumn("headerUrl", ColumnDef.ColumnType.TEXT).addColumn("inputType", ColumnDef.ColumnType.INTEGER, "DEFAULT 0").addColumn("mCallStatus", ColumnDef.ColumnType.INTEGER, "DEFAULT 0").addColumn("mCallStartTime", ColumnDef.ColumnType.INTEGER, "DEFAULT 0").addColumn("mCallPreStartTime", ColumnDef.ColumnType.INTEGER, "DEFAULT 0").addColumn("mCallOrganizer", ColumnDef.ColumnType.TEXT).addColumn("channelId", ColumnDef.ColumnType.INTEGER).addColumn("outFlag", ColumnDef.ColumnType.INTEGER, "NOT NULL DEFAULT 0").addColumn("micDisable", ColumnDef.ColumnType.INTEGER, "NOT NULL DEFAULT 0").addColumn("managerIds", ColumnDef.ColumnType.TEXT).addColumn("groupClass", ColumnDef.ColumnType.TEXT).addColumn("appUpdateTime", ColumnDef.ColumnType.TEXT).addColumn("extendUpdateTime", ColumnDef.ColumnType.TEXT).addColumn("lastMsgType", ColumnDef.ColumnType.INTEGER, "NOT NULL DEFAULT -1").addColumn("lastUnReadCount", ColumnDef.ColumnType.INTEGER, "NOT NULL DEFAULT 0").addColumn("classifyId", ColumnDef.ColumnType.TEXT).addColumn("preFetchStatus", ColumnDef.ColumnType.INTEGER, "NOT NULL DEFAULT 0").addColumn("participantsMD5", ColumnDef.ColumnType.TEXT);
    }

    private String likePattern;
    private String tableName;
    /**
     * Only getCursorLoader reads this flag, in modes 6 and 7; when it is false, rows with bit 4 of
     * status set are left out.
     */
    private boolean showHidden; // 是否显示隐藏的多人群
    /**
     * Written into every row's publicId column by toContentValues and used as the selection
     * argument in mode 3, where the loader lists only rows whose publicId equals it.
     */
    private String publicId;

    /**
     * Chooses the table, database, content URI and loader filter: 3 is the public-account table, 4
     * is "GroupCacheItem" through MelvenixDbManager, and any other value uses
     * GroupCacheItem.DUMY's table through StoreManager. The filter branches in getCursorLoader
     * also read 0, 1, 2, 5, 6, 7 and 8.
     */
    protected int groupMode;

    /**
     * groupMode stays at the int default 0 and publicId stays null, so this DAO lists the main
     * conversation filter and writes a null publicId on every save.
     */
    public GroupCacheDao(Context context) {
        super(context);

        likePattern = "\"%" + ServerConfig.extSuffix + "\"";
        showHidden = true;
        tableName = GroupCacheItem.DUMY.getStoreName();
    }

    public GroupCacheDao(Context context, int mode, String publicAccountId) {
        super(context);

        likePattern = "\"%" + ServerConfig.extSuffix + "\"";
        showHidden = true;
        groupMode = mode;
        publicId = publicAccountId;
        // The table name has to match the mode, because getDatabase, getContentUri and the raw
        // queries below all switch on the same groupMode value.
        if (groupMode == 3) {
            tableName = PublicGroupCacheItem.DUMY.getStoreName();
        } else if (groupMode == 4) {
            tableName = "GroupCacheItem";
        } else {
            tableName = GroupCacheItem.DUMY.getStoreName();
        }
    }

    /**
     * Same as toContentValues except that lastUnReadCount is forced; saveGroups passes 0 here for
     * one-to-one chats whose last message was received.
     */
    private ContentValues buildValues(ChatGroup group, int lastUnReadCount) {
        ContentValues values = toContentValues(group);
        values.put("lastUnReadCount", lastUnReadCount);
        return values;
    }

    /**
     * Updates participantsMD5 for many groups in chunks of 50, one statement per chunk, each of
     * the form "update ... set participantsMD5 = case groupId when ? then ? ... end where groupId
     * in (?,...)". Example: size 120 gives subTotal 120/50 + 1 = 3 statements covering items 0–49,
     * 50–99 and 100–119.
     */
    private void batchUpdateParticipantsMd5(SQLiteDatabase database, List<Pair<String, String>> dataList, int size) {
        final int SUB_SIZE = 50;
        int dataSize = dataList.size();
        // The chunk count comes from the size argument, and the break checks below use
        // dataList.size(), so no statement reads past the end of the list.
        int subTotal = size / SUB_SIZE + (size % SUB_SIZE > 0 ? 1 : 0);
        for (int index = 0; index < subTotal; index++) {
            // build statement
            List<Object> bindArgs = new ArrayList<Object>();
            // The table name is fixed here, so this statement always targets GroupCacheItem in
            // whichever database the caller passes in.
            StringBuilder sqlBuilder = new StringBuilder("update GroupCacheItem set participantsMD5 = ");
            sqlBuilder.append("case groupId ");

            // build cases
            for (int subIndex = 0; subIndex < SUB_SIZE; subIndex++) {
                int dataCur = index * SUB_SIZE + subIndex;
                if (dataCur >= dataSize) {
                    break;
                }

                // Bind arguments go in the order the placeholders appear: each group's id and hash
                // for the CASE arms, then the ids again for the IN list. String.valueOf turns a
                // null hash into the text "null".
                sqlBuilder.append(" when ? then ?");
                bindArgs.add(dataList.get(dataCur).first);
                bindArgs.add(String.valueOf(dataList.get(dataCur).second));

            }
            // The WHERE clause restricts the update to the chunk's ids; without it, the CASE would
            // set participantsMD5 to NULL on every other row of the table.
            sqlBuilder.append(" end where groupId in (");

            // build where
            for (int subIndex = 0; subIndex < SUB_SIZE; subIndex++) {
                int dataCur = index * SUB_SIZE + subIndex;
                if (dataCur >= dataSize) {
                    break;
                }
                sqlBuilder.append("?");
                bindArgs.add(dataList.get(dataCur).first);
                sqlBuilder.append(",");
            }
            // delete the last ','
            sqlBuilder.deleteCharAt(sqlBuilder.length() - 1);
            sqlBuilder.append(")");
            // Runs the chunk at once; nothing wraps the chunks in a transaction here, so each
            // statement commits on its own.
            database.execSQL(sqlBuilder.toString(), bindArgs.toArray());
        }
    }

    /**
     * pageIndex goes straight into LIMIT as the row offset, not a page number. Example: pageIndex
     * 40 and pageSize 20 return rows 41 to 60 of the ordered result.
     */
    public static List<ChatGroup> getGroupPage(final int pageIndex, final int pageSize) {
        List<ChatGroup> ret = new LinkedList<ChatGroup>();
        // Keeps groupType 2 rows with status bit 0 set and bit 4 clear, excluding groupClass
        // 'dept', and matches the current user's id as a substring of managerIds. Rows with bit 2
        // set sort first, then the newest lastMsgSendTime.
        String sql = "SELECT * FROM GroupCacheItem where groupType = 2  and (status & 1)=1 and ((status>>4)&1)=0 and (groupClass is null or groupClass <> 'dept') and managerIds is not null and managerIds like ?" + " ORDER BY (status >> 2 & 1) DESC, lastMsgSendTime DESC" + " LIMIT " + pageIndex + "," + pageSize;
        com.tencent.wcdb.database.SQLiteDatabase db = StoreManager.getInstance().getReadableDb();
        Cursor cur = db.rawQuery(sql, new String[]{"%" + CurrentUser.get().id + "%"});
        ret = getGroups(cur);
        return ret;
    }

    /**
     * Instance queries get their database here; mode 4 uses the MelvenixDbManager helper and every
     * other mode uses the StoreManager database, so the table name and this choice must stay
     * paired.
     */
    private SQLiteDatabase getDatabase(boolean toWrite) {
        if (groupMode == 4) {
            if (toWrite) {
                return MelvenixDbManager.getHelper().getWritableDatabase();
            } else {
                return MelvenixDbManager.getHelper().getReadableDatabase();
            }
        } else {
            if (toWrite) {
                return StoreManager.getDatabase();
            } else {
                return StoreManager.getInstance().getReadableDb();
            }
        }
    }

    /**
     * Builds the column values for an insert or update. The cached group returned by
     * ChatGroup.getGroupFromCache replaces the argument, so all values come from that instance.
     */
    private ContentValues toContentValues(ChatGroup group) {
        group = ChatGroup.getGroupFromCache(group);// check if its already in
        // cache.
        ContentValues values = new ContentValues();
        values.put("notifyType", group.notifyType);
        values.put("notifyDesc", group.notifyDesc);
        // Stick states map to stickFlag values: first gives 10 and finally gives 1, while the
        // second state keeps the group's own stickFlag (updateGroup sets it to 5 or 0). With none
        // of these states, the column is left untouched.
        if (group.isStickFirst()) {
            values.put("stickFlag", 10);
        } else if (group.isStickSecond()) {
            values.put("stickFlag", group.stickFlag);
        } else if (group.isStickFinally()) {
            values.put("stickFlag", 1);
        }

        // mentionUnreadCount is stored as a 0/1 flag here, while updateMentionUnreadCount writes a
        // real count from the message cache.
        if (group.isHasAnnouncement() || group.isHasMention()) {
            values.put("mentionUnreadCount", 1);
        } else {
            values.put("mentionUnreadCount", 0);
        }
        values.put("groupId", group.groupId);
        // publicId comes from the DAO, not from the group, so the same ChatGroup saved through
        // DAOs with different publicIds gets different values.
        values.put("publicId", publicId);
        // An empty name is skipped so that an update does not blank out a name already stored.
        if (!TextUtils.isEmpty(group.groupName)) {
            values.put("groupName", group.groupName);
        }
        values.put("unreadCount", group.unreadCount);
        values.put("groupType", group.groupType);
        values.put("status", group.status);
        values.put("tag", StringUtils2.nullToEmpty(group.tag));
        values.put("subTag", StringUtils2.nullToEmpty(group.subTag));
        values.put("fold", group.fold);
        values.put("manager", group.manager);
        values.put("menu", group.menuStr);
        values.put("delFlag", group.delFlag);
        values.put("mCallStatus", group.mCallStatus);
        values.put("mCallStartTime", group.mCallStartTime);
        values.put("mCallOrganizer", group.mCallOrganizer);
        values.put("channelId", group.channelId);
        // Chooses the last-message source in order: the loaded lastMsg object, then the bare
        // lastMsgId, and otherwise an empty id. lastMsgContent is written only in the first two
        // cases.
        if (group.lastMsg != null) {
            values.put("lastMsgId", group.lastMsg.msgId);
            group.lastMsgType = group.lastMsg.msgType;
            values.put("lastMsgType", group.lastMsgType);
            values.put("lastMsgContent", GroupMsgContentHelper.getLastMsgContent(group, false));
        } else if (group.lastMsgId != null) {
            values.put("lastMsgId", group.lastMsgId);
            values.put("lastMsgContent", GroupMsgContentHelper.getLastMsgContent(group, false));
        } else {
            values.put("lastMsgId", "");
        }
        // groupType is put a second time with the same value; ContentValues keeps the last put for
        // a key.
        values.put("groupType", group.groupType);

        // lastChangedTime starts out equal to the last message's send time and falls back to ""
        // when there is none. A non-empty lastDraftTime replaces it further down.
        if (group.lastMsg != null) {
            values.put("lastMsgSendTime", group.lastMsg.sendTime);
            values.put("lastChangedTime", group.lastMsg.sendTime);
        } else if (group.lastMsgSendTime != null) {
            values.put("lastMsgSendTime", group.lastMsgSendTime);
            values.put("lastChangedTime", group.lastMsgSendTime);
        } else {
            values.put("lastMsgSendTime", "");
            values.put("lastChangedTime", "");
        }
        if (!TextUtils.isEmpty(group.headerUrl)) {
            values.put("headerUrl", group.headerUrl);
        }
        values.put("inputType", group.inputType);
        values.put("managerIds", group.managerIds);
        values.put("groupClass", group.groupClass);
        values.put("appUpdateTime", group.appUpdateTime);
        values.put("extendUpdateTime", group.extendUpdateTime);
        // Written again after the branch above; when lastMsg was present, lastMsgType was copied
        // from it, so both puts carry the same value.
        values.put("lastMsgType", group.lastMsgType);

        // A draft is saved only when non-empty and the group is not an invent group; otherwise the
        // stored draftContent is left as it is.
        if (!TextUtils.isEmpty(group.draftMsg) && !group.isInventGroup()) {
            values.put("draftContent", group.draftMsg);
        }

        // Putting this after the last-message block makes a recent draft time win over the send
        // time, so a group with a fresh draft sorts by when the draft was written.
        if (!TextUtils.isEmpty(group.lastDraftTime)) {
            values.put("lastChangedTime", group.lastDraftTime);
        }

        return values;
    }

    /**
     * Finds active groups (status bit 0 set) whose member hash equals the given value, newest
     * lastChangedTime first. isExt picks the database keyed by extSuffix instead of "". The caller
     * owns the returned cursor and must close it.
     */
    public static Cursor queryByParticipantsMd5(boolean isExt, String participantsMd5) {
        Cursor cu = null;
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT * FROM GroupCacheItem");
        sql.append(" where ((status)&1)==1 and participantsMD5 = ? order by lastChangedTime DESC");
        com.tencent.wcdb.database.SQLiteDatabase db;
        String suffix = isExt ? ServerConfig.extSuffix : "";
        db = getDatabaseForUser(suffix, false);
        cu = db.rawQuery(sql.toString(), new String[]{participantsMd5});
        return cu;
    }

    /**
     * Counts active groups with the given member hash; the count stays 0 when the cursor is null
     * or empty, and the cursor is closed here.
     */
    public static int countByParticipantsMd5(boolean isExt, String participantsMd5) {
        Cursor cu = null;
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT participantsMD5 FROM GroupCacheItem");
        sql.append(" where ((status)&1)==1 and participantsMD5 = ?");
        com.tencent.wcdb.database.SQLiteDatabase db;
        String suffix = isExt ? ServerConfig.extSuffix : "";
        db = getDatabaseForUser(suffix, false);
        cu = db.rawQuery(sql.toString(), new String[]{participantsMd5});
        int count = 0;
        if (cu != null && cu.moveToFirst()) {
            count = cu.getCount();
        }
        if (cu != null) {
            cu.close();
        }
        return count;
    }

    /**
     * Loads a group together with its last message and participants.
     */
    public static ChatGroup loadGroup(String groupId, String personId) {
        return loadGroupByIdOrPerson(groupId, personId, true);
    }

    /**
     * A non-blank personId takes priority: it selects groups whose ParticipantCacheItem rows
     * contain that person, and the groupId argument is ignored. Otherwise the group is looked up
     * by groupId, and null is returned when both are blank.
     */
    public static ChatGroup loadGroupByIdOrPerson(String groupId, String personId, boolean needParticipants) {
        Cursor cu = null;
        com.tencent.wcdb.database.SQLiteDatabase db;
        // The person path resolves its database by name through getDatabaseForGroup, while the
        // groupId path uses getDatabaseForUser.
        if (!StringUtils2.isBlank(personId)) {
            db = getDatabaseForGroup(personId, false);
            StringBuilder sql = new StringBuilder();
            sql.append("SELECT * FROM GroupCacheItem WHERE groupId in");
            sql.append(" (SELECT groupId FROM ParticipantCacheItem where personId =?)");
            cu = db.rawQuery(sql.toString(), new String[]{personId});
        } else {
            if (StringUtils2.isBlank(groupId))
                return null;
            db = getDatabaseForUser(groupId, false);
            StringBuilder sql = new StringBuilder();
            sql.append("SELECT * FROM GroupCacheItem");
            sql.append(" WHERE groupId=?");
            cu = db.rawQuery(sql.toString(), new String[]{groupId});
        }
        // cursor2groups closes the cursor, so nothing below reads it again.
        List<ChatGroup> groups = cursor2groups(cu);
        ChatGroup ret = null;
        // Only the first row is used; with several groups matching a person, the one returned is
        // whichever the query yields first, since there is no ORDER BY.
        if (!groups.isEmpty()) {
            ret = groups.get(0);
            if (!StringUtils2.isBlank(ret.lastMsgId)) {
                ret.lastMsg = MsgCacheItem.loadMsg(ret.groupId, ret.lastMsgId);
            }
            // needParticipants false skips the two extra participant and person queries when only
            // group fields are needed.
            if (needParticipants) {
                loadPaticipant(ret);
            }
        }
        return ret;
    }

    /**
     * Reads every row into a ChatGroup, including null results from ChatGroup.fromCursor, and
     * closes the cursor in all cases. Returns null if reading throws.
     */
    private static List<ChatGroup> cursor2groups(Cursor cu) {
        List<ChatGroup> ret = new LinkedList<ChatGroup>();
        try {
            int len = cu.getCount();
            cu.moveToFirst();
            for (int i = 0; i < len; i++) {
                ChatGroup cg = ChatGroup.fromCursor(cu);
                ret.add(cg);
                cu.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cu != null && !cu.isClosed()) {
                cu.close();

            }
        }
        return ret;
    }

    /**
     * Same walk as cursor2groups except that null groups from ChatGroup.fromCursor are dropped.
     * The cursor is advanced before the null check, so a skipped row does not stall the loop.
     */
    private static List<ChatGroup> getGroups(Cursor cu) {
        List<ChatGroup> ret = new LinkedList<ChatGroup>();
        try {
            int len = cu.getCount();
            cu.moveToFirst();
            for (int i = 0; i < len; i++) {
                ChatGroup cg = ChatGroup.fromCursor(cu);
                cu.moveToNext();
                if (cg != null) {
                    ret.add(cg);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cu != null && !cu.isClosed()) {
                cu.close();
            }
        }
        return ret;
    }

    /**
     * Returns the distinct personIds recorded for a group, in cursor order. Errors are printed and
     * whatever was collected before the failure is returned.
     */
    public static List<String> getParticipantIds(String groupId) {
        List<String> ret = new LinkedList<String>();
        Cursor cu = null;
        try {
            com.tencent.wcdb.database.SQLiteDatabase db;
            String sql = "select * from ParticipantCacheItem where groupid=?";
            db = getDatabaseForUser(groupId, false);
            cu = db.rawQuery(sql, new String[]{groupId});
            int pidx = cu.getColumnIndex("personId");
            while (cu.moveToNext()) {
                // Deduplicates with List.contains, so each id appears once even if the table holds
                // repeated rows.
                if (!ret.contains(cu.getString(pidx))) {
                    // For an external group, ids that are not external ids are left out and
                    // logged.
                    if (ChatGroup.isExtGroupByGroupId(groupId) && !ChatGroup.isExtGroupByGroupId(cu.getString(cu.getColumnIndex("personId")))) {
                        Logger.error("ParticipantCacheItem", "外部组参与人过滤内部人员");
                        continue;
                    }
                    ret.add(cu.getString(cu.getColumnIndex("personId")));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CursorUtils.closeCursor(cu);
        }
        return ret;
    }

    /**
     * Despite the parameter name, callers pass group ids or extSuffix here as well.
     * MelvenixDbManager chooses the database from that string.
     */
    private static com.tencent.wcdb.database.SQLiteDatabase getDatabaseForUser(String personId, boolean toWrite) {
        return MelvenixDbManager.getDatabase(personId, toWrite);
    }

    /**
     * Unlike getDatabaseForUser, this resolves the database by name through
     * MelvenixDbManager.getDatabaseByName.
     */
    private static com.tencent.wcdb.database.SQLiteDatabase getDatabaseForGroup(String groupId, boolean toWrite) {
        return MelvenixDbManager.getDatabaseByName(groupId, toWrite);
    }

    /**
     * Same filter and order as getGroupPage, with a substring match on groupName and no paging.
     * The keyword is embedded between % signs, so % or _ inside it act as LIKE wildcards.
     */
    public static List<ChatGroup> searchGroupsByName(String keyword) {
        List<ChatGroup> ret = new LinkedList<ChatGroup>();

        String sql = "SELECT * FROM GroupCacheItem where groupType = 2  and (status & 1)=1 and ((status>>4)&1)=0 and (groupClass is null or groupClass <> 'dept') and managerIds is not null and managerIds like ? and groupName like ?" + " ORDER BY (status >> 2 & 1) DESC, lastMsgSendTime DESC";
        com.tencent.wcdb.database.SQLiteDatabase db = StoreManager.getInstance().getReadableDb();
        Cursor cur = db.rawQuery(sql, new String[]{"%" + CurrentUser.get().id + "%", "%" + keyword + "%"});
        ret = getGroups(cur);
        return ret;
    }

    /**
     * Soft-deletes relation rows (groupType 100, status 3) whose ids are not in the given list by
     * setting delFlag 1 and writing them back. Example: three ids make the clause "groupId NOT IN
     * (?,?,?)".
     */
    private void markRemovedGroups(String[] groupIds) {
        StringBuilder sb = new StringBuilder();
        sb.append("groupType=100 AND status=3 AND groupId NOT IN (");
        // The array must be non-empty, since zero ids would produce "NOT IN ()";
        // syncRelationGroups calls markAllRemovedGroups in that case.
        sb.append(TextUtils.join(",", Collections.nCopies(groupIds.length, "?"))).append(")");
        Cursor cursor = query(null, sb.toString(), groupIds, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ChatGroup group = ChatGroup.fromCursor(cursor);
                group.delFlag = 1;

                insertOrUpdateGroup(group);
            }
            cursor.close();
        }
    }

    /**
     * Hard-deletes the group row and its participant rows through raw SQL on the database resolved
     * from groupId. No content URI is notified, and this DAO's mode and table are not used.
     */
    public static void deleteGroup(String groupId) {
        com.tencent.wcdb.database.SQLiteDatabase db = getDatabaseForUser(groupId, true);
        db.execSQL("DELETE FROM GroupCacheItem WHERE groupId=?", new Object[]{groupId});
        db = getDatabaseForUser(groupId, true);
        db.execSQL("DELETE FROM ParticipantCacheItem WHERE groupId=?", new Object[]{groupId});
    }

    /**
     * Returns up to count non-deleted, unfolded groups of types 1 and 2 with status bit 0 set,
     * newest lastChangedTime first. count goes straight into LIMIT.
     */
    public static List<ChatGroup> getRecentGroups(int count) {
        List<ChatGroup> ret = new LinkedList<ChatGroup>();
        StringBuilder sql = new StringBuilder();

        sql.append("SELECT * FROM GroupCacheItem");
        sql.append(" where delFlag='0'");
        sql.append(" and fold='0'");
        sql.append(" and (groupType = '1' or groupType = '2')");
        sql.append(" and (status & 1) = 1");
        sql.append(" order by lastChangedTime DESC LIMIT ").append(count);
        com.tencent.wcdb.database.SQLiteDatabase db = StoreManager.getInstance().getReadableDb();
        Cursor cur = db.rawQuery(sql.toString(), null);
        ret = cursor2groups(cur);
        return ret;
    }

    /**
     * Counts active groupType 2 rows that are not deleted. Returns -1 when the query throws or
     * yields no row, so callers can tell a failure from a real 0.
     */
    public static int getGroupCount() {
        Cursor cursor = null;
        int count = -1;
        try {
            cursor = StoreManager.getInstance().getReadableDb().rawQuery("SELECT count(*) FROM GroupCacheItem where groupType = 2 and delFlag!='1' and (status & 1)=1", null);
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
            Logger.forTag(TAG);
            Logger.error(e.getMessage());
        } finally {
            CursorUtils.closeCursor(cursor);
        }
        return count;
    }

    /**
     * Returns the id of a groupType 1, 3 or 7 group that has the person as a participant. The
     * first row wins, and null comes back when there is no match or the query fails.
     */
    public static String getSingleGroupId(String personId) {
        String groupId = null;
        Cursor cursor = null;
        try {
            cursor = getDatabaseForGroup(personId, false).rawQuery("SELECT g.groupId FROM GroupCacheItem g, ParticipantCacheItem p WHERE g.groupId=p.groupId and (g.groupType=1 or g.groupType=3 or g.groupType=7) and p.personId=?", new String[]{personId});
            if (cursor.moveToFirst()) {
                groupId = cursor.getString(cursor.getColumnIndex("groupId"));
            }
        } catch (Exception e) {
            // 查询失败时返回已取到的结果
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return groupId;
    }

    /**
     * showHidden true drops the bit 4 test, so groups with status bit 4 set are included; both
     * variants sort bit 2 first and then by lastMsgSendTime. Logs the row count and the time
     * taken.
     */
    public static List<ChatGroup> loadGroups(boolean showHidden) {
        long startTime = System.currentTimeMillis();
        String sql = showHidden
                ? "SELECT * FROM GroupCacheItem where groupType = 2 and delFlag!='1' and (status & 1)=1 ORDER BY (status >> 2 & 1) DESC, lastMsgSendTime DESC"
                : "SELECT * FROM GroupCacheItem where groupType = 2 and delFlag!='1' and ((status>>4)&1)=0 and (status & 1)=1 ORDER BY (status >> 2 & 1) DESC, lastMsgSendTime DESC";
        List<ChatGroup> groups = cursor2groups(StoreManager.getInstance().getReadableDb().rawQuery(sql, null));
        Logger.debug("Group loadGroups", "size:" + groups.size() + "   cost:" + (System.currentTimeMillis() - startTime));
        return groups;
    }

    /**
     * Same two filters as loadGroups, with LIMIT appended to whichever one is chosen.
     */
    public static List<ChatGroup> loadGroupsHasLimit(boolean showHidden, int limit) {
        long startTime = System.currentTimeMillis();
        String withoutHidden = "SELECT * FROM GroupCacheItem where groupType = 2 and delFlag!='1' and ((status>>4)&1)=0 and (status & 1)=1 ORDER BY (status >> 2 & 1) DESC, lastMsgSendTime DESC LIMIT "
                + limit;
        String sql = showHidden
                ? "SELECT * FROM GroupCacheItem where groupType = 2 and delFlag!='1' and (status & 1)=1 ORDER BY (status >> 2 & 1) DESC, lastMsgSendTime DESC LIMIT "
                + limit : withoutHidden;
        List<ChatGroup> groups = cursor2groups(StoreManager.getInstance().getReadableDb().rawQuery(sql, null));
        Logger.debug("Group loadGroups", "size:" + groups.size() + "   cost:" + (System.currentTimeMillis() - startTime));
        return groups;
    }

    /**
     * Affects only loaders created afterwards by getCursorLoader in modes 6 and 7.
     */
    public void setShowHidden(boolean showHidden) {
        this.showHidden = showHidden;
    }

    /**
     * Passing false leaves the mode and table as they are; there is no way back from mode 4
     * through this method.
     */
    public void useGroupCacheTable(boolean isUse) {
        if (isUse) {
            groupMode = 4;
            tableName = "GroupCacheItem";
        }
    }

    /**
     * 加载用户相关的单聊群(便于排序，不需要人员)
     *
     * @param keyword    昵称
     * @param limit
     * @param showHidden 是否显示隐藏的
     */
    public List<SearchResult> searchSingleGroups(String keyword, int limit, boolean showHidden) {
        // Searches one-to-one chats (groupType 1, not deleted, status bit 0 set) by name, with
        // rows whose bit 4 is clear listed first. Returns null rather than an empty list when
        // nothing matches, and a limit of 0 or less means no LIMIT.
        StringBuilder sb = new StringBuilder();

        // When showHidden is false, rows with status bit 4 set are filtered out instead of only
        // being sorted after the others.
        if (showHidden) {
            sb.append(" groupType = 1 and delFlag='0' and (status&1) = 1 and groupName like ? ORDER BY (status >> 4 & 1) ASC, lastMsgSendTime DESC");
        } else {
            sb.append(" ((status>>4)&1)=0 and (status&1) = 1 and groupType = 1 and delFlag='0' and groupName like ? ORDER BY (status >> 4 & 1) ASC, lastMsgSendTime DESC");
        }

        if (limit > 0) {
            sb.append(" limit ").append(limit);
        }
        String conditon = sb.toString();
        String[] params = new String[]{"%" + keyword + "%"};
        com.tencent.wcdb.database.SQLiteDatabase db = getDatabase(false);
        Cursor cursor = db.rawQuery("SELECT * FROM " + tableName + " WHERE " + conditon, params);

        List<SearchResult> searchResults = null;
        // Results are tagged searchType 3; rows that ChatGroup.fromCursor turns into null are
        // skipped, so the list may be shorter than the cursor.
        if (cursor == null || !cursor.moveToFirst()) {
            searchResults = null;
        } else {
            searchResults = new ArrayList<SearchResult>();
            while (!cursor.isAfterLast()) {
                SearchResult srp = new SearchResult();
                srp.searchType = 3;
                srp.group = ChatGroup.fromCursor(cursor);
                if (srp.group != null) {
                    searchResults.add(srp);
                }
                cursor.moveToNext();
            }
        }

        cursor.close();
        return searchResults;
    }

    /**
     * Searches groupType 2 rows by name, newest message first. memberParticipition adds the status
     * bit 0 test, and includeExternal false adds a bit 4 clear test. Returns null when nothing
     * matches; a limit of 0 or less means no LIMIT.
     */
    public List<SearchResult> searchChatGroups(String keyword, int limit, boolean memberParticipition, boolean includeExternal) {
        StringBuilder sb = new StringBuilder();

        // Four clause variants cover the combinations of the two flags; any new condition must be
        // added to all four.
        if (memberParticipition) {
            if (includeExternal) {
                sb.append(" groupType = 2 and delFlag='0' and groupName  like ? and (status & 1)=1 ORDER BY lastMsgSendTime DESC");
            } else {
                sb.append(" ((status>>4)&1)=0 and groupType = 2 and delFlag='0' and (status & 1)=1 and groupName like ? ORDER BY lastMsgSendTime DESC");
            }
        } else {
            if (includeExternal) {
                sb.append(" groupType = 2 and delFlag='0' and groupName like ? ORDER BY lastMsgSendTime DESC");
            } else {
                sb.append(" ((status>>4)&1)=0 and groupType = 2 and delFlag='0' and groupName  like ? ORDER BY lastMsgSendTime DESC");
            }
        }

        if (limit > 0) {
            sb.append(" limit ").append(limit);
        }

        String conditon = sb.toString();
        String[] params = new String[]{"%" + keyword + "%"};
        com.tencent.wcdb.database.SQLiteDatabase db = getDatabase(false);
        Cursor cursor = db.rawQuery("SELECT * FROM " + tableName + " WHERE " + conditon, params);

        List<SearchResult> searchResults = null;
        if (cursor == null || !cursor.moveToFirst()) {
            searchResults = null;
        } else {
            searchResults = new ArrayList<SearchResult>();
            while (!cursor.isAfterLast()) {
                SearchResult srp = new SearchResult();
                srp.searchType = 3;
                srp.group = ChatGroup.fromCursor(cursor);
                if (srp.group != null) {
                    searchResults.add(srp);
                }
                cursor.moveToNext();
            }
        }

        cursor.close();

        return searchResults;
    }

    /**
     * Finds groups through the participant table, then loads them with the same flag rules as
     * searchChatGroups, attaches each group's participants and the queried personIds, and returns
     * null when nothing matches.
     */
    public List<SearchResult> getGroupsByPersonIds(List<String> personIds, String keyword, List<SearchResult> ignoreResults, int limit, boolean memberParticipition, boolean includeExternal) {

        List<SearchResult> response = null;

        // 根据personIds找到群
        List<String> groupIds = ParticipantCacheDao.queryGroupIdsByPersonIds(personIds);
        if (groupIds != null && !groupIds.isEmpty()) {
            // 根据groupids 找到groups
            String groupIds_s = ListUtils.toQuotedList(groupIds);

            // The ids are quoted into the SQL text by ListUtils.toQuotedList rather than bound, so
            // the statement size grows with the number of groups found.
            if (!TextUtils.isEmpty(groupIds_s)) {
                String conditon;
                if (memberParticipition) {
                    if (includeExternal) {
                        conditon = " (status & 1)=1 and groupType=2 and delFlag='0' and groupId in (" + groupIds_s + ")";
                    } else {
                        conditon = " (status & 1)=1 and groupType=2 and delFlag='0' and ((status>>4)&1)=0 and groupId in (" + groupIds_s + ")";
                    }
                } else if (includeExternal) {
                    conditon = " groupType=2 and delFlag='0' and groupId in (" + groupIds_s + ")";
                } else {
                    conditon = " groupType=2 and delFlag='0' and ((status>>4)&1)=0 and groupId in (" + groupIds_s + ")";
                }

                String[] selection;
                // The keyword is applied only when ignoreResults is non-empty, and then as "not
                // like", which leaves out groups whose names already matched; the ORDER BY is also
                // only added on that path.
                if (ignoreResults != null && !ignoreResults.isEmpty()) {
                    conditon += " and groupName not like ? ORDER BY lastMsgSendTime DESC";
                    selection = new String[]{"%" + keyword + "%"};
                } else {
                    selection = null;
                }

                // limit is appended after the optional ORDER BY; without ignoreResults the rows
                // come back in no stated order.
                if (limit > 0) {
                    conditon += " limit " + limit;
                }

                com.tencent.wcdb.database.SQLiteDatabase db = getDatabase(false);
                Logger.info("XTParticipantDataHelper", "queryGroupsByPersonIds-> SELECT * FROM " + tableName + " WHERE " + conditon);
                Cursor cursor = db.rawQuery("SELECT * FROM " + tableName + " WHERE " + conditon, selection);
                if (cursor != null && cursor.moveToFirst()) {
                    response = new ArrayList<SearchResult>();
                    while (!cursor.isAfterLast()) {
                        SearchResult srp = new SearchResult();
                        srp.searchType = 3;
                        srp.group = ChatGroup.fromCursor(cursor);
                        srp.personIds = personIds;
                        if (srp.group != null) {
                            // Runs the two-phase participant load for every result row, so large
                            // result sets cost extra queries per group.
                            srp.group.paticipant = loadPaticipant(srp.group.groupId);
                            response.add(srp);
                        }
                        cursor.moveToNext();
                    }
                } else {
                    response = null;
                }

                cursor.close();
            }
        }

        return response;
    }

    /**
     * Bypasses the ChatGroup-based bulkInsert override below and hands raw ContentValues to the
     * base class.
     */
    public void insertValues(ContentValues[] cv) {
        super.bulkInsert(cv);
    }

    /**
     * List-based inserts are routed to saveGroupList, which updates existing rows and inserts only
     * the missing ones.
     */
    @Override
    public void bulkInsert(List list) {
        List<ChatGroup> groups = list;
        saveGroupList(groups, true);
    }

    /**
     * Like buildValues, but lastUnReadCount is taken from the group itself.
     */
    public ContentValues toContentValuesWithUnread(ChatGroup group) {
        ContentValues values = toContentValues(group);
        values.put("lastUnReadCount", group.lastUnReadCount);
        return values;
    }

    /**
     * Reads draftContent from this mode's table; null for a null id, a missing row, or a stored
     * null.
     */
    public String getDraft(String groupId) {
        String ret = null;
        if (groupId != null) {
            com.tencent.wcdb.database.SQLiteDatabase db = getDatabase(false);
            Cursor cu = db.rawQuery("SELECT draftContent FROM " + tableName + " WHERE groupId=?", new String[]{groupId});
            if (cu != null && cu.moveToFirst()) {
                ret = cu.getString(0);
                cu.close();
            } else if (cu != null) {
                cu.close();
            }
        }
        return ret;
    }

    /**
     * Example: a non-empty draft sets lastChangedTime to now in the full date format, so the group
     * moves up a list sorted by lastChangedTime. An empty draft copies the row's lastMsgSendTime
     * back, or null when the row is missing.
     */
    public int updateDraft(String groupId, String draft) {
        ContentValues values = new ContentValues();
        values.put("draftContent", draft);

        // The lookup goes through this DAO's table only, while the update below also reaches the
        // mode-4 table through updateAll.
        if (TextUtils.isEmpty(draft)) { // 当草稿为空时，设置为lastMsgSendTime
            String lastChangeTime = null;
            com.tencent.wcdb.database.SQLiteDatabase db = getDatabase(false);
            Cursor cu = db.rawQuery("SELECT lastMsgSendTime FROM " + tableName + " WHERE groupId=?", new String[]{groupId});
            if (cu != null && cu.moveToFirst()) {
                lastChangeTime = cu.getString(0);
                cu.close();
            }
            values.put("lastChangedTime", lastChangeTime);
        } else {
            values.put("lastChangedTime", DateFormatUtils.getFullDateFormat().format(new Date()));
        }

        return updateAll(values, "groupId=?", new String[]{groupId});
    }

    /**
     * Limited to groupType 1 rows, so calls for group chats change nothing.
     */
    public void updateLastUnReadCount(String groupId, int lastUnReadCount) {
        ContentValues values = new ContentValues();
        values.put("lastUnReadCount", lastUnReadCount);
        updateAll(values, "groupId=? and groupType = 1", new String[]{groupId});
    }

    /**
     * Tries an update for each group and collects only the rows that matched nothing, then inserts
     * them all in one bulk call. Updates go through updateGroupValues, so they reach this DAO's
     * table only.
     */
    public void saveGroups(List<ChatGroup> groups) {
        List<ContentValues> news = new ArrayList<ContentValues>();
        for (ChatGroup g : groups) {
            ContentValues values = null;
            // 单聊且最后一条是收到的消息时，lastUnReadCount 置 0
            if (g != null && g.groupType == 1 && (g.lastMsg != null && !MessageDirectionHelper.isOutgoing(g.lastMsg.direction))) {
                // One-to-one chat whose last message is incoming: lastUnReadCount is reset to 0.
                values = buildValues(g, 0);
            } else {
                values = toContentValues(g);
            }

            // 先更新，更新失败再做插入
            int updateCount = updateGroupValues(g, values);
            // updateGroupValues only adds the group to the in-memory cache when a row was updated;
            // newly inserted groups are not added here.
            if (updateCount == 0) {
                news.add(values);
            }
        }
        // Runs even when every group was updated, passing an empty array.
        bulkInsert(news.toArray(new ContentValues[news.size()]));
    }

    /**
     * 删除这些群的参与人及群记录，非只读模式下同时删除只读库中的记录
     *
     * @param groupIds
     */
    public void deleteParticipantsOfGroups(List<String> groupIds) {
        // For each id, participant rows and the group row are removed from this DAO's store and,
        // unless this DAO is already mode 4, from the mode-4 store as well.
        if (groupIds != null && !groupIds.isEmpty()) {
            Context context = MelvenixApplication.getContext();
            String _gid = null;
            // A second DAO fixed to mode 4 with a null publicId, used to mirror the deletes into
            // the "GroupCacheItem" table.
            GroupCacheDao _mGroupCacheDao = new GroupCacheDao(context, 4, _gid);

            ContentValues values = new ContentValues();
            values.put("status", 0);

            for (String groupId : groupIds) {
                deleteParticipants(groupId);

                if (groupMode != 4) {
                    _mGroupCacheDao.deleteParticipants(groupId);
                }
            }
        }
    }

    /**
     * Turns network relations into groupType 100 rows, soft-deletes relation rows that are no
     * longer listed, then upserts every current relation. Marking runs before the upserts so
     * relations still present are written again afterwards.
     */
    public void syncRelationGroups(List<NetworkConversation> relations) {
        List<ChatGroup> groups = new ArrayList<ChatGroup>();
        int size = relations.size();
        String[] relationNetworkIds = new String[size];
        for (int i = 0; i < relations.size(); i++) {
            ChatGroup group = new ChatGroup();
            group.groupType = 100;
            group.groupId = relations.get(i).networkId;
            relationNetworkIds[i] = group.groupId;
            group.groupName = relations.get(i).networkName;
            group.unreadCount = relations.get(i).unreadCount;
            group.lastMsgSendTime = relations.get(i).msgSendTime;
            // Relation rows carry a fixed lastMsgId, and their preview text is a resource string
            // chosen by whether unreadCount is above 0.
            group.lastMsgId = "relation_msg_id";
            group.headerUrl = relations.get(i).networkphotourl;
            if (group.unreadCount > 0) {
                group.lastMsgContent = MelvenixApplication.getContext().getString(R.string.have_unread_message);
            } else {
                group.lastMsgContent = MelvenixApplication.getContext().getString(R.string.no_unread_msg);
            }
            group.fold = 0;
            group.stickFlag = 0;
            // An existing cached group keeps its status; a new one starts at 3, which has bits 0
            // and 1 set.
            ChatGroup chatGroup = Cache.loadGroup(group.groupId);
            if (chatGroup != null) {
                group.status = chatGroup.status;
            } else {
                group.status = 3;
            }
            groups.add(group);
        }
        // 标记不再存在的关联组为已删除
        if (relationNetworkIds.length > 0) {
            // The empty case goes to markAllRemovedGroups, because markRemovedGroups cannot build
            // an IN list from zero ids.
            markRemovedGroups(relationNetworkIds);
        } else {
            markAllRemovedGroups();
        }
        for (ChatGroup g : groups) {
            insertOrUpdateGroup(g);
        }
    }

    /**
     * Same soft delete as markRemovedGroups, with no id list to exclude: type 100, status 3 rows
     * whose groupId tests true are given delFlag 1 and written back.
     */
    private void markAllRemovedGroups() {
        Cursor cursor = query(null, "groupType=100 AND status=3 AND groupId", new String[]{}, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ChatGroup group = ChatGroup.fromCursor(cursor);
                group.delFlag = 1;

                insertOrUpdateGroup(group);
            }
            cursor.close();
        }
    }

    /**
     * Replaces all groupType 101 rows: they are deleted through raw SQL on this mode's database
     * and again through the base delete, then each cached conversation is upserted. A null or
     * empty list just leaves the table without type 101 rows.
     */
    public void syncSpecialGroups(List<GroupConversation> cachedGroups) {
        SQLiteDatabase db = getDatabase(true);
        // The raw SQL names GroupCacheItem directly, whatever tableName holds.
        db.execSQL("DELETE FROM GroupCacheItem WHERE groupType=101");
        delete("groupType=101", new String[]{});
        if (cachedGroups == null || cachedGroups.size() == 0) {
            return;
        }
        for (int i = 0; i < cachedGroups.size(); i++) {
            ChatGroup group = new ChatGroup();
            group.groupType = 101;
            group.groupId = cachedGroups.get(i).groupId;
            group.groupName = cachedGroups.get(i).groupName;
            group.unreadCount = cachedGroups.get(i).unreadCount;
            group.lastMsgSendTime = cachedGroups.get(i).lastMsgSendTime;
            group.headerUrl = cachedGroups.get(i).headerUrl;
            group.lastMsgId = cachedGroups.get(i).lastMsgId;
            group.lastMsgContent = cachedGroups.get(i).msgContent;
            group.fold = 0;
            group.stickFlag = 0;
            group.status = 3;
            // tag stores the source conversation's groupType as text, because groupType itself is
            // set to 101 here.
            group.tag = "" + cachedGroups.get(i).groupType;
            insertOrUpdateGroup(group);
        }
    }

    /**
     * Applies the update to this DAO's table and, unless this DAO is mode 4, repeats it on a new
     * mode-4 DAO. Only the first count is returned, so a miss in the mirror table is not reported.
     */
    public int updateAll(ContentValues values, String condition, String[] select) {
        int ret = update(values, condition, select);
        if (groupMode != 4) {
            Context context = MelvenixApplication.getContext();
            int _mode = 4;
            String _gid = null;
            GroupCacheDao _mGroupCacheDao = new GroupCacheDao(context, _mode, _gid);
            _mGroupCacheDao.update(values, condition, select);
        }

        return ret;
    }

    /**
     * Updates this DAO's table only, with no mode-4 mirror, and caches the group only when at
     * least one row changed.
     */
    public int updateGroupValues(ChatGroup group, ContentValues values) {
        int ret = update(values, "groupId=?", new String[]{group.groupId});
        if (ret > 0) {
            ChatGroup.addGroupToCache(group);
        }

        return ret;
    }

    /**
     * Takes the group from Cache.loadGroup, rebuilds lastMsg fields from the given message and
     * writes them to both tables. Returns -1 when the group is not cached or the message is null.
     */
    public int updateLastMsg(String groupId, Message2 lastMsg) {
        ChatGroup group = Cache.loadGroup(groupId);
        if (group != null) {
            group.lastMsg = lastMsg;
            if (group.lastMsg != null) {
                ContentValues values = new ContentValues();
                values.put("lastMsgId", group.lastMsg.msgId);
                // lastMsgContent is blanked on the group before GroupMsgContentHelper builds the
                // stored preview from it.
                group.lastMsgContent = "";
                values.put("lastMsgContent", GroupMsgContentHelper.getLastMsgContent(group, false));
                values.put("lastMsgSendTime", group.lastMsg.sendTime);
                values.put("lastChangedTime", group.lastMsg.sendTime);
                return updateAll(values, "groupId=?", new String[]{group.groupId});
            }
        }
        return -1;
    }

    /**
     * Same write as updateLastMsg but for a group the caller already holds; returns -1 when the
     * group or its lastMsg is null.
     */
    public int updateLastMsgValues(ChatGroup group) {
        if (group == null || group.lastMsg == null) {
            return -1;
        }
        ContentValues values = new ContentValues();
        values.put("lastMsgId", group.lastMsg.msgId);
        group.lastMsgContent = "";
        values.put("lastMsgContent", GroupMsgContentHelper.getLastMsgContent(group, false));
        values.put("lastMsgSendTime", group.lastMsg.sendTime);
        values.put("lastChangedTime", group.lastMsg.sendTime);

        return updateAll(values, "groupId=?", new String[]{group.groupId});
    }

    /**
     * Writes every column toContentValues produces, adds the group to the cache, and mirrors the
     * change into the mode-4 table. Returns the row count of the first table.
     */
    public int updateGroup(ChatGroup group) {

        // For the second stick state, stickFlag becomes 5 when isTop is true and 0 otherwise, and
        // toContentValues then writes it through for that state.
        if (group.isStickSecond()) {
            if (group.isTop()) {
                group.stickFlag = 5;
            } else {
                group.stickFlag = 0;
            }
        }
        ContentValues values = toContentValues(group);
        ChatGroup.addGroupToCache(group);

        return updateAll(values, "groupId=?", new String[]{group.groupId});
    }

    /**
     * Soft delete: the row stays with delFlag 1, so queries filtering delFlag='0' stop showing it.
     * Returns 0 for null.
     */
    public int markDeleted(ChatGroup group) {
        if (group == null) {
            return 0;
        }

        group.delFlag = 1;

        return updateGroup(group);
    }

    /**
     * Deletes participant rows through raw SQL on this mode's database, then the group row through
     * the base delete. Returns the base delete's count, or 0 for a null id.
     */
    public int deleteParticipants(String groupId) {
        if (groupId != null) {
            SQLiteDatabase db = getDatabase(true);
            db.execSQL("DELETE FROM ParticipantCacheItem WHERE groupId=?", new Object[]{groupId});
            return delete("groupId=?", new String[]{groupId});
        }
        return 0;
    }

    /**
     * Blanks the stored last-message id and preview in both tables; returns -1 for an empty id.
     * lastMsgSendTime is left as it is, so ordering does not change.
     */
    public int clearLastMsg(String groupId) {
        if (TextUtils.isEmpty(groupId)) {
            return -1;
        }
        ContentValues values = new ContentValues();
        values.put("lastMsgId", "");
        values.put("lastMsgContent", "");
        return updateAll(values, "groupId=?", new String[]{groupId});
    }

    /**
     * Restores lastMsgType to -1, the column's schema default, in both tables; an empty id does
     * nothing.
     */
    public void resetLastMsgType(String groupId) {
        if (!TextUtils.isEmpty(groupId)) {
            ContentValues values = new ContentValues();
            values.put("lastMsgType", -1);
            updateAll(values, "groupId=?", new String[]{groupId});
        }
    }

    /**
     * Deletes through the base-class entry point are soft: they go to markDeleted, not to a row
     * delete.
     */
    @Override
    public int delelteItem(Object t) {
        return markDeleted((ChatGroup) t);
    }

    /**
     * Hard delete allowed only in mode 3; any other mode or a null group returns 0 without
     * touching the table.
     */
    public int deleteIfPublic(ChatGroup t) {
        if (t == null || groupMode != 3) {
            return 0;
        }

        return delete("groupId=?", new String[]{t.groupId});
    }

    /**
     * Upsert: updateGroup first (both tables), then an insert into this DAO's table only when
     * nothing matched.
     */
    public void insertOrUpdateGroup(ChatGroup t) {
        int updateCount = updateGroup(t);
        if (updateCount == 0) {
            insert(toContentValues(t));
        }
    }

    /**
     * Checks existence with getGroup, a separate query, before inserting, so an existing row is
     * never overwritten here.
     */
    public void insertIfAbsent(ChatGroup t) {
        if (t != null && getGroup(t.groupId) == null) {
            insert(toContentValues(t));
        }
    }

    /**
     * Zeroes the unread count in both tables.
     */
    public void clearUnreadCount(String groupId) {
        ContentValues values = new ContentValues();
        values.put("unreadCount", 0);
        updateAll(values, "groupId=?", new String[]{groupId});
    }

    /**
     * Both bulk-delete hooks are left as no-ops that report 0 rows.
     */
    @Override
    public int deleteAll() {
        return 0;
    }

    @Override
    public int deleteMore(int recentCount) {
        return 0;
    }

    /**
     * Replaces participant rows through ParticipantCacheDao, stores member hashes for groups that
     * have participant ids, and optionally recomputes recent contacts.
     */
    public void saveGroupsWithParticipants(List<ChatGroup> updateGroups, boolean isReturnRecentPerson) {
        ParticipantCacheDao mParticipantCacheDao = new ParticipantCacheDao(getContext());
        // The participant DAO writes to the same store family as this DAO: mode 4 sets it to the
        // mode-4 store.
        mParticipantCacheDao.setMelvenixMode(groupMode == 4);
        mParticipantCacheDao.replaceParticipants(updateGroups);
        if (updateGroups != null) {
            List<Pair<String, String>> models = new ArrayList<Pair<String, String>>();
            for (ChatGroup group : updateGroups) {
                if (group == null) {
                    continue;
                }

                // Groups with no participant ids are skipped, so their stored hash is left as it
                // is.
                if (group != null && group.paticipantIds != null && group.paticipantIds.size() != 0) {
                    String groupIdHash = null;
                    // The hash is computed only for groups of 20 members or fewer; larger groups
                    // get a null hash, which batchUpdateParticipantsMd5 writes as the text "null".
                    if (group.paticipantIds.size() <= 20) {
                        List<String> users = new ArrayList<String>();
                        users.addAll(group.paticipantIds);
                        groupIdHash = CreateGroupJudgeAction.hashSortedMembers(users);
                    }
                    models.add(new Pair<String, String>(group.groupId, groupIdHash));
                }
            }

            if (models.size() > 0) {
                // The hash update always goes to the StoreManager database, whatever groupMode is.
                SQLiteDatabase db = StoreManager.getDatabase();
                batchUpdateParticipantsMd5(db, models, models.size());
            }
        }
        if (isReturnRecentPerson) {
            // 重新计算最近联系人
            boolean force = false;
            // Mode 4 passes force true to saveRecentContacts.
            if (groupMode == 4) {
                force = true;
            }
            PersonDataHelper.getInstance().saveRecentContacts(updateGroups, force);
        }
    }

    /**
     * isReturnRecentPerson is not used; this only saves the group rows through saveGroups.
     */
    public void saveGroupList(List<ChatGroup> updateGroups, boolean isReturnRecentPerson) {
        saveGroups(updateGroups);
    }

    /**
     * The URI decides which table the base-class query, insert, update and delete calls reach; it
     * must match tableName for the raw queries and provider calls to see the same rows.
     */
    @Override
    protected Uri getContentUri() {
        if (groupMode == 3) {
            return XTMelvenixProvider.PUBLIC_GROUP_URI;
        }

        if (groupMode == 4) {
            return MelvenixProvider.outGroupListUri;
        }
        return XTMelvenixProvider.MESSAGE_URI;
    }

    /**
     * Builds the loader's WHERE clause from groupMode, then adds a clause keeping one row per
     * groupId and picks the order by mode.
     */
    @Override
    public CursorLoader getCursorLoader() {
        // Appended in modes 6 and 7 when showHidden is false, to drop rows with status bit 4 set.
        final String hiddenCond = " and (status >> 4 & 1) = 0 ";

        String where = null;
        String[] selectionArgs = null;
        // Modes without a case, including 4, fall to the default filter of not deleted and not
        // folded.
        switch (groupMode) {
            case 0: {
                // The main list always leaves out folded rows, type 101 rows and rows with
                // stickFlag 10.
                String base = "fold='0' and groupType != '101'" + " and stickFlag <> 10";
                // The team filter value selects the view: "1" shows unread only, "2" shows
                // groupType 2 with status bits 3 and 0 set, "0" shows not-deleted rows, any other
                // non-empty value is used as a classifyId, and an empty value shows all
                // not-deleted rows.
                if (TextUtils.equals(TeamSettings.getGroupFilterMode(), "1")) {
                    where = base + " and unreadCount > 0 and delFlag='0'";
                } else if (TextUtils.equals(TeamSettings.getGroupFilterMode(), "2")) {
                    where = base + " and groupType = '2' and ((status >> 3) & 1) = 1 and (status & 1) = 1";
                } else if (TextUtils.equals(TeamSettings.getGroupFilterMode(), "0")) {
                    // With folding of do-not-disturb groups turned on, only rows with status bit 2
                    // or bit 1 set are shown. The "Android_DoNotDisturb" row is stored with status
                    // 3 (bits 0 and 1), so it passes. With folding off, that row is excluded by
                    // id.
                    String notDeleted = base + " and delFlag='0' ";
                    where = UserPrefs.isEnableFoldDoNotDisturbGroups() ? notDeleted + " and (status >> 2 & 1 = 1 or status >> 1 & 1 = 1) "
                            : notDeleted + " and groupId != 'Android_DoNotDisturb' ";
                } else if (!TextUtils.isEmpty(TeamSettings.getGroupFilterMode())) {
                    // 按群分类过滤
                    String notDeleted = base + " and delFlag='0' ";
                    where = notDeleted + " and classifyId = ? ";
                    // The classify id is bound as an argument, not inserted into the SQL text.
                    selectionArgs = new String[]{TeamSettings.getGroupFilterMode()};
                } else {
                    where = base + " and delFlag='0'";
                }
            }
            break;
            // Folded public-account rows: groupType 3 to 7 with fold 1.
            case 1: {
                where = "groupType between 3 and 7 and delFlag='0' and fold ='1'";
            }
            break;
            case 2: {
                where = "groupType = 2 and ((status >> 3 & 1) = 1)";
            }
            break;
            // Rows belonging to the public account given as publicId; this is the only case with
            // no delFlag filter.
            case 3: {
                where = "publicId = ?";
                selectionArgs = new String[]{publicId};
            }
            break;
            // The special conversations written by syncSpecialGroups.
            case 5: {
                where = "groupType = '101' and delFlag = '0'";
            }
            break;
            // The same rows getRecentGroups reads, here as a loader.
            case 6: {
                where = "delFlag='0' and fold='0' and (groupType = '1' or groupType = '2') and (status & 1) = 1";
                if (!showHidden) {
                    where += hiddenCond;
                }
            }
            break;
            case 7: {
                where = "groupType = '2' and ((status >> 3) & 1) = 1 and (status & 1) = 1";
                if (!showHidden) {
                    where += hiddenCond;
                }
            }
            break;
            // The same filter getTopNormalGroup uses: groupType 1 or 2 with status bits 2 and 1
            // clear.
            case 8: {
                where = "groupType between 1 and 2 and delFlag='0' and status >> 2 & 1 = 0 and status >> 1 & 1 = 0";
            }
            break;
            default: {
                where = "delFlag='0' and fold='0'";
            }
            break;
        }
        where += " and _id in (select min(_id) from " + tableName + " group by groupId)";
        // The min(_id) subquery appended to every filter keeps only the oldest row of each
        // groupId, so duplicate rows never show twice. Mode 6 puts its LIMIT 100 inside the
        // sort-order string, and mode 7 passes no selection arguments.
        if (groupMode == 6) {
            return new CursorLoader(getContext(), getContentUri(), null, where, null, "lastChangedTime DESC LIMIT 100");
        } else if (groupMode == 7) {
            return new CursorLoader(getContext(), getContentUri(), null, where, null, "lastChangedTime DESC");
        } else if (groupMode == 0) {
            return new CursorLoader(getContext(), getContentUri(), null, where, selectionArgs, "stickFlag DESC, (status >> 2 & 1) DESC, lastChangedTime DESC");
        } else {
            return new CursorLoader(getContext(), getContentUri(), null, where, selectionArgs, "stickFlag DESC, (status >> 2 & 1) DESC, lastChangedTime DESC");
        }
    }

    /**
     * Looks up a group through the base-class query on this mode's URI and returns the first row,
     * or null if none.
     */
    public ChatGroup getGroup(String groupId) {
        ChatGroup ret = null;

        Cursor cu = query(null, "groupId = ?", new String[]{groupId}, null);
        if (cu != null) {
            if (cu.moveToFirst()) {
                ret = ChatGroup.fromCursor(cu);
            }
            cu.close();
        }

        return ret;
    }

    @Override
    public Object query(String groupId) {
        return getGroup(groupId);
    }

    /**
     * Base-class updates go through updateGroup, so they also reach the mode-4 table.
     */
    @Override
    public int update(Object t) {
        return updateGroup((ChatGroup) t);
    }

    /**
     * Changes the publicId written by later saves and the mode-3 loader filter; existing rows keep
     * their old value.
     */
    public void setPublicId(String publicId) {
        this.publicId = publicId;

    }

    /**
     * Sums unreadCount over shown, not-deleted, unfolded rows with status bit 1 set, counting one
     * row per groupId, then adds positive pending to-do counts. Example: rows with 3 and 5 unread
     * plus 2 pending to-dos give 10.
     */
    public int getTotalUnreadCount() {
        int response = 0;
        // 过滤折叠的
        String conditon = "delFlag='0' and fold ='0' and ((status>>1)&1)==1 and groupType != 101 and stickFlag <> 10 and groupId != 'Android_DoNotDisturb'" +
                " and _id in (select min(_id) from " + tableName + " group by groupId)";

        // Rows with stickFlag 10, type 101 rows and the do-not-disturb summary row are excluded so
        // their unread counts are not added to the individual rows they summarize.
        com.tencent.wcdb.database.SQLiteDatabase db = getDatabase(false);
        Cursor cursor = db.rawQuery("SELECT SUM(unreadCount) FROM " + tableName + " WHERE " + conditon, null);

        if (cursor != null && cursor.moveToFirst()) {
            response = cursor.getInt(0);
            cursor.close();
        }
        // 计算待办中的未读数
        TodoNotice todoNotice = TeamSettings.getTodoNoticeParent();
        // Only a positive undealcount is added; zero or negative values leave the sum as it is.
        if (todoNotice != null) {
            int undealcount = todoNotice.undealcount;
            if (undealcount > 0) {// 存在未读数
                response += undealcount;
            }
        }
        return response;
    }

    /**
     * Returns the newest groupType 1 or 2 row with status bits 2 and 1 clear, with its last
     * message loaded. Its unreadCount is replaced by the sum across all such rows; null when none
     * exist.
     */
    public ChatGroup getTopNormalGroup() {
        ChatGroup topGroup = null;
        String _conditon = "groupType between 1 and 2 and delFlag='0' and status >> 2 & 1 = 0 and status >> 1 & 1 = 0";
        String orderby = "lastMsgSendTime desc LIMIT 1";
        com.tencent.wcdb.database.SQLiteDatabase db = getDatabase(false);
        Cursor cursor = db.rawQuery("SELECT * FROM " + tableName + " WHERE " + _conditon + " order by " + orderby, null);
        if (cursor != null && cursor.moveToFirst()) {
            topGroup = ChatGroup.fromCursor(cursor);
            if (topGroup != null && !StringUtils2.isBlank(topGroup.lastMsgId)) {
                topGroup.lastMsg = MsgCacheItem.loadMsg(topGroup.groupId, topGroup.lastMsgId);
            }
        }

        if (cursor != null) {
            cursor.close();
        }
        // The sum uses the same filter plus the one-row-per-groupId clause, so the returned group
        // carries the total for the whole set, not its own count.
        if (topGroup != null) {
            // 设置topgroup的未读数：计算总和的未读数
            String conditonUnreadcnt = "groupType between 1 and 2 and delFlag='0' and status >> 2 & 1 = 0 and status >> 1 & 1 = 0 and _id in (select min(_id) from " + tableName
                    + " group by groupId)";
            com.tencent.wcdb.database.SQLiteDatabase dbu = getDatabase(false);
            Cursor cursorUn = dbu.rawQuery("SELECT SUM(unreadCount) FROM " + tableName + " WHERE " + conditonUnreadcnt, null);

            if (cursorUn != null && cursorUn.moveToFirst()) {
                topGroup.unreadCount = cursorUn.getInt(0);
            }
            if (cursorUn != null)
                cursorUn.close();
        }
        return topGroup;
    }

    /**
     * 取最近的一个折叠群，未读数为所有折叠群未读数之和
     *
     * @return
     */
    private ChatGroup getTopFoldedGroup() {
        // Same pattern for folded public-account rows (groupType 3 to 7, fold 1): the newest row
        // with its last message, and unreadCount set to the sum over all folded rows.
        ChatGroup foldGroup = null;
        String _conditon = "groupType between 3 and 7 and delFlag='0' and fold ='1'";
        String orderby = "lastMsgSendTime desc LIMIT 1";
        com.tencent.wcdb.database.SQLiteDatabase db = getDatabase(false);
        Cursor cursor = db.rawQuery("SELECT * FROM " + tableName + " WHERE " + _conditon + " order by " + orderby, null);
        if (cursor != null && cursor.moveToFirst()) {
            foldGroup = ChatGroup.fromCursor(cursor);
            if (foldGroup != null && !StringUtils2.isBlank(foldGroup.lastMsgId)) {
                foldGroup.lastMsg = MsgCacheItem.loadMsg(foldGroup.groupId, foldGroup.lastMsgId);
            }
        }

        cursor.close();
        if (foldGroup != null) {
            // 设置topgroup的未读数：计算总和的未读数
            String conditonUnreadcnt = "groupType between 3 and 7 and delFlag='0' and fold ='1' and _id in (select min(_id) from " + tableName + " group by groupId)";
            com.tencent.wcdb.database.SQLiteDatabase dbu = getDatabase(false);
            Cursor cursorUn = dbu.rawQuery("SELECT SUM(unreadCount) FROM " + tableName + " WHERE " + conditonUnreadcnt, null);

            if (cursorUn != null && cursorUn.moveToFirst()) {
                foldGroup.unreadCount = cursorUn.getInt(0);
            }
            cursorUn.close();
        }
        return foldGroup;
    }

    /**
     * Keeps the "Android_PublicAccount" summary row in step with the newest folded public account.
     * Nothing happens unless that row is a public account with fold 1.
     */
    public void syncPublicAccountGroup() {
        ChatGroup top = getTopFoldedGroup();
        if (top != null && top.isPublicAccount() && top.fold == 1) {
            ChatGroup old = getPublicAccountGroup();
            // The first time, the summary row is inserted unfolded and unstuck with status 3.
            if (old == null) {
                top.groupId = "Android_PublicAccount";
                top.fold = 0;
                top.stickFlag = 0;
                top.status = 3;
                insert(toContentValues(top));
            } else {
                // The summary is rewritten only when the name, last message id or unread total
                // differs, which avoids a write and a loader refresh on every call; the stored
                // status is kept.
                boolean b0 = TextUtils.equals(top.groupName, old.groupName);
                boolean b1 = TextUtils.equals(top.lastMsgId, old.lastMsgId);
                boolean b2 = (top.unreadCount == old.unreadCount);

                if (!(b0 && b1 && b2)) {
                    top.groupId = "Android_PublicAccount";
                    top.fold = 0;
                    top.stickFlag = 0;
                    top.status = old.status;
                    updateGroup(top);
                }
            }
        }
    }

    /**
     * Keeps the "Android_DoNotDisturb" summary row in step with getTopNormalGroup, and removes it
     * when no such group is left.
     */
    public void syncDoNotDisturbGroup() {
        ChatGroup top = getTopNormalGroup();
        ChatGroup old = getDoNotDisturbGroup();
        // Deletes through the static deleteGroup, which picks its database from the placeholder id
        // rather than from this DAO's mode.
        if (top == null) {
            if (old != null) {
                deleteGroup(old.groupId);
            }
            return;
        }
        // A new summary row gets groupType -1, so type-based filters such as groupType 1 or 2
        // never pick it up.
        if (old == null) {
            top.groupId = "Android_DoNotDisturb";
            top.fold = 0;
            top.groupType = -1;
            top.stickFlag = 0;
            // Status 3 has bit 1 set, which the mode 0 folding filter requires.
            top.status = 3;
            insert(toContentValues(top));
        } else {
            // Unlike the public-account summary, notifyType is also compared.
            boolean b0 = TextUtils.equals(top.groupName, old.groupName);
            boolean b1 = TextUtils.equals(top.lastMsgId, old.lastMsgId);
            boolean b2 = (top.unreadCount == old.unreadCount);
            boolean b3 = (top.notifyType == old.notifyType);

            if (!(b0 && b1 && b2 && b3)) {
                top.groupId = "Android_DoNotDisturb";
                top.fold = 0;
                top.groupType = -1;
                top.stickFlag = 0;
                top.status = old.status;
                updateGroup(top);
            }
        }
    }

    /**
     * Reads the public-account summary row from this mode's table and loads its last message; null
     * when absent.
     */
    private ChatGroup getPublicAccountGroup() {
        ChatGroup ret = null;

        com.tencent.wcdb.database.SQLiteDatabase db = getDatabase(false);
        Cursor cu = db.rawQuery("SELECT * FROM " + tableName + " WHERE groupId='Android_PublicAccount'", null);
        if (cu != null && cu.moveToFirst()) {
            ret = ChatGroup.fromCursor(cu);
            if (ret != null && !StringUtils2.isBlank(ret.lastMsgId)) {
                ret.lastMsg = MsgCacheItem.loadMsg(ret.groupId, ret.lastMsgId);
            }
            cu.close();
        } else if (cu != null) {
            cu.close();
        }
        return ret;
    }

    /**
     * Same as getPublicAccountGroup, for the do-not-disturb summary row.
     */
    private ChatGroup getDoNotDisturbGroup() {
        ChatGroup ret = null;

        com.tencent.wcdb.database.SQLiteDatabase db = getDatabase(false);
        Cursor cu = db.rawQuery("SELECT * FROM " + tableName + " WHERE groupId='Android_DoNotDisturb'", null);
        if (cu != null && cu.moveToFirst()) {
            ret = ChatGroup.fromCursor(cu);
            if (ret != null && !StringUtils2.isBlank(ret.lastMsgId)) {
                ret.lastMsg = MsgCacheItem.loadMsg(ret.groupId, ret.lastMsgId);
            }
            cu.close();
        } else if (cu != null) {
            cu.close();
        }
        return ret;
    }

    /**
     * Updates name, photo and fold for a group through a new mode-0 DAO's base update, so the
     * mode-4 table is not changed.
     */
    public static void syncPublicGroup(String groupId, String title, String photoUrl, int fold) {
        ContentValues values = new ContentValues();
        values.put("groupName", title);
        values.put("headerUrl", photoUrl);
        values.put("fold", fold);

        new GroupCacheDao(MelvenixApplication.getContext(), 0, null).update(values, "groupId=?", new String[]{groupId});
    }

    /**
     * Recomputes a group's last message after msgId changed, but only when msgId is the group's
     * current lastMsgId; any other id returns without a write.
     */
    public void refreshLastMsg(String groupId, String msgId, boolean isTodoMsg) {
        if (groupId == null || msgId == null) {
            return;
        }
        // get lastmsgid
        ChatGroup group = getGroup(groupId);
        // getGroup reads this DAO's table, so the group must exist there for anything to happen.
        if (group == null || !msgId.equals(group.lastMsgId)) {
            return;
        }
        Message2 lastMsg = null;
        // The newest message comes from the to-do status table or the regular message table,
        // depending on isTodoMsg.
        if (isTodoMsg) {
            lastMsg = TodoMsgStatusCacheItem.queryLastestMsgItemByGroupId(groupId);
        } else {
            lastMsg = MsgCacheItem.queryLastestMsgItemByGroupId(groupId);
        }

        if (lastMsg != null) {
            group.lastMsg = lastMsg;
            group.lastMsgId = lastMsg.msgId;
            group.lastMsgContent = null;
            group.lastMsgSendTime = lastMsg.sendTime;
            // With no draft, lastDraftTime is cleared so that toContentValues falls back to the
            // message send time for lastChangedTime.
            if (TextUtils.isEmpty(group.draftMsg)) {
                group.lastDraftTime = null;
            }
            if (group.lastMsg != null && group.lastMsg.fromUserId != null) {
                Person person = PersonDataHelper.getInstance().getByPersonId(group.lastMsg.fromUserId);
                if (person != null) {
                    group.lastMsgUserName = person.name;
                }
            }
        } else {
            // No remaining message: the last-message fields are cleared; toContentValues then
            // writes an empty lastMsgId, and lastMsgSendTime keeps its old value because only
            // non-null times are written.
            group.lastMsg = null;
            group.lastMsgId = null;
            group.lastMsgContent = null;
            group.lastMsgUserName = null;
        }
        updateGroup(group);
    }

    /**
     * Searches public accounts (groupType 3 to 7, not deleted) by name, excluding the summary row,
     * newest first. Results are tagged searchType 7; null when nothing matches, and a limit of 0
     * or less means no LIMIT.
     */
    public List<SearchResult> searchPublicAccounts(String keyword, int limit) {
        String _conditon = " groupType between 3 and 7 and delFlag='0' and groupId<>'Android_PublicAccount' and groupName like ? ORDER BY lastMsgSendTime DESC";
        String[] selection = new String[]{"%" + keyword + "%"};
        if (limit > 0) {
            _conditon = " groupType between 3 and 7 and delFlag='0' and groupId<>'Android_PublicAccount' and groupName like ? ORDER BY lastMsgSendTime DESC limit " + limit;
        }
        Logger.info("XTParticipantDataHelper", "queryPublicAccountByKey-> SELECT * FROM " + tableName + " WHERE " + _conditon);
        com.tencent.wcdb.database.SQLiteDatabase db = getDatabase(false);
        Cursor cursor = db.rawQuery("SELECT * FROM " + tableName + " WHERE " + _conditon, selection);
        List<SearchResult> response = null;
        if (cursor == null || !cursor.moveToFirst()) {
            response = null;
        } else {
            response = new ArrayList<SearchResult>();
            while (!cursor.isAfterLast()) {
                SearchResult srp = new SearchResult();
                srp.searchType = 7;
                srp.group = ChatGroup.fromCursor(cursor);
                if (srp.group != null) {
                    response.add(srp);
                }
                cursor.moveToNext();
            }
        }
        cursor.close();

        return response;
    }

    /**
     * Stores the input type in both tables and returns the first table's row count.
     */
    public int updateInputType(String groupId, int inputType) {
        ContentValues values = new ContentValues();
        values.put("inputType", inputType);
        return updateAll(values, "groupId=?", new String[]{groupId});
    }

    /**
     * Replaces the 0/1 flag that toContentValues writes with the count returned by
     * MsgCacheItem.queryMentionUnreadCount for the given type.
     */
    public int updateMentionUnreadCount(String groupId, int type) {
        int mentionUnReadCount = MsgCacheItem.queryMentionUnreadCount(groupId, type);
        ContentValues values = new ContentValues();
        values.put("mentionUnreadCount", mentionUnReadCount);
        return updateAll(values, "groupId=?", new String[]{groupId});
    }

    /**
     * Soft-deletes relation rows (type 100, status 3) and zeroes their unread counts through the
     * upsert path, which also updates the mode-4 table.
     */
    public void clearDeletedGroups() {
        Cursor cursor = query(null, "groupType=100 AND status=3 AND groupId ", new String[]{}, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ChatGroup group = ChatGroup.fromCursor(cursor);
                group.delFlag = 1;
                group.unreadCount = 0;
                insertOrUpdateGroup(group);
            }
            cursor.close();
        }
    }

    /**
     * Collects ids flagged preFetchStatus 1 from both the MelvenixDbManager and StoreManager
     * databases. An id present in both is listed twice.
     */
    public static List<String> getPreFetchGroupIds() {
        Cursor cursor = null;
        List<String> groupIds = new ArrayList<String>();

        // First pass reads the MelvenixDbManager database directly, ignoring groupMode.
        try {
            cursor = MelvenixDbManager.getHelper().getReadableDatabase().query("GroupCacheItem", new String[]{"groupId"}, "preFetchStatus = ?", new String[]{"1"}, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                for (int index = 0; index < cursor.getCount(); index++) {
                    String groupId = cursor.getString(cursor.getColumnIndex("groupId"));
                    if (!TextUtils.isEmpty(groupId)) {
                        groupIds.add(groupId);
                    }
                    cursor.moveToNext();
                }
            }

            // Second pass reads the StoreManager database and appends to the same list.
            cursor = StoreManager.getInstance().getReadableDb().query("GroupCacheItem", new String[]{"groupId"}, "preFetchStatus = ?", new String[]{"1"}, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                for (int index = 0; index < cursor.getCount(); index++) {
                    String groupId = cursor.getString(cursor.getColumnIndex("groupId"));
                    if (!TextUtils.isEmpty(groupId)) {
                        groupIds.add(groupId);
                    }
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CursorUtils.closeCursor(cursor);
        }

        return groupIds;
    }

    /**
     * The database is resolved from the group id, so the row is updated in whichever store
     * MelvenixDbManager maps that id to.
     */
    public static void setPreFetchStatus(String groupId, int status) {
        SQLiteDatabase db = getDatabaseForUser(groupId, false);
        ContentValues values = new ContentValues();
        values.put("preFetchStatus", status);
        db.update("GroupCacheItem", values, "groupId = ?", new String[]{groupId});
    }

    /**
     * Reads every row, deleted ones included, from the database resolved from extSuffix. Null
     * groups are skipped, and null is returned only when the cursor is null.
     */
    public static List<ChatGroup> getAllGroups() {
        List<ChatGroup> groups = null;
        SQLiteDatabase db = getDatabaseForUser(ServerConfig.extSuffix, false);
        Cursor cursor = db.rawQuery("SELECT * FROM GroupCacheItem", null);
        if (cursor != null) {
            groups = new ArrayList<ChatGroup>();
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                ChatGroup group = ChatGroup.fromCursor(cursor);
                if (group != null) {
                    groups.add(group);
                }
                cursor.moveToNext();
            }
            cursor.close();
        }

        return groups;
    }

    /**
     * 更新lastUpdateTime
     *
     * @param groupId
     * @param time
     */
    public static void updateLastUpdateTime(String groupId, String time) {
        ContentValues values = new ContentValues();
        values.put("lastUpdateTime", time);
        // Writes straight to the database resolved from the group id, with no content URI
        // notification and no mode-4 mirror.
        com.tencent.wcdb.database.SQLiteDatabase database = getDatabaseForUser(groupId, true);
        database.update("GroupCacheItem", values, "groupId=?", new String[]{groupId});
    }

    /**
     * 更新群的 unreadVdCount
     *
     * @param groupId
     * @param vdCount
     */
    public static void updateVdCount(String groupId, int vdCount) {
        ContentValues values = new ContentValues();
        values.put("unreadVdCount", vdCount);
        // Same direct write path as updateLastUpdateTime.
        com.tencent.wcdb.database.SQLiteDatabase database = getDatabaseForUser(groupId, true);
        database.update("GroupCacheItem", values, "groupId=?", new String[]{groupId});
    }

    /**
     * 获得某个群的lastUpdateTime
     *
     * @param groupId
     * @return lastUpdateTime
     */
    public static String getUpdateLastUpdateTime(String groupId) {
        // Returns "" unless exactly one row matches, and "" when the query throws; a stored null
        // is returned as null.
        String time = "";
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getDatabaseForUser(groupId, false);
            cursor = db.query("GroupCacheItem", new String[]{"lastUpdateTime"}, "groupId=?", new String[]{groupId}, null, null, null);
            cursor.moveToFirst();
            if (cursor.getCount() == 1) {
                time = cursor.getString(cursor.getColumnIndex("lastUpdateTime"));
            }
        } catch (Exception e) {
            Logger.verbose("GroupCacheItem", e.getMessage(), e);
            time = "";
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return time;
    }

    /**
     * 查询群成员人数
     *
     * @param groupId
     * @return
     */
    public static int countParticipants(String groupId) {
        // Counts distinct personIds through GROUP BY and returns that number plus one. Example: 4
        // distinct participants give 5. A null id or a failed query gives 0.
        Cursor cursor = null;
        int count = 0;
        if (groupId != null) {
            try {
                SQLiteDatabase db = getDatabaseForUser(groupId, false);
                cursor = db.rawQuery("select personId from ParticipantCacheItem where groupId=? group by personId", new String[]{groupId});
                int personCount = cursor.getCount();
                count = ++personCount;
            } catch (Exception e) {
                // 查询失败时人数记为 0
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return count;
    }

    /**
     * Two phases: personIds are read from ParticipantCacheItem, then Person rows are read in
     * chunks from PersonCacheItem. External groups read from PlainDatabase and others from
     * CipherDatabase. Ids with no Person row become bare Persons holding only the id.
     */
    public static List<Person> loadPaticipant(String groupId) {
        List<Person> ret = new LinkedList<Person>();
        List<String> ids = new LinkedList<String>();
        boolean isExt = ChatGroup.isExtGroupByGroupId(groupId);
        List<String> pids = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getDatabaseForUser(groupId, false);
            // A failure here leaves pids empty, so no chunk runs and an empty list is returned.
            String sql = "select personId from ParticipantCacheItem where groupId=?";
            cursor = db.rawQuery(sql, new String[]{groupId});
            while (cursor.moveToNext()) {
                pids.add(cursor.getString(0));
            }

        } catch (Exception e) {
            Logger.forTag(TAG);
            Logger.error(e.getMessage());
        } finally {
            CursorUtils.closeCursor(cursor);
        }

        int total = pids.size();
        final int MAX_IN_NUM = 200;
        // Chunks hold up to 200 ids each to keep the IN list short. Example: 450 ids give
        // ceil(2.25) = 3 chunks, covering 0–199, 200–399 and 400–449; 0 ids give no chunk.
        int forNum = (int) Math.ceil(total * 1.0 / MAX_IN_NUM);

        String sql;
        List<String> idsFetchPerson;
        List<String> subIds;
        for (int counter = 0; counter < forNum; counter++) {

            idsFetchPerson = new ArrayList<>();
            // The last chunk takes the remainder, or a full 200 when the total divides evenly.
            // Example: 400 ids make the second chunk run from 200 to 400.
            if (counter == forNum - 1) {
                subIds = pids.subList(counter * MAX_IN_NUM, counter * MAX_IN_NUM + (total % MAX_IN_NUM == 0 ? MAX_IN_NUM : total % MAX_IN_NUM));
            } else {
                subIds = pids.subList(counter * MAX_IN_NUM, (counter + 1) * MAX_IN_NUM);
            }
            idsFetchPerson.addAll(subIds);
            // Builds "(?,?,...)" with one placeholder per id and then removes the trailing comma.
            StringBuilder flags = new StringBuilder("(");
            String[] params = new String[idsFetchPerson.size()];
            for (int i = 0; i < idsFetchPerson.size(); i++) {
                flags.append("?,");
                params[i] = idsFetchPerson.get(i);
            }
            flags.deleteCharAt(flags.length() - 1);
            flags.append(")");


            try {
                // Chunks are isolated: an exception is logged and the loop goes on, so one failed
                // chunk drops only its own people.
                DbOperations db = isExt ? PlainDatabase.getInstance() : CipherDatabase.getInstance();
                sql = "select * from PersonCacheItem where personId in " + flags.toString();

                cursor = db.rawQuery(sql, params);
                while (cursor.moveToNext()) {
                    Person person = PersonDataHelper.getInstance().readPerson(cursor);
                    // ids spans all chunks, so a person seen in an earlier chunk is not added
                    // twice.
                    if (!ids.contains(person.id)) {
                        // In an external group, a person whose id is not external is logged and
                        // skipped.
                        if (ChatGroup.isExtGroupByGroupId(groupId)) {// 外部组只加载外部用户
                            if (!ChatGroup.isExtGroupByGroupId(person.id)) {// 内部人员
                                Logger.error("ParticipantCacheItem", "外部组参与人过滤内部人员");
                                continue;
                            }
                        }
                        ids.add(person.id);
                        ret.add(person);
                    }
                }
                // 根据数据库返回非联系人填充
                idsFetchPerson.removeAll(ids);
                // The ids removed here are those already placed in the result, so every remaining
                // id of the chunk gets a bare Person and appears in both lists.
                for (String id : idsFetchPerson) {
                    ids.add(id);
                    Person p = new Person();
                    p.id = id;
                    ret.add(p);
                }
            } catch (Exception e) {
                Logger.forTag(TAG);
                Logger.error(e.getMessage());
            } finally {
                CursorUtils.closeCursor(cursor);
            }
        }

        return ret;
    }

    /**
     * Same two-phase load as the String overload, but results go into group.paticipant and
     * group.paticipantIds instead of being returned, and the external check uses
     * group.isExtGroup().
     */
    public static void loadPaticipant(ChatGroup group) {
        List<Person> ret = new LinkedList<Person>();
        List<String> ids = new LinkedList<String>();
        boolean isExt = ChatGroup.isExtGroupByGroupId(group.groupId);
        List<String> pids = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getDatabaseForUser(group.groupId, false);
            String sql = "select personId from ParticipantCacheItem where groupId=?";
            cursor = db.rawQuery(sql, new String[]{group.groupId});
            while (cursor.moveToNext()) {
                pids.add(cursor.getString(0));
            }

        } catch (Exception e) {
            Logger.forTag(TAG);
            Logger.error(e.getMessage());
        } finally {
            CursorUtils.closeCursor(cursor);
        }

        int total = pids.size();
        final int MAX_IN_NUM = 200;
        int forNum = (int) Math.ceil(total * 1.0 / MAX_IN_NUM);

        String sql;
        List<String> idsFetchPerson;
        List<String> subIds;
        for (int counter = 0; counter < forNum; counter++) {

            idsFetchPerson = new ArrayList<>();
            if (counter == forNum - 1) {
                subIds = pids.subList(counter * MAX_IN_NUM, counter * MAX_IN_NUM + (total % MAX_IN_NUM == 0 ? MAX_IN_NUM : total % MAX_IN_NUM));
            } else {
                subIds = pids.subList(counter * MAX_IN_NUM, (counter + 1) * MAX_IN_NUM);
            }
            idsFetchPerson.addAll(subIds);
            StringBuilder flags = new StringBuilder("(");
            String[] params = new String[idsFetchPerson.size()];
            for (int i = 0; i < idsFetchPerson.size(); i++) {
                flags.append("?,");
                params[i] = idsFetchPerson.get(i);
            }
            flags.deleteCharAt(flags.length() - 1);
            flags.append(")");


            try {
                DbOperations db = isExt ? PlainDatabase.getInstance() : CipherDatabase.getInstance();
                sql = "select * from PersonCacheItem where personId in " + flags.toString();

                cursor = db.rawQuery(sql, params);
                while (cursor.moveToNext()) {
                    Person person = PersonDataHelper.getInstance().readPerson(cursor);
                    if (!ids.contains(person.id)) {
                        // Filtering uses the group's own isExtGroup, while the database choice
                        // above uses the id-based check.
                        if (group.isExtGroup()) {// 外部组只加载外部用户
                            if (!ChatGroup.isExtGroupByGroupId(person.id)) {// 内部人员
                                Logger.error("ParticipantCacheItem", "外部组参与人过滤内部人员");
                                continue;
                            }
                        }
                        ids.add(person.id);
                        ret.add(person);
                    }
                }
                // 根据数据库返回非联系人填充
                idsFetchPerson.removeAll(ids);
                for (String id : idsFetchPerson) {
                    ids.add(id);
                    Person p = new Person();
                    p.id = id;
                    ret.add(p);
                }
            } catch (Exception e) {
                Logger.forTag(TAG);
                Logger.error(e.getMessage());
            } finally {
                CursorUtils.closeCursor(cursor);
            }
        }

        // Both fields are replaced even when every query failed, which leaves the group with empty
        // lists.
        group.paticipant = ret;
        group.paticipantIds = ids;
    }
}
