/*
 * Models one conversation (single chat, multi-member group, public account or client-side virtual
 * group) and shares instances through a static LRU cache keyed by groupId. fromCursor fills an
 * instance from a database row, filters the name for public-account types and derives managerList
 * from managerIds. Most permissions and flags are single bits of the status int, and mention and
 * announcement are bits 0 and 1 of notifyType; the is* accessors read these bits. setTop flips bit
 * 2 of status and keeps stickFlag in step for virtual groups. Manager checks accept managerIds
 * either as one plain id or as a JSON array string.
 */
package com.dornemex.eas.eclite.model;

import android.database.Cursor;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.hqy.yzj.R;
import com.melvenix.android.dao.GroupCacheDao;
import com.melvenix.android.dao.PersonDataHelper;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.SystemUtils;
import com.galvonex.im.forward.ForwardTarget;
import com.galvonex.utils.GroupUtils;
import com.galvonex.utils.NameUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 群聊
 */
public class ChatGroup implements ForwardTarget, Serializable, Cloneable {
    /**
     * Ids of client-side virtual groups; isInventGroup matches either one, and such groups show a
     * fixed resource title in getGroupName and stick at STICK_LEVEL_SECOND when topped.
     */
    public static final String INVENTED_GROUP_ID = "Android_PublicAccount";
    public static final String INVENTED_DO_NOT_DISTURB_GROUP_ID = "Android_DoNotDisturb"; // 消息免打扰
    public static final int SINGLE_GROUP = 1;
    public static final int MULTI_GROUP = 2;
    public static final int PUBLIC_GROUP = 3;
    public static final int PUBLIC_MULTI_GROUP = 4;
    public static final int FILE_GROUP = 5;
    public static final int MESSAGE_NOTICE_GROUP = 6;
    public static final int FORCE_PUB = 9; // 强制关注公众账号类型
    public static final String PERSON_ID_MSG_TODO = "XT-10001"; // 待办消息ID
    public static final int TODO_MSG_GROUP_TYPE = 8;
    public static final int NO_INTERACTION_GROUP = 7;
    public static final int RELATION_COMPANY_TYPE = 100;
    public static final int RELATION_GROUP_TYPE = 101;

    public static final int MAX_MANAGER_COUNT = 5;
    public static final String RELATION_GROUP_ID = "Relation_Group";

    public static final String GROUP_CLASS_ENTIRE = "entire";//全网朋友
    public static final String GROUP_CLASS_BUSINESS = "business";//商务圈
    public static final String GROUP_CLASS_SALE_KEY = "sale";//商务圈-矩阵
    public static final String GROUP_CLASS_LINKSPACE = "space";//联空间
    public static final String GROUP_CLASS_DEPT = "dept";//部门群
    public static final String GROUP_CLASS_CONSUMER = "customer";//消费者群

    /**
     * setStickFlag only ever assigns STICK_LEVEL_SECOND or 0.
     */
    public static final int STICK_LEVEL_FINALLY = 1;
    public static final int STICK_LEVEL_SECOND = 5;
    public static final int STICK_LEVEL_FIRST = 10;

    private static final long serialVersionUID = 1;
    private static final int MAX_CACHE_SIZE = 200;
    /**
     * One process-wide cache for all instances; once it holds 200 entries, the least recently used
     * one is evicted on the next put.
     */
    private static final LruCache<String, ChatGroup> LRUCACHE = new LruCache<>(MAX_CACHE_SIZE);
    public String groupId;
    public int groupType;
    public int stickFlag = 0;

