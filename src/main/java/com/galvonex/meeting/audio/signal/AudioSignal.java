/*
 * Decodes one key/value signalling entry. The key's prefix picks a person or a meeting target, and
 * the value is JSON parsed into that target. Type 0 marks a person entry, whose id is the rest of
 * the key, and type 1 marks a meeting entry.
 */
package com.galvonex.meeting.audio.signal;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AudioSignal {
    private String personId;
    private PersonTarget person;
    private MeetingTarget meeting;
    private int type;

    /**
     * A null key, or one with neither prefix, leaves type at 0 and personId, person and meeting
     * all null.
     */
    public AudioSignal(String key, String value) {
        if (key != null && key.startsWith("person_")) {
            type = 0;
            person = PersonTarget.fromJson(value);
            // For the key "person_42", personId becomes "42".
            personId = key.substring("person_".length());
        } else if (key != null && key.startsWith("meeting_")) {
            type = 1;
            meeting = MeetingTarget.fromJson(value);
        }
    }

    /**
     * Matches "del" in any letter case, such as "DEL", and returns false for null.
     */
    public static boolean isDelete(String value) {
        return "del".equalsIgnoreCase(value);
    }

    public String getPersonId() {
        return personId;
    }

    public PersonTarget getPerson() {
        return person;
    }

    public MeetingTarget getMeeting() {
        return meeting;
    }

    public int getType() {
        return type;
    }

    public static class PersonTarget {
        @SerializedName("sendBy")
        @Expose
        private String sendBy;
        @SerializedName("personStatus")
        @Expose
        private int personStatus;

        public PersonTarget(String sendBy, int personStatus) {
            this.sendBy = sendBy;
            this.personStatus = personStatus;
        }

        /**
         * Malformed JSON is caught and replaced by a target with no sender and status 1. A null
         * value makes Gson return null rather than throw.
         */
        public static PersonTarget fromJson(String value) {
            PersonTarget person;
            try {
                person = new Gson().fromJson(value, PersonTarget.class);
            } catch (Exception e){
                person = new PersonTarget(null, 1);
                e.printStackTrace();
            }
            return person;
        }

        public int getPersonStatus() {
            return personStatus;
        }

        public String toJson() {
            return new Gson().toJson(this);
        }
    }

    public static class MeetingTarget {
        @SerializedName("sendBy")
        @Expose
        private String sendBy;//发送方
        @SerializedName("meetingType")
        @Expose
        private int meetingType;

        public MeetingTarget(String sendBy, int type) {
            this.sendBy = sendBy;
            this.meetingType = type;
        }

        /**
         * Follows the same fallback as the person target, but defaults meetingType to 2.
         */
        public static MeetingTarget fromJson(String value) {
            MeetingTarget person;
            try {
                person = new Gson().fromJson(value, MeetingTarget.class);
            } catch (Exception e){
                person = new MeetingTarget(null, 2);
                e.printStackTrace();
            }
            return person;
        }

        public int getMeetingType() {
            return meetingType;
        }

        public String toJson() {
            return new Gson().toJson(this);
        }
    }
}
