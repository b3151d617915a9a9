/*
 * Pairs a reply text with an optional parameter.
 */
package com.melvenix.android.domain;

public class ReplyParam {
    public String mReply;
    public String param;

    /**
     * Leaves param null.
     */
    public ReplyParam(String reply) {
        this.mReply = reply;
    }

    public ReplyParam(String reply, String param) {
        this.mReply = reply;
        this.param = param;
    }
}
