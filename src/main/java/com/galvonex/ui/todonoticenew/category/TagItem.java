/*
 * Holds one category tag: an id, a display name, a sort order and a selected flag. Items are built
 * from server JSON, where appid and appname supply the id and name, or from a Parcel. The Parcel
 * constructor must read the fields in the same order that writeToParcel writes them: id, name,
 * selected as an int, then order. The getters return an empty string in place of null.
 */
package com.galvonex.ui.todonoticenew.category;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TagItem implements Parcelable {
    private String tagId = "";
    private String tagName = "";
    private int order = 0;

    public boolean isSelected() {
        return selected;
    }

    private boolean selected = false;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tagId);
        dest.writeString(tagName);
        dest.writeInt(selected ? 1 : 0);
        dest.writeInt(order);
    }
    /**
     * A null object leaves the id and name empty, and optString gives an empty string for a
     * missing key.
     */
    public TagItem(JSONObject json) {
        if(json != null) {
            tagId = json.optString("appid");
            tagName = json.optString("appname");
        }
    }

    /**
     * Returns null rather than an empty list when the array is null or empty. Entries whose appid
     * is missing or empty are dropped, so an array of three objects where one lacks appid yields
     * two items.
     */
    public static List<TagItem> fromJsonArray(JSONArray array) {
        if (array != null && array.length() > 0) {
            List<TagItem> items = new ArrayList<>();
            int length = array.length();
            for (int i = 0; i < length; i++) {
                JSONObject jsonObject = array.optJSONObject(i);
                TagItem item = new TagItem(jsonObject);
                if (item != null && item.getTagId() != null && !TextUtils.isEmpty(item.getTagId())) {
                    items.add(item);
                }
            }

            return items;
        }

        return null;
    }

    protected TagItem(Parcel in) {
        tagId = in.readString();
        tagName = in.readString();
        // Any nonzero int reads back as selected, which matches the 1 or 0 written in
        // writeToParcel.
        selected = (in.readInt() != 0);
        order = in.readInt();
    }

    public TagItem(){

    }

    public String getTagId() {
        return tagId== null ? "" : tagId;
    }
    public String getTagName() {
        return tagName == null ? "" : tagName;

    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setTagId(String tagId) {
        this.tagId = tagId;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    @Override
    public String toString() {
        return " tagId: " + tagId + " tagName: " + tagName;
    }

    public static final Creator<TagItem> CREATOR = new Creator<TagItem>() {
        @Override
        public TagItem createFromParcel(Parcel in) {
            return new TagItem(in);
        }

        @Override
        public TagItem[] newArray(int size) {
            return new TagItem[size];
        }
    };
}
