package com.galvonex.agenda.model;

import com.galvonex.request.IProguardKeeper;

import java.util.List;

/**
 * 日程信息
 */
public class AgendaEventBean implements IProguardKeeper {

    private String description;
    private boolean isAllDay;
    /**
     * Epoch milliseconds as decimal strings; for all-day events the end is already reduced by one
     * second.
     */
    private String endDate;
    private String startDate;
    private String eventId;
    private String eventTimeZone;
    /**
     * Raw offset from UTC in ms as a string, without daylight saving.
     */
    private String utcTimeZoneOffset;
    /**
     * Null when the event has no id; otherwise a list, possibly empty.
     */
    private List<Integer> reminderTimes;
    private List<DuplicationBean> repeatList;
    private String title;

    public String getDescription() {
        return description;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getEventId() {
        return eventId;
    }

    public String getEventTimeZone() {
        return eventTimeZone;
    }

    public List<Integer> getReminderTimes() {
        return reminderTimes;
    }

    public List<DuplicationBean> getRepeatList() {
        return repeatList;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getTitle() {
        return title;
    }

    public String getUtcTimeZoneOffset() {
        return utcTimeZoneOffset;
    }

    public boolean isAllDay() {
        return isAllDay;
    }

    public void setAllDay(boolean allDay) {
        isAllDay = allDay;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setEventTimeZone(String eventTimeZone) {
        this.eventTimeZone = eventTimeZone;
    }

    public void setReminderTimes(List<Integer> reminderTimes) {
        this.reminderTimes = reminderTimes;
    }

    public void setRepeatList(List<DuplicationBean> repeatList) {
        this.repeatList = repeatList;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUtcTimeZoneOffset(String utcTimeZoneOffset) {
        this.utcTimeZoneOffset = utcTimeZoneOffset;
    }
}
