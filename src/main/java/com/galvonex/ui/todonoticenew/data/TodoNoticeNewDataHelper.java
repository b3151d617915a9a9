package com.galvonex.ui.todonoticenew.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.CursorLoader;

import com.melvenix.android.dao.BaseCacheDao;
import com.melvenix.android.dao.MelvenixDbManager;
import com.melvenix.android.dao.XTMelvenixProvider;
import com.melvenix.android.emoji.db.CacheTable;
import com.melvenix.android.emoji.db.ColumnDef.ColumnType;
import com.melvenix.android.emoji.db.TableColumns;
import com.melvenix.android.emoji.db.TableSchema;
import com.dornemex.eas.eclite.store.StoreManager;
import com.galvonex.request.IProguardKeeper;

import java.util.ArrayList;
import java.util.List;

public class TodoNoticeNewDataHelper extends BaseCacheDao {

    private String category = "";
    private int showType = 0;


    /**
     * The category goes to the base DAO; showType is kept to fill the deal argument of every
     * filter.
     */
    public TodoNoticeNewDataHelper(Context paramContext,String category,int showType) {
        super(paramContext,category);
        this.showType = showType;
    }

    /**
     * Column values come from the item, except category, which is taken from this helper's
     * mCategory. deal is written from item.deal, so this helper finds the row again only when it
     * equals showType.
     */
    private ContentValues toContentValues(TodoNoticeItem item) {
        ContentValues cv = new ContentValues();
        cv.put("content", item.content);
        cv.put("todosourceid", item.todosourceid);
        cv.put("read", item.read);
        cv.put("deal", item.deal);
        cv.put("deletestatus", item.delete);
        cv.put("title", item.title);
        cv.put("headimg", item.headimg);
        cv.put("appid", item.appid);
        cv.put("createdate", item.createdate);
        cv.put("url", item.url);
        cv.put("later", item.later);
        cv.put("itemtype", item.itemType);
        cv.put("itemtitle", item.itemtitle);
        cv.put("itemtitlecolor", item.itemtitlecolor);
        cv.put("itemkey", item.itemkey);
        cv.put("itemcontent", item.itemcontent);
        cv.put("itemimgurl", item.itemimgurl);
        cv.put("category", this.mCategory);
        cv.put("tododata", item.tododata);
        cv.put("sourceitem", item.sourceitem);
        return cv;
    }

    public int updateItem(TodoNoticeItem item) {
        ContentValues cv = toContentValues(item);
        return update(cv, "category=? AND deal=? AND todosourceid=?", new String[]{this.mCategory, String.valueOf(this.showType), item.todosourceid});
    }


    @Override
    public void bulkInsert(List paramList) {
        ArrayList list = new ArrayList();
        // Each item is first tried as an update, and only those matching no row are gathered for
        // one bulk insert, so a notice already stored here is updated rather than inserted again.
        for (TodoNoticeItem item : (List<TodoNoticeItem>) paramList) {
            ContentValues cv = toContentValues(item);
            if (this.updateItem(item) == 0)
                list.add(cv);
        }
        // An empty input still calls the base bulkInsert, with an empty array.
        bulkInsert((ContentValues[]) list.toArray(new ContentValues[list.size()]));
    }

    public int deleteItem(TodoNoticeItem item) {
            return delete("category=? AND deal=? AND todosourceid=?", new String[]{this.mCategory, String.valueOf(this.showType), item.todosourceid});
    }

    @Override
    public int delelteItem(Object item) {
        return deleteItem((TodoNoticeItem) item);
    }

    @Override
    public int deleteAll() {
        // Holds the shared database lock, which deleteMore also takes around its query and delete.
        synchronized (MelvenixDbManager.DBLock) {
            return delete("category=? AND deal=?", new String[]{this.mCategory, String.valueOf(this.showType)});
        }
    }

    @Override
    public int deleteMore(int count) {
        int result = 0;
        if (count >= 1) {
            String sql = "select _id from TodoNoticeNewCacheItem where category=? AND deal=? group by todosourceid order by _id asc limit " + count;
            String id = null;
            synchronized (MelvenixDbManager.DBLock) {
                Cursor cursor = StoreManager.getDatabase().rawQuery(sql, new String[]{this.mCategory, String.valueOf(this.showType)});
                if (cursor != null) {
                    int rows = cursor.getCount();
                    // The last returned _id becomes the cut-off only when at least count notices
                    // exist. Example: count 50 with 80 notices deletes every row of this category
                    // and showType above the 50th _id; with 30 notices nothing is deleted.
                    if ((rows == count) && (cursor.moveToLast())) {
                        id = cursor.getString(0);
                    }
                    cursor.close();
                }
                if (id != null) {
                    result = delete("category=? AND deal=? AND _id>?", new String[]{this.mCategory, String.valueOf(this.showType), id});
                }
            }
        }
        return result;
    }

