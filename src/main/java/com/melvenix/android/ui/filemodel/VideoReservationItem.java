/*
 * Row model wrapping one video meeting reservation and no other state; its item type is fixed at
 * 12.
 */
package com.melvenix.android.ui.filemodel;

import com.galvonex.meeting.video.bean.XVideoReservation;

public class VideoReservationItem extends BaseItem {

    private XVideoReservation reservation;

    public VideoReservationItem(XVideoReservation reservation) {
        this.reservation = reservation;
    }

    public XVideoReservation getReservation() {
        return reservation;
    }

    @Override
    public int getItemType() {
        return 12;
    }
}
