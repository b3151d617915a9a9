package com.galvonex.im.focusAttention;

/**
 * Bus event with the outcome of a focus-attention (important messages only) request: type 0 is a
 * query, 1 a change. On success focus holds the server's state; on failure msg may hold the text
 * to show.
 */
public class FocusEvent {
    public final int type;
    public final boolean success;
    public final boolean focus;
    public final String msg;

    public FocusEvent(int type, boolean success, boolean focus, String msg) {
        this.type = type;
        this.success = success;
        this.focus = focus;
        this.msg = msg;
    }

    public FocusEvent(int type, boolean success, boolean focus) {
        this(type, success, focus, null);
    }

    public FocusEvent(int type, boolean success, String msg) {
        this(type, success, false, msg);
    }
}
