/*
 * Holds one synced person record, filled by a plain Gson in fromJson and turned into column values
 * in toCotentValues.
 */
package com.galvonex.contact.domain;

import android.content.ContentValues;

import com.google.gson.Gson;
import com.melvenix.android.emoji.JsonBean;
import com.galvonex.request.IProguardKeeper;

public class SecretSynPersons extends JsonBean implements IProguardKeeper{
    public String orgName;
    public String personId;
    public String photoUrl;
    public String name;
    public String defaultPhone;
    public String pinyin;
    public String updateTime;
    public String oid;
    public String sortLetter;
    public String sortLetterSort;
    public String jobTitle;
    /**
     * Written as an int column; it stays 0 when the JSON omits it.
     */
    public int status;

    public static SecretSynPersons fromJson(String json) {
        return new Gson().fromJson(json, SecretSynPersons.class);
    }

    private String trim(String s) {
        return s == null ? null : s.trim();
    }

    /**
     * isnew is not read, so both values give the same keys. orgName goes under the department key,
     * and updateTime is written here, unlike in ContactExtPersons.
     */
    public ContentValues toCotentValues(boolean isnew) {
        ContentValues result = new ContentValues();
        result.put("jobTitle",jobTitle);
        result.put("name", name);
        result.put("oid", oid);
        result.put("department", orgName);
        result.put("personId", personId);
        result.put("defaultPhone", defaultPhone);
        result.put("photoUrl", photoUrl);
        result.put("status", status);
        result.put("updateTime", updateTime);

        result.put("pinyin", pinyin);
        result.put("sortLetter", sortLetter);
        result.put("sortLetterSort", sortLetterSort);

        return result;
    }
}
