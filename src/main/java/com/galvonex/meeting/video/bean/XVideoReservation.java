/*
 * Describes a scheduled live broadcast, mapped by Gson and Serializable. The constructor builds
 * one locally from an XVideoStat, using the stat's creation time as the start time and leaving
 * description and reservationId null.
 */
package com.galvonex.meeting.video.bean;

import com.google.gson.annotations.SerializedName;
import com.galvonex.request.IProguardKeeper;

import java.io.Serializable;

/**
 * 创建预约直播，返回的直播信息
 */
public class XVideoReservation implements IProguardKeeper, Serializable {
    //直播预约标题
    @SerializedName("title")
    public String title;
    //直播预约描述
    @SerializedName("description")
    public String description;
    //相关的直播视频群yzjRoomId
    @SerializedName("yzjRoomId")
    public String yzjRoomId;
    //开始时间
    @SerializedName("startTime")
    public long startTime;
    //创建者的id
    @SerializedName("creatorUid")
    public String creatorUid;
    //预约id
    @SerializedName("reservationId")
    public String	reservationId;
    //状态
    @SerializedName("status")
    public int status;


    /**
     * status takes the raw codes that XVideoReservationWrap.getStatus switches on (0 to 3).
     */
    public XVideoReservation(XVideoStat videoStat, String yzjRoomId,int status) {
        this.title = videoStat.title;
        this.creatorUid = videoStat.creatorUid;
        this.startTime = videoStat.createTime;
        this.yzjRoomId = yzjRoomId;
        this.status = status;
    }
}
