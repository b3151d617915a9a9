package com.dornemex.eas.eclite.cache;

import com.dornemex.eas.eclite.store.StoreRecord;

public class TodoNoticeCacheItem extends StoreRecord {
    private static final long serialVersionUID = 1L;
    public static final TodoNoticeCacheItem DUMY = new TodoNoticeCacheItem();

    @Override
    public String getCreateSQL() {
        String sql = "CREATE TABLE "
                + "TodoNoticeCacheItem"
                + "("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "category VARCHAR ,"
                + "content VARCHAR ,"
                + "todosourceid VARCHAR ,"
                + "read INTEGER NOT NULL DEFAULT 0,"
                + "deal INTEGER NOT NULL DEFAULT 0,"
                + "deletestatus INTEGER NOT NULL DEFAULT 0,"
                + "title VARCHAR ,"
                + "headimg VARCHAR ,"
                + "appid VARCHAR ,"
                + "createdate VARCHAR ,"
                + "url VARCHAR "
                + ")";
        return sql;
    }

    @Override
    public String getPostCreatSQL() {
        return "CREATE INDEX TodoNoticeCacheItemGI ON TodoNoticeCacheItem(todosourceid);";
    }
}
