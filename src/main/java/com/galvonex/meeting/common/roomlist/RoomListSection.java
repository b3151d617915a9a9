/*
 * Event posted on the bus to fill or empty the meeting notice bar. It holds the room items, the
 * type mask, the title text and the click handler.
 */
package com.galvonex.meeting.common.roomlist;

import android.app.Activity;

import com.melvenix.android.ui.filemodel.BaseItem;

import java.util.ArrayList;

public class RoomListSection {

    private String mTitle;
    /**
     * Holds the mask built by MeetingNotifier: 1 for voice, 2 for video, or both bits.
     */
    private int mType;
    private ArrayList<BaseItem> items;
    private ItemClickListener clickListener;

    public RoomListSection(ArrayList<BaseItem> items,
                           int type,
                           String title,
                           ItemClickListener clickListener) {
        this.items = items;
        this.mType = type;
        this.mTitle = title;
        this.clickListener = clickListener;
    }

    /**
     * Empty items, type 0, and a null title and listener; readers of this event must tolerate the
     * nulls.
     */
    public static RoomListSection createEmpty() {
        return new RoomListSection(new ArrayList<BaseItem>(), 0, null, null);
    }

    public ItemClickListener getClickListener() {
        return clickListener;
    }

    public ArrayList<BaseItem> getItems() {
        return items;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getType() {
        return mType;
    }

    public interface ItemClickListener {
        void onClick(Activity context, ArrayList<BaseItem> items);
    }
}
