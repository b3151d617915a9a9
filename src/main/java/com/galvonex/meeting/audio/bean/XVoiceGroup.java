/*
 * Holds one voice-call group record that Gson maps from JSON keys onto differently named Java
 * fields. It also works out the call's running duration and whether the group is a single-person
 * one.
 */
package com.galvonex.meeting.audio.bean;

import com.google.gson.annotations.SerializedName;
import com.galvonex.request.IProguardKeeper;

import java.io.Serializable;
import java.util.ArrayList;

public class XVoiceGroup implements IProguardKeeper, Serializable {
    public static final int TYPE_MUTI_GROUP = 0;
    public static final int TYPE_ADD_START = 2;
    public static final int TYPE_SINGLE_GROUP = 1;

    @SerializedName("creatorId")
    public String callCreator;

    @SerializedName("userIds")
    public ArrayList<String> inviteeIds;

    @SerializedName("channelId")
    public String channelId;
    @SerializedName("createTime")
    public long createTime;
    @SerializedName("duration")
    public long duration;
    @SerializedName("title")
    public String title;
    //0：多人会话；1：个人会话  2:新增拉人
    @SerializedName("fromType")
    public int fromType = 0;
     @SerializedName("userCnt")
    public int userCnt = 0;
    public long currentTime;
    @SerializedName("callStatus")
    public int status = 0;

    /**
     * While currentTime is nonzero, adds the milliseconds elapsed since then to the stored
     * duration. For example, a duration of 60000 with currentTime set 5000 ms ago gives 65000.
     */
    public long getDuration() {
        long totalDura = duration;
        if (0 != currentTime) {
            totalDura += (System.currentTimeMillis() - currentTime);
        }

        return totalDura;
    }

    public boolean isSingleType() {
        return TYPE_SINGLE_GROUP == fromType;
    }
}
