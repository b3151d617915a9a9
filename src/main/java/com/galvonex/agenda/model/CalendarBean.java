package com.galvonex.agenda.model;

import com.galvonex.request.IProguardKeeper;

/**
 * 日历账号实体类
 */
public class CalendarBean implements IProguardKeeper {

    private String calendarId;
    private String accountName;
    private String displayName;
    private String ownerAccount;
    private String accountType;


    public CalendarBean() {
    }

    /**
     * Argument order must match the call in queryCalendars, since all five values are strings and
     * a swap would not be caught at compile time.
     */
    public CalendarBean(String calendarId, String accountName, String displayName, String ownerAccount, String accountType) {

        this.calendarId = calendarId;
        this.accountName = accountName;
        this.displayName = displayName;
        this.ownerAccount = ownerAccount;
        this.accountType = accountType;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getAccountType() {
        return accountType;
    }

    public String getCalendarId() {
        return calendarId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getOwnerAccount() {
        return ownerAccount;
    }


    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public void setCalendarId(String calendarId) {
        this.calendarId = calendarId;
    }


    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setOwnerAccount(String ownerAccount) {
        this.ownerAccount = ownerAccount;
    }

}
