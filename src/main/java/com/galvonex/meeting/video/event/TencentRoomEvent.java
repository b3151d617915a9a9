package com.galvonex.meeting.video.event;

/**
 * A state change of the live room (deleted, disconnected, members joined or left, join result), posted on the bus by RoomController.
 */
public class TencentRoomEvent {
    private int type;
    private Object data;

    public TencentRoomEvent(int type, Object data) {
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
