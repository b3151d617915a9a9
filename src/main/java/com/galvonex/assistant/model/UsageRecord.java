/*
 * Base record of one collected user action: an id, a start time, a duration and an optional
 * selection, with subclasses adding action flags.
 */
package com.galvonex.assistant.model;

public class UsageRecord {

    @com.google.gson.annotations.SerializedName("id")
    private String id;

    @com.google.gson.annotations.SerializedName("beginTime")
    private Long beginTime;

    @com.google.gson.annotations.SerializedName("duration")
    private Long duration;

    @com.google.gson.annotations.SerializedName("selected")
    private Integer selected;

    public UsageRecord(String id) {
        this.id = id;
    }

    /**
     * Requires setBeginTime first, because a null beginTime fails when unboxed; a beginTime of
     * 1000 with a clock of 4500 gives a duration of 3500 milliseconds.
     */
    public void computeDuration() {
        this.duration = System.currentTimeMillis() - this.beginTime;
    }

    public void setBeginTime(Long beginTime) {
        this.beginTime = beginTime;
    }

    public void setSelected(Integer selected) {
        this.selected = selected;
    }
}
