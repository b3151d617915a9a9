/*
 * Meeting participant keyed by account, with an optional Person and an int status that defaults to
 * 0.
 */
package com.galvonex.meeting.common.member;

import android.text.TextUtils;

import com.dornemex.eas.eclite.model.Person;

public class MeetingMember {

    public MeetingMember(String account, Person personDetail) {
        this(account, personDetail, 0);
    }

    public MeetingMember(String account, Person personDetail, int status) {
        this.account = account;
        this.personDetail = personDetail;
        this.status = status;
    }

    public String account;
    public Person personDetail;
    public int status;

    /**
     * Identity is the account alone: members with equal accounts are equal whatever their
     * personDetail or status, and two null accounts also compare equal.
     */
    @Override
    public boolean equals(Object object) {
        if (object instanceof MeetingMember) {
            if (TextUtils.equals(this.account, ((MeetingMember) object).account)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes only the account, so hashing agrees with equals in sets and maps.
        return account == null ? 0 : account.hashCode();
    }

}