    public int fold = 0;
    public String tag;
    public String subTag;
    public String groupName;
    public String lastMsgSendTime;
    public String lastMsgId;
    public String lastMsgContent;
    public String lastMsgUserName;
    public int unreadCount;
    public int mentionUnreadCount;
    public int unreadVdCount;
    public String publicId;
    public String menuStr;
    public String headerUrl;
    public String personName;
    public int manager = 0;
    /**
     * The default 3 sets bits 0 and 1, so a new group reads as enabled with push on, while bit 2
     * (top) and the permission bits are clear.
     */
    public int status = 3;
    public String photoId;
    public String photoUrl;
    public boolean isSubscribeGroup = false;
    public int unreadCount_ = 0;
    public String participantsMD5;
    public LinkSpaceParam param;
    public String draftMsg;
    public String lastDraftTime;
    public String lastUpdateTime;
    public List<MenuItem> menu = new ArrayList<>();
    /**
     * Spelled as declared; getSinglePerson fills paticipantIds from GroupCacheDao when it is
     * empty, and isShowDepartment passes it to GroupUtils.
     */
    public List<Person> paticipant = new LinkedList<>();
    public List<String> paticipantIds = new LinkedList<>();
    public int inputType = 0;
    public int delFlag = 0;
    public String notifyDesc;
    public int notifyType;
    public int preFetchStatus;
    public String updateFlag = null;
    public int mCallStatus = 0;
    public String mCallOrganizer;
    public long mCallStartTime;
    public String channelId;
    public String managerIds;
    /**
     * Parsed from managerIds by fromCursor, or lazily by isManager when still null.
     */
    public ArrayList<String> managerList;
    public String groupClass;
    public String classifyId;
    public int lastMsgType;
    public String appUpdateTime;
    public String extendUpdateTime;
    public int lastUnReadCount = 0;
    public boolean isFake;
    /**
     * Transient, so it is lost on serialization and comes back null.
     */
    public transient Message2 lastMsg;

    /**
     * Groups that are null or have no id are ignored; a later put with the same groupId replaces
     * the cached instance.
     */
    public static void addGroupToCache(ChatGroup grp) {
        if (grp != null && grp.groupId != null) {
            LRUCACHE.put(grp.groupId, grp);
        }
    }

    public static void clearGroupCache() {
        LRUCACHE.evictAll();
    }

    /**
     * 过滤公众号群名中的一些特殊字符
     */
    private static String filterSpecialName(String grpName, int groupType) {
        if (isPublicAccount(groupType)) {
            grpName = NameUtils.filterSpecialChars(grpName);
        }
        return grpName;
    }

    /**
     * Reads each column by name. The empty catch means a failure part-way returns the group with
     * the fields read so far and defaults for the rest, never an exception.
     */
    public static ChatGroup fromCursor(Cursor cs) {
        ChatGroup group = new ChatGroup();
        try {
            group.groupId = cs.getString(cs.getColumnIndex("groupId"));
            group.groupType = cs.getInt(cs.getColumnIndex("groupType"));
            // groupType is read first because filterSpecialName decides by it whether to strip
            // characters.
            group.groupName = filterSpecialName(cs.getString(cs.getColumnIndex("groupName")), group.groupType);

            group.status = cs.getInt(cs.getColumnIndex("status"));
            group.unreadVdCount = cs.getInt(cs.getColumnIndex("unreadVdCount"));
            group.unreadCount = cs.getInt(cs.getColumnIndex("unreadCount"));
            group.lastMsgSendTime = cs.getString(cs.getColumnIndex("lastMsgSendTime"));
            group.draftMsg = cs.getString(cs.getColumnIndex("draftContent"));
            group.lastDraftTime = cs.getString(cs.getColumnIndex("lastChangedTime"));
            group.notifyDesc = cs.getString(cs.getColumnIndex("notifyDesc"));
            group.notifyType = cs.getInt(cs.getColumnIndex("notifyType"));
            group.mentionUnreadCount = cs.getInt(cs.getColumnIndex("mentionUnreadCount"));
            group.stickFlag = cs.getInt(cs.getColumnIndex("stickFlag"));
            // An empty draft time falls back to lastMsgSendTime, which is why lastMsgSendTime is
            // read earlier.
            if (TextUtils.isEmpty(group.lastDraftTime)) {
                group.lastDraftTime = group.lastMsgSendTime;
            }
            group.lastMsgId = cs.getString(cs.getColumnIndex("lastMsgId"));
            group.lastMsgContent = cs.getString(cs.getColumnIndex("lastMsgContent"));
            group.tag = cs.getString(cs.getColumnIndex("tag"));
            group.subTag = cs.getString(cs.getColumnIndex("subTag"));
            group.fold = cs.getInt(cs.getColumnIndex("fold"));
            group.manager = cs.getInt(cs.getColumnIndex("manager"));
            group.headerUrl = cs.getString(cs.getColumnIndex("headerUrl"));
            group.inputType = cs.getInt(cs.getColumnIndex("inputType"));
            group.delFlag = cs.getInt(cs.getColumnIndex("delFlag"));
            group.mCallStatus = cs.getInt(cs.getColumnIndex("mCallStatus"));
            group.mCallStartTime = cs.getLong(cs.getColumnIndex("mCallStartTime"));
            group.mCallOrganizer = cs.getString(cs.getColumnIndex("mCallOrganizer"));
            group.channelId = cs.getString(cs.getColumnIndex("channelId"));
            group.managerIds = cs.getString(cs.getColumnIndex("managerIds"));
            group.groupClass = cs.getString(cs.getColumnIndex("groupClass"));
            // Must follow reading managerIds, because the list is derived from it.
            group.managerList = group.getGroupManagerIds(group.managerIds);
            group.appUpdateTime = cs.getString(cs.getColumnIndex("appUpdateTime"));
            group.extendUpdateTime = cs.getString(cs.getColumnIndex("extendUpdateTime"));
            group.lastMsgType = cs.getInt(cs.getColumnIndex("lastMsgType"));
            group.lastUnReadCount = cs.getInt(cs.getColumnIndex("lastUnReadCount"));
            group.classifyId = cs.getString(cs.getColumnIndex("classifyId"));
            group.preFetchStatus = cs.getInt(cs.getColumnIndex("preFetchStatus"));
            group.participantsMD5 = cs.getString(cs.getColumnIndex("participantsMD5"));
        } catch (Exception e) {

        }
        return group;
    }

