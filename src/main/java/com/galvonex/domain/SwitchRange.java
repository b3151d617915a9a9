/*
 * Holds an integer enable code and two strings, from and to, with no checks on either. The full
 * constructor sets all three at once, while the empty one leaves enable at 0 and both strings
 * null.
 */
package com.galvonex.domain;

public class SwitchRange {
    private int enable;
    private String from;
    private String to;

    public SwitchRange() {
    }

    public SwitchRange(int enable, String from, String to) {
        this.enable = enable;
        this.from = from;
        this.to = to;
    }

    public int getEnable() {
        return this.enable;
    }

    public String getFrom() {
        return this.from;
    }

    public String getTo() {
        return this.to;
    }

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
