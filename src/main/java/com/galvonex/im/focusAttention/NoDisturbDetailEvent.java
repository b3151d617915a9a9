/*
 * An event that carries the result of a do-not-disturb read (business type 0) or update (business
 * type 1), including the enable flag, the from and to window bounds and an optional error message.
 * The three constructors fill different subsets of fields, and any field a constructor does not
 * set keeps its Java default: enable 0, and null for strings.
 */
package com.galvonex.im.focusAttention;

import com.galvonex.domain.SwitchRange;
import com.galvonex.request.IProguardKeeper;

public class NoDisturbDetailEvent implements IProguardKeeper {
    private boolean success;
    private int businessType;
    private int enable;
    private String errorMsg;
    private String from;
    private String to;

    public NoDisturbDetailEvent(int businessType, boolean success) {
        this.success = success;
        this.businessType = businessType;
    }

    /**
     * Always marks the event as successful and copies the range. A null switchRange throws here,
     * which is why callers check for null before using this constructor.
     */
    public NoDisturbDetailEvent(int businessType, SwitchRange switchRange) {
        this.success = true;
        this.enable = switchRange.getEnable();
        this.from = switchRange.getFrom();
        this.to = switchRange.getTo();
        this.businessType = businessType;
    }

    public NoDisturbDetailEvent(int businessType, boolean success, String errorMsg) {
        this.success = success;
        this.errorMsg = errorMsg;
        this.businessType = businessType;
    }

    public int getBusinessType() {
        return businessType;
    }

    public int getEnable() {
        return enable;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    /**
     * True only for business type 1, the update path. Reads use 0.
     */
    public boolean isCommitUpdate() {
        return businessType == 1;
    }

    public boolean isSuccess() {
        return success;
    }

    /**
     * The setters let a receiver change the range after the event is built. The constructors do
     * not depend on them.
     */
    public void setEnable(int enable) {
        this.enable = enable;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setTo(String to) {
        this.to = to;
    }
}
