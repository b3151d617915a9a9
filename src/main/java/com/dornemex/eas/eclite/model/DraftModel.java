/*
 * Keeps one shared in-memory map of chat drafts keyed by session id. The map is loaded lazily from
 * DraftCacheItem, and every add or delete is written through to it. getDrafts must run after
 * construction or init before addDraft or deleteDraftBySessionId, because only getDrafts creates
 * the map.
 */
package com.dornemex.eas.eclite.model;

import com.dornemex.eas.eclite.cache.DraftCacheItem;

import java.util.HashMap;
import java.util.Map;

public class DraftModel {
    private static DraftModel instance = null ;

    private boolean mIsFirst = true;        //标记缓存器是否为第一次读取
    private Map<String, DraftModel> mDrafts = null ; //保存各会话草稿内容

    public String sessionId;    //会话id
    public String content;      //草稿内容
    public String storeTime;    //存储时间戳

    public synchronized static DraftModel getInstance(){
        if (null == instance) {
            instance = new DraftModel() ;
        }
        return instance;
    }

    /**
     * 清空数据
     */
    public void init(){
        mIsFirst = true ;
        if(null != mDrafts){
            mDrafts.clear() ;
            mDrafts = null;
        }
    }

    /**
     * 向缓存器中设置草稿，并存入数据库
     */
    public void addDraft(DraftModel draft){
        mDrafts.put(draft.sessionId, draft);
        //同时存入数据库
        DraftCacheItem.insert(draft);
    }

    public void deleteDraftBySessionId(String sessionId){
        mDrafts.remove(sessionId);
        // A deleted session keeps a blank entry with null content instead of vanishing from the
        // map.
        DraftModel model = new DraftModel();
        mDrafts.put(sessionId, model);
        //同时从数据库删除
        DraftCacheItem.delMessage(sessionId);
    }

    /**
     * 返回所有草稿
     */
    public Map<String, DraftModel> getDrafts(){
        // The database is read only once. Later calls return the same map until init resets the
        // flag.
        if(mIsFirst){
            mDrafts = new HashMap<String, DraftModel>() ;
            mDrafts.putAll(DraftCacheItem.getByDrafts()) ;
            mIsFirst = false;
        }
        return mDrafts ;
    }
}
