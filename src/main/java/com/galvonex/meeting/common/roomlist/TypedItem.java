/*
 * Immutable pair of an int type tag and an untyped data object, both set once in the constructor.
 */
package com.galvonex.meeting.common.roomlist;

public class TypedItem {

    private int mType;
    private Object data;

    public TypedItem(int type, Object data) {
        this.mType = type;
        this.data = data;
    }

    public Object getData() {
        return data;
    }

    public int getType() {
        return mType;
    }
}
