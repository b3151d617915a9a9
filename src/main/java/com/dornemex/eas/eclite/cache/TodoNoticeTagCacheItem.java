package com.dornemex.eas.eclite.cache;

import com.dornemex.eas.eclite.store.StoreRecord;

public class TodoNoticeTagCacheItem extends StoreRecord{
        private static final long serialVersionUID = 1L;
        public static final TodoNoticeTagCacheItem DUMY = new TodoNoticeTagCacheItem();

        @Override
        public String getCreateSQL() {
            String sql = "CREATE TABLE "
                    + "TodoNoticeTagCacheItem"
                    + "("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "appid VARCHAR ,"
                    + "appsequence VARCHAR ,"
                    + "appname VARCHAR "
                    + ")";
            return sql;
        }

        @Override
    public String getPostCreatSQL() {
        // Without IF NOT EXISTS, this fails if the index is already present.
        return "CREATE INDEX TodoNoticeTagCacheItemGI ON TodoNoticeTagCacheItem(appid);";

    }
}
