package com.melvenix.android.domain;

import android.database.Cursor;
import android.support.v4.util.LruCache;

import com.google.gson.Gson;
import com.melvenix.android.emoji.JsonBean;
import com.melvenix.android.exception.WeiboException;
import com.dornemex.eas.eclite.ui.util.DateUtils;
import com.galvonex.request.IProguardKeeper;
import com.galvonex.utils.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 应用提醒类
 */
public class TodoMessage extends JsonBean implements IProguardKeeper, Serializable {

    /**
     * Fixed, so serialized instances stay readable as long as the field layout stays compatible.
     */
    private static final long serialVersionUID = 1990211509418392756L;

    /** 缓存大小 **/
    private static final int MAX_CACHE_SIZE = 20;

    /** 缓存 **/
    public static final LruCache<String, TodoMessage> LRUCACHE = new LruCache<String, TodoMessage>(MAX_CACHE_SIZE);

    // Instance variables
    /** 应用提醒唯一id **/
    private String todoId = "";

    /** 网络id **/
    private String networkId = "";

    /** 来源类型 **/
    private String fromType = "";

    /** 来源id **/
    private String fromId = "";

    /** 这个提醒的标题 **/
    private String title = "";

    /** 这个提醒头部 **/
    private String contentHead = "";

    /** 这个提醒的内容 **/
    private String content  	= "";

    /** 连接类型 **/
    private String connectType = "";

    /** 到人的id **/
    private String toUserId = "";

    /** 来自人员id **/
    private String fromUserId = "";

    /** app操作名称 **/
    private String actName = "";

    /** 链接参数 **/
    private String params = "";

    /** 创建时间 **/
    private Date createDate;

    /** 更新时间 **/
    private Date updateDate;

    /** 操作时间 **/
    private Date actDate;

    /** 操作列表 **/
    private List<AppActionInfo> actions;
    
    
    /**评论数**/
    private int taskCommentCount = 0;

    /** 微博内容 **/
    private Status status;
    
    /** link 内容**/
    private String url = "";

    /** 谁发来的的消息 **/
    private User from_user;

    /** 消息发给谁 **/
    private User to_user;

    /**
     * Used when fields are filled by setters or by Gson, which fills fields directly and never
     * runs constructJson. The Strings stay empty and the dates, actions, status and users stay
     * null until set, and nothing is added to the cache.
     */
    public TodoMessage() {

    }

    public TodoMessage(JSONObject json) throws WeiboException {
        constructJson(json);
        addToCache(this);
    }

    private static void addToCache(TodoMessage msg) {
        LRUCACHE.put(msg.getTodoId(), msg);
    }

    /**
     * Copies each known key into its field. For absent keys, optString yields an empty string and
     * optInt yields the given 0, so no String field becomes null here. A null json leaves the
     * object untouched.
     */
    private void constructJson(JSONObject json) throws WeiboException {
        if (null != json) {
            todoId = json.optString("todoId");
            networkId = json.optString("networkId");
            fromType = json.optString("fromType");
            // All three timestamps share one pattern that includes milliseconds and a zone name.
            // Whatever DateUtils returns for a missing or non-matching value is stored as is.
            createDate = DateUtils.parseDateWithPattern(json.optString("createDate"), "EEE MMM dd HH:mm:ss.SSS z yyyy");
            updateDate = DateUtils.parseDateWithPattern(json.optString("updateDate"), "EEE MMM dd HH:mm:ss.SSS z yyyy");
            actDate = DateUtils.parseDateWithPattern(json.optString("actDate"), "EEE MMM dd HH:mm:ss.SSS z yyyy");

            // An item that was never updated counts as updated at creation, so updateDate has a
            // value whenever createDate parsed.
            if (updateDate == null) {
                updateDate = createDate;
            }

            fromId = json.optString("fromId");
            title = json.optString("title");
            content = json.optString("content");
            contentHead = json.optString("contentHead");
            connectType = json.optString("connectType");
            toUserId = json.optString("toUserId");
            fromUserId = json.optString("fromUserId");
            actName = json.optString("actName");
            taskCommentCount = json.optInt("taskCommentCount", 0);

            // These objects are built even when the keys are absent; in that case null is passed
            // to the Status and User constructors.
            status = new Status(json.optJSONObject("status"));
            from_user = new User(json.optJSONObject("fromUser"));
            to_user = new User(json.optJSONObject("toUser"));

            // Here url is an object with its own params and url entries, not a plain string. If it
            // is missing, params and url keep their empty defaults.
            JSONObject urlJSONObj = json.optJSONObject("url");

            if (urlJSONObj != null) {

                // isNull is true both for a missing key and for an explicit JSON null, so either
                // case keeps the previous value.
                if (!urlJSONObj.isNull("params")) {
                    params = urlJSONObj.optString("params");
                }

                if (!urlJSONObj.isNull("url")) {
                    url = urlJSONObj.optString("url");
                }
            }

            // A fresh list is made on every parse, so actions is never null after this step, even
            // when the singular action key is missing or empty. Elements become AppActionInfo
            // objects in array order, and a non-object element is passed on as null.
            actions = new ArrayList<AppActionInfo>();
            JSONArray actionsArr = json.optJSONArray("action");

            if (actionsArr != null && actionsArr.length() > 0) {
                for (int i = 0; i < actionsArr.length(); i++) {
                    actions.add(new AppActionInfo(actionsArr.optJSONObject(i)));
                }
            }
        }
    }

