/*
 * Pairs an int event type with an untyped payload. The nested classes are payload shapes that
 * carry a name together with either a count or a boolean flag.
 */
package com.galvonex.meeting.audio.signal;

public class AudioEvent {
    private int mType;
    private Object data;

    /**
     * Neither argument is checked, so the type and data may be any value, including null data.
     */
    public AudioEvent(int type, Object data) {
        this.mType = type;
        this.data = data;
    }

    public Object getData() {
        return data;
    }

    public int getType(){
        return mType;
    }


    public static class CountPayload {
        public String name;
        public int count;

        public CountPayload(String name, int count) {
            this.name = name;
            this.count = count;
        }
    }

    public static class FlagPayload {
        public String name;
        public boolean flag;

        public FlagPayload(String name, boolean flag) {
            this.name = name;
            this.flag = flag;
        }
    }
}
