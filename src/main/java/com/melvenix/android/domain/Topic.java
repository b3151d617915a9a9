package com.melvenix.android.domain;

import android.database.Cursor;

import com.google.gson.Gson;
import com.melvenix.android.emoji.JsonBean;
import com.melvenix.android.exception.WeiboException;
import com.dornemex.eas.eclite.ui.util.DateUtils;
import com.galvonex.request.IProguardKeeper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 话题
 */
public class Topic extends JsonBean implements IProguardKeeper, Serializable
{

    private static final long serialVersionUID = 1925956704460743946L;
    private String id;
    private boolean hot;
    // new is reserved word in java
    private boolean Nnew;
    private String tagId = null;
    private String name = null;
    private String status = null;
    private String status_username = null;
    private String internalAd;
    /**
     * Public and mutable. The String constructor fills it from the top-level createTime key, while
     * the JSONObject constructor uses the status's created_at, so the two paths can give different
     * times for the same topic.
     */
    public Date createdDAt;// 该话题最新微薄的创建时间

    /**
     * Used by Gson in fromCursor and fromJson. Fields absent from the JSON keep their initial
     * values: null for every String and false for both flags.
     */
    public Topic()
    {
    }

    /**
     * Reads the status text and the nested user's screen_name through chained calls. Unlike the
     * JSONObject constructor, it never reads internalAd.
     */
    public Topic(String jsonString) throws WeiboException
    {
        super();
        try
        {
            JSONObject json = new JSONObject(jsonString);
            id = json.optString("id");
            hot = json.optBoolean("hot");
            Nnew = json.optBoolean("new");
            tagId = json.optString("tagId");
            name = json.optString("name");
            status = json.optJSONObject("status").optString("text");
            status_username = json.optJSONObject("status")
                                  .optJSONObject("user")
                                  .optString("screen_name");
            createdDAt = DateUtils.parseDateWithPattern(json.optString("createTime"),
                    "EEE MMM dd HH:mm:ss z yyyy");
            id = json.optString("id");
        }
        catch (JSONException e)
        {
            // Only parsing of the raw string can throw here, and the input is appended to the
            // message for diagnosis.
            throw new WeiboException(e.getMessage() + ":" + jsonString, e);
        }
    }

    /**
     * Runs for each element in constructTopicList. Without a status object, status,
     * status_username and createdDAt stay null, and screen_name is read only when a nested user
     * object exists.
     */
    public Topic(JSONObject json) throws WeiboException
    {
        {
            id = json.optString("id");
            hot = json.optBoolean("hot");
            Nnew = json.optBoolean("new");
            tagId = json.optString("tagId");
            name = json.optString("name");
            internalAd = json.optString("internalAd");
            JSONObject statusJson = json.optJSONObject("status");
            if (statusJson != null)
            {
                status = statusJson.optString("text");
                createdDAt = DateUtils.parseDateWithPattern(statusJson.optString("created_at"),
                        "EEE MMM dd HH:mm:ss z yyyy");
                if(statusJson.optJSONObject("user") != null)
                status_username = statusJson.optJSONObject("user")
                                        .optString("screen_name");
            }
        }
    }

    public static int constructTopicCount(JSONObject json) throws WeiboException
    {
        try
        {
            // getInt throws when the key is missing or not numeric; that error is rethrown below
            // with the whole JSON appended.
            return json.getInt("followed_topic_num");
        }
        catch (JSONException je)
        {
            throw new WeiboException(je.getMessage() + ":" + json.toString(),
                    je);
        }
    }

    public static List<Topic> constructTopicList(String jsonString)
            throws WeiboException
    {
        try
        {
            // Anything that is not a JSON array ends up as WeiboException; a parsed array goes to
            // the JSONArray overload.
            JSONArray list = new JSONArray(jsonString);
            return constructTopicList(list);
        }
        catch (JSONException jsone)
        {
            throw new WeiboException(jsone.getMessage() + ":" + jsonString, jsone);
        }
    }

    public static List<Topic> constructTopicList(JSONArray list)
            throws WeiboException
    {
        // The list is sized up front and keeps array order; a non-object element reaches the
        // constructor as null.
        int size = list.length();
        List<Topic> topics = new ArrayList<Topic>(size);
        for (int i = 0; i < size; i++)
        {
            topics.add(new Topic(list.optJSONObject(i)));
        }
        return topics;
    }

    /**
     * 根据Cursor构造Topic
     * 
     * @param cursor
     *            Cursor对象
     * @return Topic
     */
    public static Topic fromCursor(Cursor cursor)
    {
        // No constructor runs on this path, so the stored JSON must use the field names, such as
        // Nnew and createdDAt, rather than the API keys new and createTime.
        Topic topic = new Gson().fromJson(cursor.getString(cursor.getColumnIndex("json")),
                Topic.class);
        return topic;
    }

    public static Topic fromJson(String json)
    {
        return new Gson().fromJson(json, Topic.class);
    }

    public static long getSerialVersionUID()
    {
        return serialVersionUID;
    }

    public Date getCreatedAt()
    {
        return createdDAt;
    }

    public String getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public String getStatus()
    {
        return status;
    }

    public String getStatus_username()
    {
        return status_username;
    }

    public String getTagId()
    {
        return tagId;
    }

    public String getinternalAd()
    {
        return internalAd;
    }

    public boolean isHot()
    {
        return hot;
    }

    public boolean isNnew()
    {
        return Nnew;
    }

    public void setHot(boolean hot)
    {
        this.hot = hot;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public void setInternalAd(String internalAd)
    {
        this.internalAd = internalAd;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setNnew(boolean nnew)
    {
        Nnew = nnew;
    }

    public void setTagId(String tagId)
    {
        this.tagId = tagId;
    }

    @Override
    public String toString()
    {
        // internalAd and createdDAt are not included, and the Nnew flag is printed under the label
        // new.
        return "Topic [id=" + id + ", hot=" + hot + ", new=" + Nnew + ", tagId="
                + tagId + ", name=" + name + ", status=" + status
                + ", status_username=" + status_username + "]";
    }

}
