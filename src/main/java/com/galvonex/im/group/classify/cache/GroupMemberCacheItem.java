/*
 * Describes the ClassifyTypeCache table that ClassifyTypeDao reads and writes: its name, its
 * column names and the SQL that creates it.
 */
package com.galvonex.im.group.classify.cache;

import com.dornemex.eas.eclite.store.StoreRecord;

/**
 * 描述：分组本地缓存
 */
public class GroupMemberCacheItem extends StoreRecord {
    public final static String STORENAME ="ClassifyTypeCache";

    public static final String CLASSIFYID = "classifyId";
    public static final String CLASSIFYNAME = "classifyName";
    public static final String COUNT = "classifyCount";
    public static final String ORDER = "classifyOrder";
    public static final String RECOMMEND = "recommend";

    public static final GroupMemberCacheItem DUMY = new GroupMemberCacheItem();

    @Override
    public String getCreateSQL() {
        // classifyId is the primary key, so an upsert by id keeps one row per classify. recommend
        // defaults to 0, the value that queryNonRecommendClassifies selects.
        return "CREATE TABLE ClassifyTypeCache("+
                CLASSIFYID + " VARCHAR PRIMARY KEY NOT NULL ,"+
                CLASSIFYNAME + " VARCHAR NOT NULL,"+
                COUNT + " INTEGER,"+
                ORDER + " INTEGER,"+
                RECOMMEND + " INTEGER NOT NULL DEFAULT 0"+")";
    }

    @Override
    public String getStoreName() {
        return STORENAME;
    }

}
