/*
 * Stores per-session draft text in the DraftCacheItem table and reads it back as DraftModel
 * objects. getCreateSQL supplies the column names that every static helper relies on. insert adds
 * a row, delMessage removes every row for a session, getByDrafts loads all rows keyed by
 * sessionId, and getByDraftsBySessionId reads a single session's row. insert never checks for an
 * existing row, so several drafts can share a sessionId: delMessage clears them all, while each
 * reader keeps only one.
 */
package com.dornemex.eas.eclite.cache;

import android.content.ContentValues;
import android.database.Cursor;

import com.dornemex.eas.eclite.model.DraftModel;
import com.dornemex.eas.eclite.store.StoreManager;
import com.dornemex.eas.eclite.store.StoreRecord;
import com.galvonex.utils.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * 草稿处理
 */
public class DraftCacheItem extends StoreRecord{
    private static final long serialVersionUID = 1L;
    
    public static final DraftCacheItem DUMY = new DraftCacheItem();

    @Override
    public String getCreateSQL() {
        // sessionId is NOT NULL but not unique, the autoincrement id is never read by the helpers
        // here, and storeTime is kept as text.
        return "CREATE TABLE DraftCacheItem (id INTEGER PRIMARY KEY AUTOINCREMENT "+
                ", sessionId VARCHAR NOT NULL "+
                ", content VARCHAR "+
                ", storeTime VARCHAR)";
            
    }
    
    
    /**
     * 删除会话中的草稿消息
     * 
     * @param sessionId
     */
    public static void delMessage(String sessionId) {
        StringBuffer delSb = new StringBuffer();
        delSb.append("DELETE FROM DraftCacheItem WHERE sessionId=?");
         
       // The session id is passed as a bound argument, so its value never becomes part of the SQL
       // text.
       StoreManager.getDatabase().execSQL(delSb.toString(), new Object[]{sessionId});

    }
    
    /**
     * 返回所有草稿，以 sessionId 为键
     * @return
     * Map<String,DraftModel>，每个草稿包含:
     *                              String sessionId
     *                              String content;
     *                              String storeTime;
     */
    public static Map<String,DraftModel> getByDrafts(){
        Cursor cursor = null;
        Map<String,DraftModel> maps = new HashMap<String,DraftModel>();
        try {
                cursor = StoreManager.getInstance().getWritableDb()
                        .query("DraftCacheItem", null, null, null, null, null, null);
                // moveToFirst plus a loop bounded by getCount visits each row once; on an empty
                // table count is 0, the body never runs and an empty map is returned.
                cursor.moveToFirst();
                int count = cursor.getCount();
                DraftModel draft = null;
                for (int i = 0; i < count; i++) {
                    draft = new DraftModel();
                    draft.sessionId = cursor.getString(cursor.getColumnIndexOrThrow("sessionId"));
                    draft.content = cursor.getString(cursor.getColumnIndexOrThrow("content"));
                    draft.storeTime= cursor.getString(cursor.getColumnIndexOrThrow("storeTime"));
                    // Keyed by sessionId, so when two rows share a session the row the cursor
                    // reaches later replaces the earlier entry.
                    maps.put(draft.sessionId, draft);
                    cursor.moveToNext();
                }
        }
        catch (Exception e) {
            // Failures are only logged, and the returned map then holds just the rows read before
            // the failure, possibly none.
            Logger.verbose("DraftCacheItem", "getByDrafts:" + e.getMessage(), e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        
        return maps;
    }
    /**
     * 根据sessionId 查询草稿
     * @param sessionId
     * @return
     * DraftModel，未找到时各字段为空:
     *                              String sessionId
     *                              String content;
     *                              String storeTime;
     */
    public static DraftModel getByDraftsBySessionId(String sessionId){
        Cursor cursor = null;
        DraftModel draft = new DraftModel();
        try {
                String where="sessionId=?";
                cursor = StoreManager.getInstance().getWritableDb().query("DraftCacheItem",null, where,
                        new String[]{sessionId}, null, null, null);
                cursor.moveToFirst();
                // Only the first matching row is read; with no match or after an exception the
                // freshly built DraftModel is returned unfilled, so the result is never null.
                if(cursor!=null&&cursor.getCount()>0){
                    draft.sessionId = cursor.getString(cursor.getColumnIndexOrThrow("sessionId"));
                    draft.content = cursor.getString(cursor.getColumnIndexOrThrow("content"));
                    draft.storeTime = cursor.getString(cursor.getColumnIndexOrThrow("storeTime"));
                }
                
        }
        catch (Exception e) {
            Logger.verbose("DraftCacheItem", "getByDrafts:" + e.getMessage(), e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        
        return draft;
    }
    
    public static void insert(DraftModel draft){
        ContentValues insertValues = new ContentValues();
        
        insertValues.put("sessionId", draft.sessionId);
        insertValues.put("content", draft.content);
        insertValues.put("storeTime", draft.storeTime);
        
        StoreManager.getInstance().getWritableDb().insert("DraftCacheItem", "", insertValues);
    }

    
}
