/*
 * Caches TagMark entries for the category in mCategory, through XTMelvenixProvider.TAG_URI and the
 * TagCacheItem rows its raw queries read. Rows hold the tag text, optional media fields,
 * timestamps and a calendar id looked up from TagRingCacheItem during bulk insert. bulkInsert
 * upserts by tagId. The loader shows one row per tagId, newest updateTime first, and deleteMore
 * keeps only the first count tags by _id.
 */
package com.melvenix.android.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.CursorLoader;

import com.melvenix.android.domain.TagMark;
import com.dornemex.eas.eclite.cache.TagRingCacheItem;
import com.dornemex.eas.eclite.store.StoreManager;

import java.util.ArrayList;
import java.util.List;

public class TagRingDao extends BaseCacheDao {
  
  public TagRingDao(Context context , String netWork) {
    super(context, netWork);
  }

  @Override
  protected Uri getContentUri() {
    return XTMelvenixProvider.TAG_URI;
  }

  @Override
  public CursorLoader getCursorLoader() {
    // The subquery keeps the smallest _id of each tagId, so duplicate rows for one tag show up
    // once.
    return new CursorLoader(getContext(), getContentUri(), null,
        "category=? AND _id in (select min(_id) from TagCacheItem where category=?  group by tagId)"
        , new String[] { mCategory, mCategory }, "updateTime desc ");
  }

  /**
   * The media columns are set only when media is non-null. An update then leaves the stored media
   * values as they were.
   */
  private ContentValues toContentValues(TagMark tm) {
    final ContentValues value = new ContentValues();

    value.put("tagId", tm.tagId);
    value.put("category", mCategory);
    value.put("title", tm.title);
    value.put("titleDesc", tm.titleDesc);
    value.put("headUrl", tm.headUrl);
    
    if (tm.media != null) {
      value.put("type", tm.media.type);
      value.put("text", tm.media.text);
      value.put("imgUrl", tm.media.imgUrl);
      value.put("icon", tm.media.icon);
      value.put("header", tm.media.header);
      value.put("uri", tm.media.uri);
    }

    value.put("createTime", tm.createTime);
    value.put("updateTime", tm.updateTime);
    value.put("calendarId", tm.calendarId);
    return value;
  }

  @Override
  public int update(Object o) {
    return updateTag((TagMark) o);
  }

  public int updateTag(final TagMark tm) {
    
    return update(toContentValues(tm), "category=? AND tagId=?", new String[] { mCategory, tm.tagId });
  }


  @Override
  public void bulkInsert(List instances) {    List<ContentValues> insertValueArray = new ArrayList<ContentValues>();
  // calendarId is written onto the caller's TagMark objects before they are saved. Tags that
  // updateTag reports as 0 rows changed are queued for insert.
  for (TagMark tagMark : (List<TagMark>) instances) {
    tagMark.calendarId = TagRingCacheItem.getCalendarIdByTagId(tagMark.tagId);   
    ContentValues value = toContentValues(tagMark);
    if (updateTag(tagMark) == 0) {
      insertValueArray.add(value);
    }
  }

  // This resolves to the ContentValues[] overload, not this List override.
  bulkInsert(insertValueArray.toArray(new ContentValues[insertValueArray
      .size()]));
  }

  @Override
  public int delelteItem(Object o) {
    return deleteTag((TagMark)o);
  }

  public int deleteTag(TagMark tag) {

    return delete("category=? AND tagId=? ", new String[] { mCategory, tag.tagId });
  }

  

  /**
   * Returns null when no row has this tagId in the category, and the first row when several do.
   */
  public TagMark getTag(String uid){
    
    TagMark tm = null;
    final Cursor c = query(null, "category=? AND tagId= ?", new String[] { mCategory, uid }, null);
    if (c != null && c.moveToFirst()) {
      tm= TagMark.fromCursor(c);
    }
    if (c != null) {
      c.close();
    }
    return tm;      
  
    }

  @Override
  public Object query(String key) {

    return getTag(key);
  }
  
  @Override
  public int deleteAll() {
    int count =0;
     synchronized (MelvenixDbManager.DBLock) {
       
      count = delete("category=? ", new String[] { mCategory });
     }
     
     return  count;
  }

  /**
   * Example, with one row per tag at _id 1, 2 and 3 and count 2: the second row's _id, 2, becomes
   * the cut-off, and the row with _id 3 is deleted. With fewer than count groups, nothing is
   * deleted.
   */
  @Override
  public int deleteMore(int count) {
    
    int deletedCount = 0;
    
    if(count<1){
      return deletedCount;
    }

  
    String lastId=null;
    final String rawSql = "select _id from TagCacheItem where category=? group by tagId order by _id asc limit " + count; 
        
    
    
    
    synchronized (MelvenixDbManager.DBLock) {
      // The raw query goes through StoreManager's database, while the delete below goes through
      // the base class delete.
      Cursor cursor = StoreManager.getDatabase().rawQuery(rawSql, new String[]{mCategory});
      if(cursor!=null)
         {       
           if(cursor.getCount()==count){
             if(cursor.moveToLast())
               lastId =  cursor.getString(0); // 取第 count 条记录的 _id，删除 _id 比它大的记录
           }
           cursor.close();   
        }
      if(lastId!=null){
       deletedCount = delete("category=? AND _id>?", new String[] { mCategory, lastId });
      }

    }
    return deletedCount;
  }

    
  

}
