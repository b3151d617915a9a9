/*
 * Defines the GroupCacheItem table, which has rows per group holding last-message, unread-count,
 * call-state and display columns. getCreateSQL appends GROUP_TABLE_COLUMNS to the table name, and
 * getPostCreatSQL supplies a separate index statement. The static helpers add almost no logic of
 * their own: each forwards its arguments to the matching GroupCacheDao method and returns that
 * result. The only exception is syncPublicGroup, which skips empty group ids.
 */
package com.dornemex.eas.eclite.cache;

import android.text.TextUtils;

import com.melvenix.android.dao.GroupCacheDao;
import com.dornemex.eas.eclite.model.ChatGroup;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.store.StoreRecord;

import java.util.List;

public class GroupCacheItem extends StoreRecord {
    private static final long serialVersionUID = 1L;
    
    public static final GroupCacheItem DUMY = new GroupCacheItem();
    

    @Override
    public String getCreateSQL() {
        return "CREATE TABLE GroupCacheItem " + GROUP_TABLE_COLUMNS;
    }


    @Override
    public String getPostCreatSQL() {
        // Indexes lastMsgSendTime in descending order; because the column is VARCHAR, SQLite
        // compares its values as text, not as numbers.
        return "CREATE INDEX GroupCacheItemST ON GroupCacheItem(lastMsgSendTime desc);";
    }
    
    public static List<ChatGroup> loadGroups(boolean contanGroup) {
        return GroupCacheDao.loadGroups(contanGroup);
    }
    
    public static List<ChatGroup> loadGroupsHasLimit(boolean contanGroup,int page) {
    	// page is forwarded as given; how it maps to a range of rows is decided inside
    	// GroupCacheDao.
    	return GroupCacheDao.loadGroupsHasLimit(contanGroup,page);
    }
    
    public static ChatGroup loadGroup(String groupId,String publicId) {
        return GroupCacheDao.loadGroup(groupId, publicId);
    }
    
    /**
     * 根据个人id查询是否有与该用户的session
     * @param personId
     * @return
     */
    public static String getSingleGroupId(String personId) {
        return GroupCacheDao.getSingleGroupId(personId);
    }
    
    /**
     * 同步公共号provider
     * @param groupId 群ID
     * @param publicId 公共号ID
     * @param groupName 群名称 
     * @param type 类型
     */
    public static void syncPublicGroup(String groupId, String publicId, String groupName, int type) {
        // A null or empty groupId makes this a no-op, so the DAO is never asked to sync a public
        // group without an id.
        if (! TextUtils.isEmpty(groupId)) {
            GroupCacheDao.syncPublicGroup(groupId, publicId, groupName, type);
        }
    }
    
    public static void updateVdCount(String groupId, int unreadCount) {
        GroupCacheDao.updateVdCount(groupId, unreadCount);
    }
    
    /**
     * This overload returns the participants as a list, while the ChatGroup overload below returns
     * nothing, so any result it produces can reach the caller only through g.
     */
    public static List<Person> loadPaticipant(String groupId){
        return GroupCacheDao.loadPaticipant(groupId);
    }
    
    public static String getUpdateLastUpdateTime(String groupId){
        return GroupCacheDao.getUpdateLastUpdateTime(groupId);
    }
    
    public static void loadPaticipant(ChatGroup g) {
        GroupCacheDao.loadPaticipant(g);
    }
    
    public static void deleteGroup(String groupId) {
        GroupCacheDao.deleteGroup(groupId);
    }
    /**
     * 更新个群成员头像最新时间;
     * 
     * @param groupId
     * @param updateTime
     */
    public static void updateLastUpdateTime(String groupId,String updateTime) {
        GroupCacheDao.updateLastUpdateTime(groupId, updateTime);
    }
    
    /**
     * Column list appended after the table name in getCreateSQL. Because it is built only from
     * string literals it is a compile-time constant, so declaring it below that method causes no
     * ordering issue. Columns declared NOT NULL with a DEFAULT take that value when an insert
     * omits them: groupType becomes 1, lastMsgType becomes -1, and the counters and flags become
     * 0. groupId is required but not declared unique.
     */
    public static final String GROUP_TABLE_COLUMNS = "(_id INTEGER PRIMARY KEY AUTOINCREMENT, groupId VARCHAR NOT NULL "
            + ",publicId VARCHAR"
            + ",groupType INTEGER NOT NULL  DEFAULT 1"
            + ", groupName VARCHAR, unreadCount INTEGER NOT NULL  DEFAULT 0, unreadVdCount INTEGER NOT NULL  DEFAULT 0, status INTEGER NOT NULL  DEFAULT 0, lastMsgId VARCHAR"
            + ",lastMsgContent VARCHAR"
            + ",lastMsgSendTime VARCHAR"
            + ",lastUpdateTime VARCHAR"
            + ",tag VARCHAR"
            + ",manager INTEGER NOT NULL  DEFAULT 0"
            + ",subTag VARCHAR"
            + ",fold INTEGER NOT NULL  DEFAULT 0"
            + ", menu VARCHAR"
            + ",delFlag VARCHAR DEFAULT 0"
            + ", paticipantCache VARCHAR"
            + ",lastChangedTime VARCHAR"
            + ", draftContent VARCHAR"
            + ", notifyDesc VARCHAR"
            + ", notifyType INTEGER"
            + ", mentionUnreadCount INTEGER"
            + ", stickFlag INTEGER DEFAULT 0"
            + ", headerUrl VARCHAR"
            // 增加会话隐私模式
            + ", inputType INTEGER DEFAULT 0"
            // 增加会话的音视频显示
            + ",mCallStatus INTEGER DEFAULT 0"
            + ", mCallStartTime INTEGER DEFAULT 0"
            + ", mCallPreStartTime INTEGER DEFAULT 0"
            + ", mCallOrganizer VARCHAR"
            + ", channelId VARCHAR"
            + ", outFlag INTEGER NOT NULL  DEFAULT 0 "
            //是否处于麦克风禁用状态
            + ", micDisable INTEGER NOT NULL  DEFAULT 0 "
            + ",managerIds VARCHAR"
    		+ ",groupClass VARCHAR"
            // app列表更新时间
            + ",appUpdateTime VARCHAR"
            // 群成员略扩展字段更新时间
            + ",extendUpdateTime VARCHAR"
            + ", lastMsgType INTEGER NOT NULL DEFAULT -1"
            + ",lastUnReadCount INTEGER NOT NULL DEFAULT 0"
            // 添加分类标签
            + ",classifyId VARCHAR "
            //添加预拉取的状态。
            + ",preFetchStatus INTEGER NOT NULL DEFAULT 0"
            //群参与者MD5 用于检测是否需要本地更新
            + ",participantsMD5 VARCHAR"
            + ")";

}
