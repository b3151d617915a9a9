package com.galvonex.im.msg.slice;

/**
 * Joins two slices of one chat into the slice from the earlier begin to the later end. Send
 * times ("yyyy-MM-dd HH:mm:ss") compare as strings.
 */
public class MsgSliceMerger {

    public static MsgSlice merge(MsgSlice first, MsgSlice second) {
        if (first == null) {
            return second;
        }
        if (second == null) {
            return first;
        }
        MsgSlice result = new MsgSlice();
        result.groupId = first.groupId;
        result.pairKey = first.pairKey;
        if (compare(second.beginMsgTime, first.beginMsgTime) < 0) {
            result.beginMsgId = second.beginMsgId;
            result.beginMsgTime = second.beginMsgTime;
        } else {
            result.beginMsgId = first.beginMsgId;
            result.beginMsgTime = first.beginMsgTime;
        }
        if (compare(second.endMsgTime, first.endMsgTime) > 0) {
            result.endMsgId = second.endMsgId;
            result.endMsgTime = second.endMsgTime;
        } else {
            result.endMsgId = first.endMsgId;
            result.endMsgTime = first.endMsgTime;
        }
        return result;
    }

    private static int compare(String a, String b) {
        if (a == null) {
            return b == null ? 0 : -1;
        }
        return b == null ? 1 : a.compareTo(b);
    }
}
