/*
 * Holds an int state type plus an optional sub-type and extra, which stay 0 when a shorter
 * constructor is used. The sub-type has no getter.
 */
package com.galvonex.meeting.audio.signal;

public class AudioState {
    private int type;
    private int subType;
    private int extra;

    public AudioState(int type) {
        this.type = type;
    }

    public AudioState(int type, int subType){
        this.subType = subType;
        this.type = type;
    }

    public AudioState(int type, int subType, int extra) {
        this.type = type;
        this.subType = subType;
        this.extra = extra;
    }

    public int getExtra() {
        return extra;
    }

    public int getType(){
        return type;
    }
}