    @Override
    protected Uri getContentUri() {
        return XTMelvenixProvider.TODO_NOTICE_NEW_URI;
    }

    @Override
    public CursorLoader getCursorLoader() {
        return new CursorLoader(getContext(), getContentUri(),
                null,
                "category=? AND deal=? AND _id in (select min(_id) from TodoNoticeNewCacheItem where category=? AND deal=? group by todosourceid)",
                new String[]{this.mCategory, String.valueOf(this.showType), this.mCategory, String.valueOf(this.showType)},
                "createdate desc ");
    }

    @Override
    public Object query(String todosourceid) {
        return findItem(todosourceid);
    }

    /**
     * Updates both the base DAO's category and mCategory, which every filter here reads.
     */
    public void setCategory(String paramString) {
        setBaseCategory(paramString);
        this.mCategory = paramString;
    }

    @Override
    public int update(Object item) {
        return updateItem((TodoNoticeItem) item);
    }

    public TodoNoticeItem findItem(String todosourceid) {
        TodoNoticeItem item = null;
        // Only the first matching row is read; null is returned when nothing matches.
        Cursor cursor = query(null, "category=? AND deal=? AND todosourceid= ?", new String[]{this.mCategory, String.valueOf(this.showType), todosourceid}, null);
        if ((cursor != null) && (cursor.moveToFirst())) {
            item = TodoNoticeItem.fromCursor(cursor);
        }
        if (cursor != null) {
            cursor.close();
        }
        return item;
    }


    /**
     * Column names and a TableSchema for the same table; delete maps to the deletestatus column,
     * and sign appears here but toContentValues does not write it.
     */
    public static final class TodoNoticeDBInfo implements TableColumns, IProguardKeeper {

        public final static String TABLE_NAME = "TodoNoticeNewCacheItem";

        public final static String content = "content";
        public final static String todosourceid = "todosourceid";
        public final static String read = "read";
        public final static String deal = "deal";
        public final static String delete = "deletestatus";
        public final static String title = "title";
        public final static String headimg = "headimg";
        public final static String appid = "appid";
        public final static String createdate = "createdate";
        public final static String url = "url";
        public final static String sign = "sign";
        public final static String later = "later";
        public final static String itemtype = "itemtype";
        public final static String itemtitle = "itemtitle";
        public final static String itemtitlecolor = "itemtitlecolor";
        public final static String itemkey = "itemkey";
        public final static String itemcontent = "itemcontent";
        public final static String itemimgurl = "itemimgurl";
        public final static String tododata = "tododata";
        public final static String sourceitem = "sourceitem";

        public final static TableSchema TABLE = (new CacheTable(TABLE_NAME)).
                addColumn(content, ColumnType.TEXT, "NOT NULL").
                addColumn(todosourceid, ColumnType.TEXT).
                addColumn(read, ColumnType.INTEGER, "NOT NULL DEFAULT 0").
                addColumn(deal, ColumnType.INTEGER, "NOT NULL DEFAULT 0").
                addColumn(delete, ColumnType.INTEGER, "NOT NULL DEFAULT 0").
                addColumn(title, ColumnType.TEXT).
                addColumn(headimg, ColumnType.TEXT).
                addColumn(appid, ColumnType.TEXT).
                addColumn(createdate, ColumnType.TEXT).
                addColumn(url, ColumnType.TEXT).
                addColumn(sign, ColumnType.INTEGER, "NOT NULL DEFAULT 0").
                addColumn(later, ColumnType.INTEGER, "NOT NULL DEFAULT 0").
                addColumn(itemtype, ColumnType.INTEGER, "NOT NULL DEFAULT 0").
                addColumn(itemtitle, ColumnType.TEXT).
                addColumn(itemtitlecolor, ColumnType.TEXT).
                addColumn(itemkey, ColumnType.TEXT).
                addColumn(itemcontent, ColumnType.TEXT).
                addColumn(itemimgurl, ColumnType.TEXT).
                addColumn(tododata, ColumnType.TEXT).
                addColumn(sourceitem, ColumnType.TEXT);
    }

}
