package com.galvonex.ui.todonoticenew.data;

import android.database.Cursor;
import android.text.TextUtils;

import com.melvenix.android.util.DateFormats;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TodoNoticeItem {
    public String content;
    public String todosourceid;
    public int read;
    public int deal;
    public int delete;
    public String title;
    public String headimg;
    public String appid;
    public String createdate;
    public String url;
    /**
     * Neither the JSON constructor nor fromCursor fills sign, so it stays 0 unless set directly.
     */
    public int sign;
    public int later;
    public int itemType = 0;
    public String itemtitle = "";
    public String itemkey = "";
    public String itemcontent = "";
    public String itemimgurl = "";
    /**
     * Only fromCursor sets category; the JSON constructor leaves it null.
     */
    public String category;
    public String tododata = "";
    public TodoControlData btnInfo = null;
    public String itemtitlecolor = "";
    public String sourceitem;
    public int undealcount;//未处理的总个数
    public int totalcount;//总共多少条
    public int undealcountforat;//@我的未处理的条数
    public int undealcountforother;//非@我的未处理的条数

    public TodoNoticeItem() {
    }

    public TodoNoticeItem(JSONObject paramJSONObject) {
        if (paramJSONObject != null) {
            tododata = paramJSONObject.toString();
            content = paramJSONObject.optString("content");
            todosourceid = paramJSONObject.optString("todosourceid");
            read = paramJSONObject.optInt("read");
            deal = paramJSONObject.optInt("deal");
            delete = paramJSONObject.optInt("delete");
            title = paramJSONObject.optString("title");
            headimg = paramJSONObject.optString("headimg");
            appid = paramJSONObject.optString("appid");
            createdate = paramJSONObject.optString("createdate");
            url = paramJSONObject.optString("url");
            // The JSON carries later as a boolean; it is kept as 1 or 0 to match the integer
            // column.
            later = (paramJSONObject.optBoolean("later") ? 1 : 0);
            sourceitem = paramJSONObject.optString("sourceitem");
            btnInfo = new TodoControlData();
            JSONArray params = paramJSONObject.optJSONArray("btnParams");
            btnInfo.btnParamList = TodoControlData.getBtnParams(params, appid);
            itemType = paramJSONObject.optInt("itemtype");
            // Item types 0 and 1 both become 3; fromCursor does not repeat this mapping and
            // returns the stored value as is.
            if (itemType == 0 || itemType == 1) {
                itemType = 3;
            }
            itemtitle = paramJSONObject.optString("itemtitle");
            // An empty or missing itemtitle falls back to title.
            if (TextUtils.isEmpty(itemtitle)) {
                itemtitle = title;
            }
            itemtitlecolor = paramJSONObject.optString("itemtitlecolor");
            itemkey = paramJSONObject.optString("itemkey");
            itemcontent = paramJSONObject.optString("itemcontent");
            itemimgurl = paramJSONObject.optString("itemimgurl");
            undealcount = paramJSONObject.optInt("undealcount");
            totalcount = paramJSONObject.optInt("totalcount");
            undealcountforat = paramJSONObject.optInt("undealcountforat");
            undealcountforother = paramJSONObject.optInt("undealcountforother");

            // For appid "-1" the title line is removed from content. Example: itemtitle "Meeting"
            // and content "Meeting\nRoom 2" leave "Room 2"; every occurrence of "Meeting\n" goes,
            // and a title with no newline after it stays.
            if(!TextUtils.isEmpty(appid) && appid.equalsIgnoreCase("-1")){
                //去掉内容中的标题行
                String sourceTitle = itemtitle+"\n";
                content = content.replace(sourceTitle,"");
            }
        }
    }

    public static List<TodoNoticeItem> fromJsonArray(JSONArray paramJSONArray) {
        List reult = null;
        if ((paramJSONArray != null) && (paramJSONArray.length() > 0)) {
            reult = new ArrayList();
            for (int i = 0; i < paramJSONArray.length(); i++) {
                TodoNoticeItem item = new TodoNoticeItem(paramJSONArray.optJSONObject(i));
                if (item != null && !TextUtils.isEmpty(item.todosourceid) && !TextUtils.isEmpty(item.appid)) {
                    reult.add(item);
                }
            }
        }
        return reult;
    }

    /**
     * Expects the cursor to sit on a row with the cache table's columns, and delete is read from
     * deletestatus. Any exception stops the filling, and the partly filled item is still returned.
     */
    public static TodoNoticeItem fromCursor(Cursor paramCursor) {
        TodoNoticeItem reult = new TodoNoticeItem();
        try {
            reult.content = paramCursor.getString(paramCursor.getColumnIndex("content"));
            reult.todosourceid = paramCursor.getString(paramCursor.getColumnIndex("todosourceid"));
            reult.read = paramCursor.getInt(paramCursor.getColumnIndex("read"));
            reult.deal = paramCursor.getInt(paramCursor.getColumnIndex("deal"));
            reult.delete = paramCursor.getInt(paramCursor.getColumnIndex("deletestatus"));
            reult.title = paramCursor.getString(paramCursor.getColumnIndex("title"));
            reult.headimg = paramCursor.getString(paramCursor.getColumnIndex("headimg"));
            reult.appid = paramCursor.getString(paramCursor.getColumnIndex("appid"));
            reult.createdate = paramCursor.getString(paramCursor.getColumnIndex("createdate"));
            reult.url = paramCursor.getString(paramCursor.getColumnIndex("url"));
            reult.later = paramCursor.getInt(paramCursor.getColumnIndex("later"));
            reult.itemType = paramCursor.getInt(paramCursor.getColumnIndex("itemtype"));
            reult.itemtitle = paramCursor.getString(paramCursor.getColumnIndex("itemtitle"));
            reult.itemtitlecolor = paramCursor.getString(paramCursor.getColumnIndex("itemtitlecolor"));
            reult.itemkey = paramCursor.getString(paramCursor.getColumnIndex("itemkey"));
            reult.itemcontent = paramCursor.getString(paramCursor.getColumnIndex("itemcontent"));
            reult.itemimgurl = paramCursor.getString(paramCursor.getColumnIndex("itemimgurl"));
            reult.sourceitem = paramCursor.getString(paramCursor.getColumnIndex("sourceitem"));
            reult.category = paramCursor.getString(paramCursor.getColumnIndex("category"));
            reult.tododata = paramCursor.getString(paramCursor.getColumnIndex("tododata"));
            reult.btnInfo = new TodoControlData();
            // Button parameters are parsed from the stored raw JSON rather than from a column of
            // their own.
            reult.btnInfo.btnParamList = TodoControlData.getBtnParams(reult.tododata, reult.appid);
        } catch (Exception e) {
        }
        return reult;
    }

    /**
     * Treats createdate as epoch milliseconds and formats it with DateFormats; it returns null
     * when createdate is empty, and a value that does not parse as a long comes back unchanged.
     */
    public String getTodoTimeDateStr(){
        String todoTimeDate = null;
        if(TextUtils.isEmpty(createdate)){
            return todoTimeDate;
        }
        try {
            long timeStapLong = Long.parseLong(createdate);
            Date todoDate = new Date(timeStapLong);
            todoTimeDate = DateFormats.formatDateTime(todoDate);
        }catch (Exception e){
            todoTimeDate = createdate;
        }

        return todoTimeDate;
    }

    @Override
    public String toString() {
        // btnInfo is printed through its own toString.
        return "TodoNotice item: todosourceid: " + this.todosourceid + " content: " + this.content + " read: " + this.read + " deal: " + this.deal + " delete: " + this.delete + " title: " + this.title +
                " headimg: " + this.headimg + " appid: " + this.appid + " createdate: " + this.createdate + " url: " + this.url + " sign: " + this.sign + " later: " + this.later + " itemtype: " + this.itemType + " itemtitle: " + this.itemtitle + " itemtitlecolor: " + this.itemtitlecolor + " itemkey: " + this.itemkey + " itemcontent: " + this.itemcontent + " itemimgurl: " + this.itemimgurl + " category: " + this.category + " sourceitem: " + this.sourceitem + " btnParams: " + this.btnInfo.toString();
    }
}
