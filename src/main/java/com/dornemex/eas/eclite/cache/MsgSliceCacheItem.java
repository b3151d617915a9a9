/*
 * Defines the MsgSlice table, whose rows record a group's message range by first and last message
 * ids and times plus a pairKey; getStoreName returns the same name the create SQL uses.
 */
package com.dornemex.eas.eclite.cache;

import com.dornemex.eas.eclite.store.StoreRecord;

public class MsgSliceCacheItem extends StoreRecord{
    
    public static final MsgSliceCacheItem DUMY = new MsgSliceCacheItem();

    @Override
    public String getCreateSQL() {
        return "CREATE TABLE MsgSlice (groupId VARCHAR NOT NULL "+
                ", beginMsgId VARCHAR "+ //起始消息
                ", beginMsgTime VARCHAR "+ //起始消息的时间
                ",endMsgId VARCHAR "+ //结尾消息ID
                ",endMsgTime VARCHAR"+ 
                ",pairKey VARCHAR" +
                ")";
    }
    
    @Override
    public String getStoreName() {
        return "MsgSlice";
    }

   }
