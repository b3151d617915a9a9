/*
 * Wraps a reservation together with a sign-up flag and a reference time, now. It derives a display
 * status from the reservation's raw status and from the gap between startTime and now. Every
 * accessor reads through videoReservation, so that field must be non-null.
 */
package com.galvonex.meeting.video.bean;

import com.google.gson.annotations.SerializedName;
import com.galvonex.request.IProguardKeeper;

import java.io.Serializable;

public class XVideoReservationWrap implements IProguardKeeper, Serializable {

    @SerializedName("reservation")
    public XVideoReservation videoReservation;//预定信息
    @SerializedName("signup")
    public boolean signup;//是否报名
    /**
     * Reference time for getStartTimeOffset and getStatus; the constructor fills it from the
     * device clock.
     */
    @SerializedName("now")
    public long now;//当前时间

    /**
     * Raw status codes; getStatus switches on the same values, written as the literals 0 to 3.
     */
    public static final int STATUS_NOT_START = 0;
    public static final int STATUS_HAS_CANCEL = 1;
    public static final int STATUS_HAS_START = 2;
    public static final int STATUS_HAS_END = 3;

    public XVideoReservationWrap(XVideoReservation xVideoReservation) {
        this.videoReservation = xVideoReservation;
        this.now = System.currentTimeMillis();
    }

    public String getCreatorUid() {
        return videoReservation.creatorUid;
    }

    public String getDescription() {
        return videoReservation.description;
    }

    public String getLiveYzjId() {
        return videoReservation.yzjRoomId;
    }

    public String getReservationId() {
        return videoReservation.reservationId;
    }

    public long getStartTime() {
        return videoReservation.startTime;
    }

    /**
     * Positive when the start lies after now, negative once it has passed.
     */
    public long getStartTimeOffset() {
        return videoReservation.startTime - now;
    }

    public ReservationStatus getStatus() {
        ReservationStatus status = ReservationStatus.STATUS_NOT_START;
        switch (videoReservation.status) {
            // Examples of startTime minus now: 25h gives NOT_START; exactly 24h or 2h gives
            // START_TIME_CLOSE; 0 or −3h gives START_TIME_OUT; −24h or earlier gives HAS_CANCEL,
            // even though the raw status is 0.
            case 0:
                long timeOff = videoReservation.startTime - now;
                if (timeOff > 24 * 60 * 60 * 1000) {
                    status = ReservationStatus.STATUS_NOT_START;
                } else if (timeOff > 0) {
                    status = ReservationStatus.STATUS_START_TIME_CLOSE;
                } else if (Math.abs(timeOff) < 24 * 60 * 60 * 1000) {
                    status = ReservationStatus.STATUS_START_TIME_OUT;
                } else {
                    status = ReservationStatus.STATUS_HAS_CANCEL;
                }
                break;
            case 1:
                status = ReservationStatus.STATUS_HAS_CANCEL;
                break;
            case 2:
                status = ReservationStatus.STATUS_HAS_START;
                break;
            case 3:
                status = ReservationStatus.STATUS_HAS_END;
                break;
            // Unknown codes fall back to NOT_START.
            default:
                status = ReservationStatus.STATUS_NOT_START;
                break;
        }
        return status;
    }

    public String getTitle() {
        return videoReservation.title;
    }

    public enum ReservationStatus {
        STATUS_NOT_START,//未开始 时间 超出24小时
        STATUS_START_TIME_CLOSE, //未开始 时间 在24小时以内
        STATUS_START_TIME_OUT, //未开始 时间 小于当前时间 且 小于24小时
        STATUS_HAS_CANCEL,//已取消
        STATUS_HAS_START,//已开始
        STATUS_HAS_END,//已结束

    }
}
