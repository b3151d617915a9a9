package com.melvenix.android.domain;

import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * A feed post ("status") of the timeline: its id, text, author and group. The timeline cache keeps
 * the server's JSON in the "json" column and the local send state in "send_status".
 */
public class Status implements Serializable {
    private static final long serialVersionUID = 1L;

    public String id;
    public String text;
    public String groupId;
    public String groupName;
    public User user;
    public int sendStatus;
    private String json;

    public Status() {
    }

    public Status(JSONObject json) {
        if (json == null) {
            return;
        }
        this.json = json.toString();
        id = json.optString("id");
        text = json.optString("text");
        groupId = json.optString("group_id");
        groupName = json.optString("group_name");
        user = new User(json.optJSONObject("user"));
    }

    public static Status fromCursorWithoutCache(Cursor cursor) {
        Status status;
        try {
            status = new Status(new JSONObject(cursor.getString(cursor.getColumnIndex("json"))));
        } catch (JSONException e) {
            status = new Status();
            status.id = cursor.getString(cursor.getColumnIndex("id"));
        }
        int index = cursor.getColumnIndex("send_status");
        if (index >= 0) {
            status.sendStatus = cursor.getInt(index);
        }
        return status;
    }

    public String getId() {
        return id;
    }

    public String toJson() {
        if (json != null) {
            return json;
        }
        JSONObject object = new JSONObject();
        try {
            object.put("id", id);
            object.put("text", text);
            object.put("group_id", groupId);
            object.put("group_name", groupName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }
}
