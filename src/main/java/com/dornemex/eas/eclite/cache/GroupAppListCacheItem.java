/*
 * Caches each group's app list with an update time in the GroupAppListCacheItem table. Every
 * helper that touches the database does so inside the shared DBLock monitor, so within this class
 * reads, the update-then-insert and the bulk reset never interleave. insertOrUpdate builds its row
 * through getContentValues, getGroupAppBean reads groupId and appList back, and queryUpdateTime
 * reads only the stored time, which resetUpdateTime can overwrite for all groups at once.
 */
package com.dornemex.eas.eclite.cache;

import android.content.ContentValues;
import android.text.TextUtils;

import com.dornemex.eas.eclite.store.StoreManager;
import com.dornemex.eas.eclite.store.StoreRecord;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.galvonex.domain.GroupAppList;
import com.galvonex.utils.Logger;

/**
 * 群应用列表
 */

public class GroupAppListCacheItem extends StoreRecord{
    private static final long serialVersionUID = 1L;
    
    public static final String TABLE_NAME = "GroupAppListCacheItem";
    public static final GroupAppListCacheItem DUMY = new GroupAppListCacheItem();

    //同步锁
    static final Object DBLock = new Object();
    
    @Override
    public String getCreateSQL() {
        StringBuffer sbf = new StringBuffer();
        sbf.append("CREATE TABLE "+TABLE_NAME+" (id INTEGER PRIMARY KEY AUTOINCREMENT");
        sbf.append(" , groupId VARCHAR");
        sbf.append(" , updateTime VARCHAR");
        sbf.append(" ,appList VARCHAR)");
        return  sbf.toString();
    }
    
    /**
     * Returns null for an empty groupId and whenever the lookup throws; otherwise it maps the row
     * moveToFirst landed on, without checking the row count first, and any exception raised while
     * reading is caught below and also yields null.
     */
    public static GroupAppList getGroupAppBean(String groupId) {
    	 Cursor cursor = null;
	         if (TextUtils.isEmpty(groupId)) {
	        	 return null;
	         }
	         synchronized (GroupAppListCacheItem.DBLock) {
	             try {
		             cursor = StoreManager.getDatabase().query(TABLE_NAME,
		            		 null, "groupId = ?", new String[] { groupId.toString() }, null, null, null);
		             cursor.moveToFirst();
		             return getGroupAppBean(cursor);
	             } catch (Exception e) {
	                 
	             }finally {
	            	 CursorUtils.closeCursor(cursor);
	             }
	         }
             
        return null;
    }
    /**
     * 插入或更新群应用列表;
     * 
     * @param groupAppList
     * @param updateTime
     */
    public static void insertOrUpdate(GroupAppList groupAppList,String updateTime) {
        if(groupAppList==null){
            return;
        }
        synchronized (GroupAppListCacheItem.DBLock) {   
            ContentValues values = getContentValues(groupAppList,updateTime);
            SQLiteDatabase readableDatabase = StoreManager.getDatabase();          
            // An update that changes no row means the group is not cached yet, so the code falls
            // through to an insert; holding DBLock across both steps keeps other callers of this
            // class from adding the same group in between. For example, the first call for a group
            // inserts a row, and a later call with a newer updateTime rewrites that row in place.
            int update = readableDatabase.update(GroupAppListCacheItem.TABLE_NAME,values ,
                    "groupId = ? " , new String[]{(String) values.get("groupId")});
            
            if(update==0){
                //可能不存在
                readableDatabase.insert(TABLE_NAME, null, values);
            }
        }
          
        }
    
    /**
     * Returns null for a null list; insertOrUpdate never reaches that case because it checks for
     * null before calling here.
     */
    public static ContentValues getContentValues(GroupAppList groupAppList,String updateTime){
    	if(groupAppList==null){
    		return null;
    	}
        ContentValues values = new ContentValues();
        values.put("groupId", groupAppList.getGroupId());
        values.put("updateTime", updateTime);
        values.put("appList", groupAppList.getAppList());
        return values;
    }
    
    /**
     * Reads only groupId and appList; the stored updateTime is left out and is fetched separately
     * through queryUpdateTime.
     */
    private static GroupAppList getGroupAppBean(Cursor cursor) {
        GroupAppList bean = new GroupAppList();
        bean.groupId = cursor.getString(cursor.getColumnIndex("groupId"));
        bean.appList = cursor.getString(cursor.getColumnIndex("appList"));
        return bean;
    }
    
    /**
     * 将所有更新时间 设置为1
     */
    public static void resetUpdateTime(){
        synchronized (DBLock) {
            try {
                Logger.info("resetUpdateTime");
                // Overwrites updateTime with the text '1' in every row, so queryUpdateTime then
                // returns "1" for any cached group; errors are swallowed.
                StoreManager.getDatabase().execSQL("update "+ TABLE_NAME +" set updateTime = '1'");
            }
            catch (Exception e) {
            }
        }
    }
    /**
     * 查询指定群的最后更新时间；
     * 
     * @param groupId
     * @return
     */
    public static String  queryUpdateTime(String groupId) {
        String updateTime = null;
        if (!TextUtils.isEmpty(groupId)) {
            Cursor cursor = null;
            synchronized (GroupAppListCacheItem.DBLock) {
                try {
                    cursor = StoreManager.getDatabase().rawQuery(
                            "SELECT updateTime FROM "+ TABLE_NAME +" WHERE groupId = ?",
                            new String[] { groupId.toString() });
                    cursor.moveToFirst();
                    // Only the first row's value is taken; an empty groupId, no match or any
                    // exception leaves the result null.
                    if (cursor.getCount() > 0) {
                        updateTime =cursor.getString(cursor.getColumnIndex("updateTime"));
                        cursor.moveToNext();
                    }
                }
                catch (Exception e) {
                  
                }
                finally {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                }
            }

        }
        return updateTime;
    }
 
}