    /**
     * Does no lookup: it puts the given group into the cache and returns that same instance, or
     * null for null input.
     */
    public static ChatGroup getGroupFromCache(ChatGroup group) {
        ChatGroup result = null;
        if (group != null) {
            addGroupToCache(group);
            result = group;
        }
        return result;
    }

    public static boolean isExtGroupByGroupId(String group) {
        return GroupUtils.isExtGroupByGroupId(group);
    }

    public static boolean isFromCLoundGroup(String groupId) {
        // Needs both the "XT-" prefix and the "XT-10000" suffix, so "XT-10000" itself qualifies.
        return !StringUtils2.isEmpty(groupId)
                && groupId.startsWith("XT-")
                && groupId.endsWith("XT-10000");
    }

    public static boolean isHasAnnouncement(int notifyType) {
        // Shift binds tighter than &, so this tests bit 1: notifyType 3 gives (3>>1)&1 = 1 and is
        // true, while notifyType 1 gives 0 and is false.
        return (notifyType >> 1 & 0x1) == 1;
    }

    public static boolean isPublicAccount(int groupType) {
        return groupType >= PUBLIC_GROUP && groupType <= TODO_MSG_GROUP_TYPE;
    }

    @Override
    public java.lang.Object clone() {
        ChatGroup o = null;
        try {
            o = (ChatGroup) super.clone();
        } catch (CloneNotSupportedException e) {

        }
        return o;
    }

