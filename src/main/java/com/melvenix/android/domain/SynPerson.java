package com.melvenix.android.domain;

import android.content.ContentValues;

import com.melvenix.android.util.Md5Util;
import com.melvenix.android.util.StringUtils2;

/**
 * One line of the person sync streams (colleagues and external friends), as PersonDeserializer
 * reads it. A line with an id is a person row for PersonCacheItem; a line without one carries the
 * server's updateTime or the count.
 */
public class SynPerson {
    public String id;
    public String wbUserId;
    public String name;
    public String department;
    public String photoUrl;
    public int status;
    public int extStatus;
    public String defaultPhone;
    public String fullPinyin;
    public String sortLetter;
    public String sortLetterSort;
    public int isAdmin;
    public String activeTime;
    public String eid;
    public String oid;
    public String jobTitle;
    public int gender;
    public String company;
    public String remark;
    public String updateTime;
    public int count;

    /**
     * The PersonCacheItem row of this person. inner is true for colleagues of the company
     * directory and false for external friends, whose rows are marked extstatus 1.
     */
    public ContentValues toCotentValues(boolean inner) {
        ContentValues values = new ContentValues();
        values.put("personId", StringUtils2.nullToEmpty(id));
        values.put("wbUserId", StringUtils2.nullToEmpty(wbUserId));
        values.put("name", StringUtils2.nullToEmpty(name).trim());
        values.put("pinyin", StringUtils2.nullToEmpty(fullPinyin).trim());
        values.put("defaultPhone", StringUtils2.nullToEmpty(defaultPhone));
        values.put("department", StringUtils2.nullToEmpty(department));
        values.put("jobTitle", StringUtils2.nullToEmpty(jobTitle));
        values.put("photoUrl", StringUtils2.nullToEmpty(photoUrl));
        values.put("photoId", StringUtils2.isEmpty(photoUrl) ? "" : Md5Util.md5(photoUrl));
        values.put("status", status);
        values.put("extstatus", inner ? extStatus : 1);
        values.put("activeTime", activeTime);
        values.put("eid", eid);
        values.put("oid", oid);
        values.put("gender", gender);
        values.put("company", company);
        values.put("remark", remark);
        values.put("sortLetter", sortLetter == null ? "#" : sortLetter);
        values.put("sortLetterSort", sortLetterSort == null ? "Z#" : sortLetterSort);
        return values;
    }
}
