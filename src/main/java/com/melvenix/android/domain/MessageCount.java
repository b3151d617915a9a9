package com.melvenix.android.domain;

import android.text.TextUtils;

import com.melvenix.android.exception.WeiboException;
import com.melvenix.android.prefs.UserPrefs;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageCount implements Serializable {

    private static final long serialVersionUID = 9076424494907778181L;

    /**
     * Identity used by equals and hashCode; set from JSON, where it is never null, but null after
     * the no-arg constructor.
     */
    private String id;
    private long rt = 0;
    private long like = 0;
    private long comments;
    private long dm = 0;
    private long mentions = 0;
    private long followers = 0;
    private long new_status = 0;
    private long notices = 0;


    /**
     * No method of this class assigns member, so getMember returns its default 0.
     */
    private long member;
    private long statuses = 0;
    private long public_statuses; // 公共广播未读消息
    private long friends_statuses; // 个人广播未读消息
    private long inbox_count = 0; // 系统消息未读个数
    private long todo_count = 0; // 待办未读个数
    private long todo_unread = 0; // 待办未读个数提醒
    /**
     * Sum of all values in group_statuses, accumulated while init walks that object.
     */
    private long group_statuses_count = 0; // 群未读总个数 群消息总个数
    private long latestInboxMsgDate = 0; //系统消息最新消息时间
    private long latestGroupMsgDate = 0;//群最新消息时间
    private long invite_count = 0; // 邀请私聊消息
    /**
     * init does not read tokenExpired, share_unread or sharepublicstatuses; they change only
     * through their setters.
     */
    private boolean tokenExpired = false;
    private long share_unread = 0L;// 转发通知未读数
    private long sharepublicstatuses;
    private int extFriendApplyNumber = 0;

    private String lastMessageUserName;
    private String lastMessageType;
    private String latestStatusMsgHeadUrl;
    private String latestInboxMsgContent;
    private String latestGroupMsgContent;


    /**
     * Keyed by the JSON object's own keys. The setters store a passed map by reference and the
     * getters return this live map, so a caller's changes show up here.
     */
    private HashMap<String, Long> group_statuses = new HashMap<String, Long>();// 群微博未读信息
    private HashMap<String, Long> communityUnreads = new HashMap<String, Long>();
    private HashMap<String, Integer> communityNotices = new HashMap<String, Integer>();


    public MessageCount() {

    }

    public MessageCount(String jsonString) throws WeiboException {
        // Wraps a parse failure in WeiboException whose message ends with the raw input, so the
        // payload appears in the error.
        try {
            JSONObject json = new JSONObject(jsonString);
            init(json);
        } catch (JSONException e) {
            throw new WeiboException(e.getMessage() + ":" + jsonString, e);
        }
    }

    public MessageCount(JSONObject json) {
        // json must be non-null, because init calls methods on it directly.
        init(json);
    }


    static List<MessageCount> constructCounts(String jsonString) throws WeiboException {
        // Builds one MessageCount per array element, in order. Every element must be a JSON
        // object, since optJSONObject returns null otherwise and init dereferences its argument. A
        // string that does not parse as an array becomes a WeiboException.
        try {
            JSONArray list = new JSONArray(jsonString);
            int size = list.length();
            List<MessageCount> toots = new ArrayList<MessageCount>(size);
            for (int i = 0; i < size; i++) {
                MessageCount count = new MessageCount(list.optJSONObject(i));
                toots.add(count);

            }
            return toots;
        } catch (JSONException jsone) {
            throw new WeiboException(jsone.getMessage() + ":" + jsonString, jsone);
        }
    }


    private void init(JSONObject json) {
        // optLong falls back to 0 and optString to an empty string, so a missing key never leaves
        // a counter or the id null.
        id = json.optString("id");
        comments = json.optLong("comments");
        like = json.optLong("like");
        new_status = json.optLong("new_status");
        notices = json.optLong("notices");
        statuses = json.optLong("statuses");
        public_statuses = json.optLong("public_statuses");
        friends_statuses = json.optLong("friends_statuses");
        rt = json.optLong("rt");
        dm = json.optLong("dm");
        mentions = json.optLong("mentions");
        followers = json.optLong("followers");

        // Explicit empty-string fallbacks keep these preview fields non-null when the keys are
        // missing.
        lastMessageUserName = json.optString("lastMessageUserName", "");
        lastMessageType = json.optString("lastMessageType", "");
        latestGroupMsgContent = json.optString("latestGroupMsgContent", "");
        latestInboxMsgContent = json.optString("latestInboxMsgContent", "");
        latestStatusMsgHeadUrl = json.optString("latestStatusMsgHeadUrl", "");
        latestInboxMsgDate = json.optLong("latestInboxMsgDate", 0);
        latestGroupMsgDate = json.optLong("latestGroupMsgDate", 0);

        JSONObject inviteobj = json.optJSONObject("invite");
        // undoCount is read from the nested invite object; a missing object and a zero count both
        // give 0.
        if (inviteobj != null && inviteobj.optLong("undoCount") != 0) {
            invite_count = inviteobj.optLong("undoCount");
        } else {
            invite_count = 0;
        }

        JSONObject groupstatusJson = json.optJSONObject("group_statuses");
        if (groupstatusJson != null) {
            // Each key's value goes into group_statuses and is added to group_statuses_count, so
            // {"a":2,"b":3} gives a map of two entries and a total of 5. The loop's local id
            // shadows the field, which was already set above.
            Iterator<String> gsit = groupstatusJson.keys();
            while (gsit.hasNext()) {
                String id = gsit.next().toString();
                long num = groupstatusJson.optLong(id, 0);
                group_statuses_count += num;
                group_statuses.put(id, num);
            }
        }

        JSONObject unreadCountJson = json.optJSONObject("communityUnreads");
        if (unreadCountJson != null) {
            Iterator<String> ucit = unreadCountJson.keys();
            while (ucit.hasNext()) {
                String id = ucit.next().toString();
                // Copied key by key with no running total, unlike group_statuses.
                communityUnreads.put(id, unreadCountJson.optLong(id, 0));
            }
        }

        JSONObject unreadNoticeJson = json.optJSONObject("communityNotices");
        if (unreadNoticeJson != null) {
            Iterator<String> nit = unreadNoticeJson.keys();
            while (nit.hasNext()) {
                String id = nit.next().toString();
                // Stored as Integer through optInt, while communityUnreads holds Long values.
                communityNotices.put(id, unreadNoticeJson.optInt(id, 0));
            }
        }


        JSONObject todo = json.optJSONObject("todo");
        if (todo != null && todo.optLong("undoCount") != 0) {
            todo_count = todo.optLong("undoCount");
            todo_unread = todo.optLong("unreadCount", 0);
        } else {
            todo_count = 0;
        }

        // 系统消息
        JSONObject inobx = json.optJSONObject("inbox");
        // inbox_count comes from the inbox object's total key; a missing object or a missing total
        // gives 0.
        if (inobx != null && inobx.optLong("total") != 0) {
            inbox_count = inobx.optLong("total");
        } else {
            inbox_count = 0;
        }
    }

    @Override
    public boolean equals(Object o) {
        // Two counts are equal when both are MessageCount objects with the same id, compared
        // null-safely by TextUtils.equals.
        if (o == null) {
            return false;
        }
        return this == o || o instanceof MessageCount
                && TextUtils.equals(((MessageCount) o).id, id);
    }

    public int getAwardNumber() {
        // Read from UserPrefs under the referral_award key on each call; nothing parsed into this
        // object affects it.
        return UserPrefs.getUnreadCount("referral_award");
    }

    public long getComments() {
        return comments;
    }

    public HashMap<String, Integer> getCommunityNotices() {
        return communityNotices;
    }

    public HashMap<String, Long> getCommunityUnreads() {
        return communityUnreads;
    }

    public long getDm() {
        return dm;
    }

    public int getExtFriendApplyNumber() {
        // Comes from UserPrefs at call time, not from the parsed JSON.
        return UserPrefs.getExtFriendApplyNumber();
    }

    public long getFollowers() {
        return followers;
    }

    public long getFriends_statuses() {
        return friends_statuses;
    }

    public HashMap<String, Long> getGroup_statuses() {
        return group_statuses;
    }

    public long getGroup_statuses_count() {
        return group_statuses_count;
    }

    public String getId() {
        return id;
    }

    public long getInbox_count() {
        return inbox_count;
    }

    public long getInvite_count() {
        return invite_count;
    }

    public String getLastMessageType() {
        return lastMessageType;
    }

    public String getLastMessageUserName() {
        return lastMessageUserName;
    }

    public String getLatestGroupMsgContent() {
        return latestGroupMsgContent;
    }

    public long getLatestGroupMsgDate() {
        return latestGroupMsgDate;
    }

    public String getLatestInboxMsgContent() {
        return latestInboxMsgContent;
    }

    public long getLatestInboxMsgDate() {
        return latestInboxMsgDate;
    }

    public String getLatestStatusMsgHeadUrl() {
        return latestStatusMsgHeadUrl;
    }

    public long getLike() {
        return like;
    }

    public long getMember() {
        return member;
    }

    public long getMentions() {
        return mentions;
    }

    public long getNewMessage() {
        // Adds inbox_count and dm, so inbox 2 and dm 3 give 5; hasNewMessage tests the same sum.
        return getInbox_count() + getDm();
    }

    public long getNew_status() {
        return new_status;
    }

    public long getNotices() {
        return notices;
    }

    public long getPublic_statuses() {
        return public_statuses;
    }

    public long getRt() {
        return rt;
    }

    public long getSharePublicStatuses() {
        return sharepublicstatuses;
    }

    public long getShareUnread() {
        return share_unread;
    }

    public long getStatuses() {
        return statuses;
    }

    public long getTodo_count() {
        return todo_count;
    }

    public long getTodo_unread() {
        return todo_unread;
    }

    public boolean hasFriendStatus() {
        return getFriends_statuses() > 0;
    }

    public boolean hasNewMessage() {
        return getInbox_count() + getDm() > 0;
    }

    public boolean hasNewStatus() {
        return new_status > 0;
    }

    public boolean hasNewWork() {
        return getTodo_count() > 0;
    }

    public boolean hasPublicStatus() {
        return getPublic_statuses() > 0;
    }

    @Override
    public int hashCode() {
        // Throws NullPointerException when id is null, as after the no-arg constructor, so such
        // objects must not be hashed; JSON-built objects have a non-null id.
        return id.hashCode();
    }

    public boolean isTokenExpired() {
        return tokenExpired;
    }

    public void setCommunityNotices(HashMap<String, Integer> communityNotices) {
        this.communityNotices = communityNotices;
    }

    public void setCommunityUnreads(HashMap<String, Long> communityUnreads) {
        this.communityUnreads = communityUnreads;
    }

    public void setDm(long dm) {
        this.dm = dm;
    }

    public void setFollowers(long followers) {
        this.followers = followers;
    }

    public void setFriends_statuses(long friends_statuses) {
        this.friends_statuses = friends_statuses;
    }

    public void setGroup_statuses(HashMap<String, Long> group_statuses) {
        this.group_statuses = group_statuses;
    }

    public void setGroup_statuses_count(long group_statuses_count) {
        this.group_statuses_count = group_statuses_count;
    }

    public void setInbox_count(long inbox_count) {
        this.inbox_count = inbox_count;
    }

    public void setInvite_count(long invite_count) {
        this.invite_count = invite_count;
    }

    public void setLatestGroupMsgDate(long latestGroupMsgDate) {
        this.latestGroupMsgDate = latestGroupMsgDate;
    }

    public void setLatestInboxMsgDate(long latestInboxMsgDate) {
        this.latestInboxMsgDate = latestInboxMsgDate;
    }

    public void setNew_status(long new_status) {
        this.new_status = new_status;
    }

    public void setPublic_statuses(long public_statuses) {
        this.public_statuses = public_statuses;
    }

    public void setSharePublicStatuses(long sharepublicstatuses) {
        this.sharepublicstatuses = sharepublicstatuses;
    }

    public void setShareUnread(long share_unread) {
        this.share_unread = share_unread;
    }

    public void setTodo_count(long todo_count) {
        this.todo_count = todo_count;
    }

    public void setTodo_unread(long todo_unread) {
        this.todo_unread = todo_unread;
    }

    public void setTokenExpired(boolean tokenExpired) {
        this.tokenExpired = tokenExpired;
    }
    public boolean showFooterMeRedCircle() {
        // Reads the menu id from UserPrefs; with no stored id it returns false without querying
        // the red-point flag for that menu.
        String menuId = UserPrefs.getActivityMenuId();
        if (TextUtils.isEmpty(menuId)) {
            return false;
        }
        return UserPrefs.isActivityMenuShowMeRedPoint(menuId);
    }

    @Override
    public String toString() {
        // Lists only id and five counters; the other fields are not shown.
        return "Count{ " + "id=" + id + ", comments=" + comments + ", rt=" + rt + ", dm=" + dm + ", mentions=" + mentions + ", followers=" + followers + "}";
    }

}
