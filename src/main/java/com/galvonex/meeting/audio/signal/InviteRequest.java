/*
 * Describes an invite either by a type and an account, or as a list of user ids, which fixes the
 * type at 2.
 */
package com.galvonex.meeting.audio.signal;

import java.util.List;

public class InviteRequest {
    private List<String> userIds;
    private String account;
    private int type;

    public InviteRequest(int type, String account) {
        this.type = type;
        this.account = account;
    }

    /**
     * In this form the account stays null, and the list is stored as passed.
     */
    public InviteRequest(List<String> userIds) {
        this.type = 2;
        this.userIds = userIds;
    }

    public List<String> getUserIds() {
        return userIds;
    }

    public String getAccount() {
        return account;
    }

    public int getType() {
        return type;
    }
}
