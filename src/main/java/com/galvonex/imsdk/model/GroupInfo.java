/*
 * Holds one conversation entry of a group or chat list, including its last message, members and
 * call state, and passes it through Android parcels. writeToParcel writes every field in one fixed
 * order and the Parcel constructor reads them back in that order. The last message is nested as
 * its own ChatMessage parcel.
 */
package com.galvonex.imsdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class GroupInfo implements Parcelable {

    public String appUpdateTime;
    public String extendUpdateTime;
    public int fold;
    public String groupId;
    public String groupName;
    public int groupType;
    public String headerUrl;
    public String lastMsgContent;

    public ChatMessage lastMessage;

    public String lastMsgId;
    public String lastMsgSendTime;
    public String managerIds;
    public List<String> paticipantIds = new LinkedList<String>();

    public int manager = 0;

    public int status;
    public int notifyType;
    public String notifyDesc;
    public int unreadCount;
    public String updateFlag;
    public String menuStr;


    public String groupClass;

    public String channelId;

    public int mCallStatus = 0;
    public long mCallStartTime;
    public String mCallOrganizer;

    /**
     * The static CREATOR lets Android rebuild GroupInfo from a parcel and create typed arrays;
     * both overrides delegate to the helpers above them.
     */
    public static final Creator<GroupInfo> CREATOR = new Creator<GroupInfo>() {

        public GroupInfo readFromParcel(Parcel source) {
            return new GroupInfo(source);
        }

        public GroupInfo[] newArrayOfSize(int size) {
            return new GroupInfo[size];
        }

        @Override
        public GroupInfo createFromParcel(Parcel source) {
            return readFromParcel(source);
        }

        @Override
        public GroupInfo[] newArray(int size) {
            return newArrayOfSize(size);
        }
    };

    public GroupInfo() {
    }

    /**
     * The read order must match writeToParcel field for field. For example, moving manager before
     * updateFlag on one side only would shift every later value into the wrong field.
     */
    public GroupInfo(Parcel source) {
        appUpdateTime = source.readString();
        extendUpdateTime = source.readString();
        fold = source.readInt();
        groupId = source.readString();
        groupName = source.readString();
        groupType = source.readInt();
        headerUrl = source.readString();
        lastMsgContent = source.readString();
        // readParcelable needs ChatMessage's class loader to find its CREATOR; writeParcelable
        // stores the class name first, so a null lastMessage comes back as null.
        lastMessage = source.readParcelable(ChatMessage.class.getClassLoader());
        lastMsgId = source.readString();
        lastMsgSendTime = source.readString();
        managerIds = source.readString();
        // The field initializer has already run, so this list is a LinkedList; the check only
        // matters if that initializer is removed.
        if (paticipantIds == null)
            paticipantIds = new ArrayList<String>();
        source.readStringList(paticipantIds);
        status = source.readInt();
        unreadCount = source.readInt();
        updateFlag = source.readString();
        manager = source.readInt();
        notifyDesc = source.readString();
        notifyType = source.readInt();
        mCallStatus = source.readInt();
        // The call start time is the only long in the parcel and is written with writeLong to keep
        // its full range.
        mCallStartTime = source.readLong();
        mCallOrganizer = source.readString();
        channelId = source.readString();
        groupClass = source.readString();
        menuStr = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appUpdateTime);
        dest.writeString(extendUpdateTime);
        dest.writeInt(fold);
        dest.writeString(groupId);
        dest.writeString(groupName);
        dest.writeInt(groupType);
        dest.writeString(headerUrl);
        dest.writeString(lastMsgContent);
        dest.writeParcelable(lastMessage, flags);
        dest.writeString(lastMsgId);
        dest.writeString(lastMsgSendTime);
        dest.writeString(managerIds);
        dest.writeStringList(paticipantIds);
        dest.writeInt(status);
        dest.writeInt(unreadCount);
        dest.writeString(updateFlag);
        dest.writeInt(manager);
        dest.writeString(notifyDesc);
        dest.writeInt(notifyType);
        dest.writeInt(mCallStatus);
        dest.writeLong(mCallStartTime);
        dest.writeString(mCallOrganizer);
        dest.writeString(channelId);
        dest.writeString(groupClass);
        dest.writeString(menuStr);
    }
}
