/*
 * Statistics for a video group, mapped by Gson: participant count, title, creator, and creation
 * and destruction times. XVideoReservation's constructor reads its title, creator and creation
 * time.
 */
package com.galvonex.meeting.video.bean;

import com.google.gson.annotations.SerializedName;
import com.galvonex.request.IProguardKeeper;

import java.io.Serializable;

public class XVideoStat implements IProguardKeeper, Serializable {
    //参与人数
    @SerializedName("totalParticipantCnt")
    public int totalNumber;
    //标题
    @SerializedName("title")
    public String title;
    //销毁时间
    @SerializedName("destroyTime")
    public long destroyTime;
    //创建时间
    @SerializedName("createTime")
    public long createTime;
    //创建者uid
    @SerializedName("creatorUid")
    public String creatorUid;

    public XVideoStat() {

    }
}
