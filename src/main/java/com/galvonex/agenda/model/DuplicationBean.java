package com.galvonex.agenda.model;

import com.galvonex.request.IProguardKeeper;

/**
 * One occurrence of a repeating calendar event; eventId ties it to its parent event and the dates
 * are epoch milliseconds as text.
 */
public class DuplicationBean implements IProguardKeeper {

    private String eventId;
    private int repeatId;
    private String title;
    private String description;
    private String startDate;
    private String endDate;

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public int getRepeatId() {
        return repeatId;
    }

    public void setRepeatId(int repeatId) {
        this.repeatId = repeatId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    @Override
    public String toString() {
        return "DuplicationBean{eventId=" + eventId + ", repeatId=" + repeatId + ", title=" + title
                + ", startDate=" + startDate + ", endDate=" + endDate + "}";
    }
}