    /**
     * 根据Cursor构造TodoMessage
     * 
     * @param cursor
     *            Cursor对象
     * @return TodoMessage
     */
    public static TodoMessage fromCursor(Cursor cursor) {
        TodoMessage todoMessage;
        String todoId = cursor.getString(cursor.getColumnIndex("id"));
        todoMessage = getFromCache(todoId);

        if (todoMessage == null) {
            try {
                // Gson bypasses constructJson, so the updateDate fallback and the nested url
                // parsing do not happen on this path.
                todoMessage = new Gson().fromJson(cursor.getString(cursor.getColumnIndex("json")), TodoMessage.class);
                addToCache(todoMessage);
            } catch (Exception e) {
                Logger.error("TodoMessage", "fromJson error", e);
            }
        }

        return todoMessage;
    }

    /**
     * 根据Json构造TodoMessage
     * 
     * @param json
     *            Json
     * @return TodoMessage
     */
    public static TodoMessage fromJson(String json) {
        // Builds a new object on every call and never touches the cache.
        return new Gson().fromJson(json, TodoMessage.class);
    }

    private static TodoMessage getFromCache(String todoId) {
        return LRUCACHE.get(todoId);
    }

    public Date getActDate() {
        return actDate;
    }

    public String getActName() {
        return actName;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made by callers show up in this
     * object.
     */
    public List<AppActionInfo> getActions() {
        return actions;
    }

    public String getConnectType() {
        return connectType;
    }

    public String getContent() {
        return content;
    }

    public String getContentHead() {
        return contentHead;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public String getFromId() {
        return fromId;
    }

    public String getFromType() {
        return fromType;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public User getFrom_user() {
        return from_user;
    }

    public String getNetworkId() {
        return networkId;
    }

    public String getParams() {
        return params;
    }

    public Status getStatus() {
        return status;
    }

    public int getTaskCommentCount() {
        return taskCommentCount;
    }

    public String getTitle() {
        return title;
    }

    public String getToUserId() {
        return toUserId;
    }

    public User getTo_user() {
        return to_user;
    }

    public String getTodoId() {
        return todoId;
    }

    public Date getUpdateDate() {
        return updateDate;
    }

    public String getUrl() {
        return url;
    }

    public void setActDate(Date actDate) {
        this.actDate = actDate;
    }

    public void setActName(String actName) {
        this.actName = actName;
    }

    /**
     * Keeps the caller's list itself; null is accepted and replaces the list built by
     * constructJson.
     */
    public void setActions(List<AppActionInfo> actions) {
        this.actions = actions;
    }

    public void setConnectType(String connectType) {
        this.connectType = connectType;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setContentHead(String contentHead) {
        this.contentHead = contentHead;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public void setFromType(String fromType) {
        this.fromType = fromType;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public void setFrom_user(User from_user) {
        this.from_user = from_user;
    }

    public void setNetworkId(String networkId) {
        this.networkId = networkId;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public void setTaskCommentCount(int taskCommentCount) {
        this.taskCommentCount = taskCommentCount;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setToUserId(String toUserId) {
        this.toUserId = toUserId;
    }

    public void setTo_user(User to_user) {
        this.to_user = to_user;
    }

    public void setTodoId(String todoId) {
        this.todoId = todoId;
    }

    /**
     * No createDate fallback is applied here, so a null stays null.
     */
    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