    /**
     * 解析群管理员ID，支持单个ID或JSON数组
     */
    public ArrayList<String> getGroupManagerIds(String groupManagerIds) {
        // Empty input gives null rather than an empty list.
        if (StringUtils2.isEmpty(groupManagerIds)) {
            return null;
        }
        ArrayList<String> managerIds = new ArrayList<>();
        // Without "[", the whole string is taken as one id: "u1" gives ["u1"]. Otherwise each
        // array element is stringified: "[\"u1\",\"u2\"]" gives ["u1","u2"]. Malformed JSON is
        // printed and leaves the list empty.
        if (groupManagerIds.indexOf("[") < 0) {
            managerIds.add(groupManagerIds);
        } else {
            try {
                JSONArray jsonArray = new JSONArray(groupManagerIds);
                for (int iLoop = 0; iLoop < jsonArray.length(); iLoop++) {
                    managerIds.add(jsonArray.get(iLoop).toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return managerIds;
    }

    public String getGroupName() {
        // Virtual groups show a fixed localized title instead of the stored groupName.
        if (isStickSecond()) {
            return SystemUtils.getStringFromContext(SystemUtils.getContext(), R.string.title_public_account_kingdee);
        }

        return this.groupName;
    }

    @Override
    public String getPhotoUrl() {
        return headerUrl;
    }

    public Person getSinglePerson() {
        Person person = null;
        // Only single chats have a single person; for other types the result is null.
        if (groupType == SINGLE_GROUP) {
            if (paticipantIds == null || paticipantIds.isEmpty()) {
                // Loads participant ids lazily and stores them in the field, so the dao is queried
                // only while the list stays empty.
                paticipantIds = GroupCacheDao.getParticipantIds(this.groupId);
            }
            if (paticipantIds != null && !paticipantIds.isEmpty()) {
                for (String personId : paticipantIds) {
                    // Returns the first participant who is not the current user, looked up through
                    // PersonDataHelper, or null when none is found.
                    if (!CurrentUser.get().isCurrentMe(personId)) {
                        person = PersonDataHelper.getInstance().getByPersonId(personId);
                        break;
                    }
                }
            }
        }
        return person;
    }

    @Override
    public String getTargetId() {
        return groupId;
    }

    public boolean isBusinessGroup() {
        return false;
    }

    /**
     * 是否允许外部人加入该群
     */
    public boolean isCanAddExt() {
        // A set bit 8 forbids outside members: status 256 gives false, and the default 3 gives
        // true.
        return ((status >> 8) & 0x1) != 1;
    }

    /**
     * 可以编辑群名
     */
    public boolean isCanEditGroupName() {
        // Only multi-member groups allow renaming: when bit 9 is clear anyone can rename,
        // otherwise only a manager can.
        if (groupType == MULTI_GROUP) {
            return !isOnlyManagerCanEditGroupName() || isGroupManagerIsMe();
        } else {
            return false;
        }
    }

    /**
     * 群聊是否正常
     */
    public boolean isChatNormal() {
        return GroupUtils.isChatNormal(groupType);
    }

    public boolean isCollected() {
        return ((status >> 3) & 0x1) == 1;
    }

    public boolean isDepartGroup() {
        return TextUtils.equals(GROUP_CLASS_DEPT, groupClass);
    }

    /**
     * 是否生效
     */
    public boolean isEnable() {
        return (status & 0x1) == 1;
    }

    public boolean isEnablePush() {
        return ((status >> 1) & 0x1) == 1;
    }

    /**
     * 是否发送退群通知
     */
    public boolean isExitGroupNotice() {
        return ((status >> 10) & 0x1) == 1;
    }

    /**
     * 是外部同事
     */
    public boolean isExtGroup() {
        return GroupUtils.isExtGroup(status, groupId);
    }

    @Override
    public boolean isFake() {
        return false;
    }

    public boolean isGroupBanned() {
        return ((status >> 7) & 0x1) == 1;
    }

    public boolean isGroupClassEmpty(){
        return TextUtils.isEmpty(groupClass);
    }

    /**
     * 判断群主是不是自己
     */
    public boolean isGroupManagerIsMe() {
        // External groups compare the managers against the user's external id, and all other
        // groups against the normal user id.
        if (StringUtils2.isEmpty(managerIds)) {
            return false;
        }

        if (isExtGroup()) {
            return isManager(CurrentUser.get().getExtId());
        }
        return isManager(CurrentUser.get().id);
    }

    public boolean isHasAnnouncement() {
        return isHasAnnouncement(notifyType);
    }

    public boolean isHasMention() {
        return (notifyType & 0x1) == 1;
    }

    public boolean isInventGroup() {
        return INVENTED_GROUP_ID.equals(groupId) || INVENTED_DO_NOT_DISTURB_GROUP_ID.equals(groupId);
    }

    /**
     * 是不是联空间群聊
     */
    public boolean isLinkSpaceGroup() {
        return TextUtils.equals(GROUP_CLASS_LINKSPACE, groupClass);
    }

    public boolean isManager(String userId) {
        if (StringUtils2.isEmpty(userId) || StringUtils2.isEmpty(managerIds)) {
            return false;
        }
        // With a plain id string this is a substring test via String.contains, not an exact match.
        if (managerIds.indexOf("[") < 0) {
            if (managerIds.contains(userId)) {
                return true;
            } else {
                return false;
            }
        } else {
            // Parses the array once and keeps the result in managerList. If parsing throws,
            // managerList stays null, the call returns false and the next call tries again.
            if (managerList == null) {
                try {
                    JSONArray jsonArray = new JSONArray(managerIds);
                    managerList = new ArrayList<>();
                    for (int iLoop = 0; iLoop < jsonArray.length(); iLoop++) {
                        managerList.add(jsonArray.get(iLoop).toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return managerList != null && managerList.contains(userId);
        }
    }

    /**
     * 是不是全网朋友群
     */
    public boolean isNetworkGroup() {
        return TextUtils.equals(GROUP_CLASS_ENTIRE, groupClass);
    }

    public boolean isOnlyManagerCanAddMember() {
        return ((status >> 6) & 0x1) == 1;
    }

    /**
     * 是否只有管理员可以@所有人
     */
    public boolean isOnlyManagerCanAtAll() {
        // The sense is inverted: a clear bit 11 means only managers may mention everyone.
        return ((status >> 11) & 0x1) == 0;
    }

    public boolean isOnlyManagerCanEditGroupName() {
        return ((status >> 9) & 0x1) == 1;
    }

    public boolean isOnylManagerCanAddMember() {
        // Reads the same bit 6 as isOnlyManagerCanAddMember.
        return ((status >> 6) & 0x1) == 1;
    }

    public boolean isPublicAccount() {
        return isPublicAccount(groupType);
    }

    public boolean isRelationGroup() {
        // 100 is RELATION_COMPANY_TYPE; RELATION_GROUP_TYPE (101) does not match.
        return groupType == 100;
    }

    public boolean isSafeMode() {
        return ((status >> 5) & 0x1) == 1;
    }

    /**
     * 是不是商务圈群聊
     */
    public boolean isSaleGroup() {
        // Case-insensitive, unlike the other groupClass checks, which use TextUtils.equals.
        return GROUP_CLASS_SALE_KEY.equalsIgnoreCase(groupClass);
    }

    public boolean isShowDepartment() {
        return GroupUtils.isShowDepartment(status, groupId, paticipantIds);
    }

    public boolean isSingleChat() {
        return groupType == SINGLE_GROUP;
    }

    public boolean isStickFinally() {
        return false;
    }

    public boolean isStickFirst() {
        return groupId != null && groupType == ChatGroup.TODO_MSG_GROUP_TYPE;
    }

    public boolean isStickSecond() {
        return this.isInventGroup();
    }

    public boolean isTop() {
        return ((status >> 2) & 0x1) == 1;
    }

    public boolean isUnableChatBottom() {
        return !isEnable() || groupType == TODO_MSG_GROUP_TYPE || groupType == FILE_GROUP || groupType == NO_INTERACTION_GROUP;
    }

    public void setTop() {
        // Toggles bit 2 by adding or subtracting 4, which is correct only because the bit is
        // checked first: status 3 becomes 7 when topped, and 7 becomes 3 when untopped.
        if (((status >> 2) & 0x1) == 1) {
            status = status - 4;
            setStickFlag(false);
        } else {
            status += 4;
            setStickFlag(true);
        }
    }

    public void setTop(boolean isTop) {
        // Changes status only when the requested state differs, so repeated calls never add or
        // subtract 4 twice.
        if (isTop && (status >> 2 & 0x1) == 0) {
            status += 4;
            setStickFlag(true);
        } else if (!isTop && (status >> 2 & 0x1) == 1) {
            status = status - 4;
            setStickFlag(false);
        }
    }

    /**
     * 虚拟群置顶时设置置顶级别
     *
     * @param isTop
     */
    private void setStickFlag(boolean isTop) {
        // Only virtual groups have stickFlag changed here; other groups keep whatever value they
        // had.
        if (isInventGroup()) {
            if (isTop) {
                this.stickFlag = STICK_LEVEL_SECOND;
            } else {
                this.stickFlag = 0;
            }
        }
    }

    @Override
    public String toString() {
        // Includes only the id, the name and the unread count.
        StringBuilder sb = new StringBuilder();
        sb.append("groupId:")
                .append(this.groupId)
                .append(" groupName:")
                .append(this.groupName)
                .append(" unreadCount:")
                .append(this.unreadCount);

        return sb.toString();
    }

    /**
     * Holds a link-space id and class for the param field, which fromCursor never sets.
     */
    public static class LinkSpaceParam implements Serializable {
        public String spaceId;
        public String groupClass;
    }

}
