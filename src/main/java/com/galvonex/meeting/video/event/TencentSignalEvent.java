package com.galvonex.meeting.video.event;

/**
 * A state change of the live signalling login (success 101, failure 102, joining 103), posted on the bus by RoomController.
 */
public class TencentSignalEvent {
    private int type;
    private Object data;

    public TencentSignalEvent(int type, Object data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public Object getData() {
        return data;
    }
}
