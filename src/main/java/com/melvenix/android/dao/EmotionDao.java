/*
 * Stores a user's emotions in the Emotion table, one row per userId, emojiId and emotionPack
 * triple. Observers of the emotion content URI are notified after removeEmotion, deleteEmotions,
 * updateEmotion and the insert methods change rows. Inserts are upserts: insertEmotions tries
 * updateEmotion first and bulk-inserts only what matched no row. Reads are scoped to CurrentUser's
 * id and one pack, returning entities, a count or a presence check. toContentValues is the one
 * entity-to-row mapping.
 */
package com.melvenix.android.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.CursorLoader;

import com.melvenix.android.domain.EmotionEntity;
import com.melvenix.android.emoji.db.CacheTable;
import com.melvenix.android.emoji.db.ColumnDef;
import com.melvenix.android.emoji.db.TableColumns;
import com.melvenix.android.emoji.db.TableSchema;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.melvenix.android.util.StringUtils2;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class EmotionDao extends BaseCacheDao {

    /**
     * Used only to send notifyChange on getContentUri(), so observers of the emotion URI reload.
     */
    private ContentResolver mContentResolver;

    public EmotionDao(Context context) {
        super(context);
        mContentResolver = context.getContentResolver();
    }

    @Override
    protected Uri getContentUri() {
        return MelvenixProvider.emotionUri;
    }

    /**
     * Deletes by the userId, emojiId and emotionPack triple without notifying; callers notify once
     * for however many rows were removed.
     */
    private int deleteEmotion(EmotionEntity emotion) {
        StringBuilder where = new StringBuilder();
        where.append("userId").append(" = ? ");

        where.append(" and ").append("emojiId").append(" = ? ");

        where.append(" and ").append("emotionPack").append(" = ? ");

        return super.delete(where.toString(), new String[]{emotion.getUserId(), emotion.getEmotionId(), emotion.getEmotionPack()});

    }

    /**
     * Example: for three emotions where one already exists, that one is updated and updateEmotion
     * notifies for it. The other two go in one bulk insert, and one more notification is sent if
     * count is positive.
     */
    public int insertEmotions(List<EmotionEntity> emotions) {
        List<EmotionEntity> datas = new ArrayList<EmotionEntity>();
        int count = 0;
        for (EmotionEntity emotion : emotions) {
            int updateNum = updateEmotion(emotion);
            if (updateNum > 0) {
                count += updateNum;
            } else {
                datas.add(emotion);
            }
        }
        if (datas.size() > 0) {
            ContentValues[] values = new ContentValues[datas.size()];
            for (int i = 0; i < datas.size(); i++) {
                values[i] = toContentValues(datas.get(i));
            }
            // Calls the ContentValues[] overload on super, so this class's bulkInsert(List), with
            // its own conversion and notification, is not entered.
            count += super.bulkInsert(values);
        }

        if (count > 0) {
            mContentResolver.notifyChange(getContentUri(), null);
        }

        return 0;
    }

    /**
     * Deletes each emotion separately and notifies once at the end if any row was removed; returns
     * the total rows deleted.
     */
    public int deleteEmotions(List<EmotionEntity> emotions) {
        int count = 0;
        for (int i = 0; i < emotions.size(); i++) {
            count += deleteEmotion(emotions.get(i));
        }
        if (count > 0) {
            mContentResolver.notifyChange(getContentUri(), null);
        }
        return count;
    }

    /**
     * Rewrites all mapped columns of the row with the same userId, emojiId and emotionPack, and
     * notifies when at least one row changed. A return of 0 is how insertEmotions decides to
     * insert instead.
     */
    public int updateEmotion(EmotionEntity emotion) {
        StringBuilder where = new StringBuilder();
        where.append("userId").append(" = ? ");

        where.append(" and ").append("emojiId").append(" = ? ");

        where.append(" and ").append("emotionPack").append(" = ? ");

        int raw = super.update(toContentValues(emotion), where.toString(), new String[]{emotion.getUserId(), emotion.getEmotionId(), emotion.getEmotionPack()});
        if (raw > 0) {
            mContentResolver.notifyChange(getContentUri(), null);
        }
        return raw;
    }

    /**
     * Single-item delete that notifies when a row was removed; delelteItem uses this path.
     */
    public int removeEmotion(EmotionEntity emotion) {
        int raw = deleteEmotion(emotion);
        if (raw > 0) {
            mContentResolver.notifyChange(getContentUri(), null);
        }
        return raw;
    }

    public EmotionEntity findEmotion(String id) {
        return null;
    }

    @Override
    public void bulkInsert(List objects) {
        // Converts every item, which must be an EmotionEntity, and notifies once if the bulk
        // insert reports any rows. A null or empty list does nothing. Unlike insertEmotions, this
        // never checks for existing rows.
        if ((objects != null) && (objects.size() > 0)) {
            ContentValues[] values = new ContentValues[objects.size()];
            for (int i = 0; i < objects.size(); i++) {
                values[i] = toContentValues((EmotionEntity) objects.get(i));
            }
            if ((super.bulkInsert(values)) > 0) {
                mContentResolver.notifyChange(getContentUri(), null);
            }
        }

    }

    /**
     * 数据转换，java类转ContentValues
     */
    public ContentValues toContentValues(EmotionEntity emotion) {

        // The keys are the same column names getEmotions reads back, so a rename must change both
        // places.
        ContentValues values = new ContentValues();
        values.put("emotionPack", StringUtils2.nullToEmpty(emotion.getEmotionPack()));
        values.put("userId", StringUtils2.nullToEmpty(emotion.getUserId()));
        values.put("emotionType", emotion.getType());
        values.put("emojiId", StringUtils2.nullToEmpty(emotion.getEmotionId()));
        values.put("lastTime", StringUtils2.nullToEmpty(emotion.getTime()));
        values.put("sThumbnailId", StringUtils2.nullToEmpty(emotion.getStaticThumbnailId()));
        values.put("dThumbnailId", StringUtils2.nullToEmpty(emotion.getDynmicThumbnailId()));

        return values;
    }

    @Override
    public int delelteItem(Object o) {
        return removeEmotion((EmotionEntity) o);
    }

    @Override
    public int deleteAll() {
        synchronized (MelvenixDbManager.DBLock) {
            SQLiteDatabase db = MelvenixDbManager.getHelper().getWritableDatabase();
            // A null where clause empties the whole Emotion table for every user and pack.
            return db.delete("Emotion", null, null);
        }
    }

    @Override
    public int deleteMore(int deletedCount) {
        return 0;
    }

    @Override
    public CursorLoader getCursorLoader() {
        return null;
    }

    @Override
    public Object query(String key) {
        return findEmotion(key);
    }

    /**
     * True when the current user has a row for this emojiId in the given pack. The category
     * argument is matched against emotionPack, and the cursor is closed before returning.
     */
    public boolean hasEmotion(String id, String category, String sortOrder) {
        List<EmotionEntity> list = new ArrayList<EmotionEntity>();
        StringBuilder where = new StringBuilder();
        where.append("userId").append(" = ? ");

        where.append(" and ").append("emotionPack").append(" = ? ");
        where.append(" and ").append("emojiId").append(" = ? ");
        Cursor csr = super.query(null, where.toString(), new String[]{CurrentUser.get().getUserId(), category, id}, sortOrder);
        int count = csr != null ? csr.getCount() : 0;
        if (csr != null) {
            csr.close();
        }
        return count > 0 ? true : false;
    }

    /**
     * Reads the current user's emotions in one pack, ordered by sortOrder, and maps each column
     * back by name. Returns an empty list when nothing matches or no cursor comes back.
     */
    public List<EmotionEntity> getEmotions(String category, String sortOrder) {
        List<EmotionEntity> list = new ArrayList<EmotionEntity>();
        StringBuilder where = new StringBuilder();
        where.append("userId").append(" = ? ");

        where.append(" and ").append("emotionPack").append(" = ? ");

        Cursor csr = super.query(null, where.toString(), new String[]{CurrentUser.get().getUserId(), category}, sortOrder);

        if (csr != null) {
            while (csr.moveToNext()) {
                EmotionEntity emotion = new EmotionEntity();
                emotion.setEmotionPack(csr.getString(csr.getColumnIndex("emotionPack")));
                emotion.setUserId(csr.getString(csr.getColumnIndex("userId")));
                emotion.setType(csr.getInt(csr.getColumnIndex("emotionType")));
                emotion.setEmotionId(csr.getString(csr.getColumnIndex("emojiId")));
                emotion.setTime(csr.getString(csr.getColumnIndex("lastTime")));
                emotion.setStaticThumbnailId(csr.getString(csr.getColumnIndex("sThumbnailId")));
                emotion.setDynmicThumbnailId(csr.getString(csr.getColumnIndex("dThumbnailId")));
                list.add(emotion);
            }
            csr.close();
        }

        return list;
    }

    /**
     * Counts the current user's rows in the given pack using the cursor's row count; sortOrder
     * does not change the result.
     */
    public int countEmotions(String category, String sortOrder) {
        List<EmotionEntity> list = new ArrayList<EmotionEntity>();
        StringBuilder where = new StringBuilder();
        where.append("userId").append(" = ? ");

        where.append(" and ").append("emotionPack").append(" = ? ");

        Cursor csr = super.query(null, where.toString(), new String[]{CurrentUser.get().getUserId(), category}, sortOrder);
        int count = csr != null ? csr.getCount() : 0;
        if (csr != null) {
            csr.close();
        }
        return count;
    }

    @Override
    public int update(Object o) {
        return updateEmotion((EmotionEntity) o);
    }

    /**
     * Schema of the Emotion table; emotionType is its only INTEGER column.
     */
    public static final class EmotionTable implements TableColumns {

        public static final TableSchema TABLE = new CacheTable(
                "Emotion").addColumn("emotionPack", ColumnDef.ColumnType.TEXT)
                .addColumn("userId", ColumnDef.ColumnType.TEXT)
                .addColumn("emotionType", ColumnDef.ColumnType.INTEGER)
                .addColumn("emojiId", ColumnDef.ColumnType.TEXT)
                .addColumn("lastTime", ColumnDef.ColumnType.TEXT)
                .addColumn("sThumbnailId", ColumnDef.ColumnType.TEXT)
                .addColumn("dThumbnailId", ColumnDef.ColumnType.TEXT);

    }

}
