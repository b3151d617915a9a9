/*
 * Holds one contact person, filled either by Gson reflection in fromJson or field by field in
 * ContactExtPersonsDeserializer, and turned into ContentValues keyed by column name in
 * toCotentValues. Both paths write the public fields directly. toCotentValues renames some of
 * them, storing id as personId, fullPinyin as pinyin and isAdmin as manager.
 */
package com.galvonex.contact.domain;

import android.content.ContentValues;

import com.google.gson.Gson;
import com.melvenix.android.emoji.JsonBean;
import com.galvonex.request.IProguardKeeper;

public class ContactExtPersons extends JsonBean implements IProguardKeeper {

    public String id;
    public String wbUserId;
    public String name;
    public String department; //部门
    public String photoUrl;
    public int status;
    public String defaultPhone;
    public String fullPinyin;
    public String updateTime;
    public String eid;
    public String oid;
    public int gender;
    public String jobTitle; //职称
    public String company;
    public int extStatus;

    public String contactName; // 手机通讯录联系人姓名
    public int count;// 手机通讯录联系人手机号个数
    public String contactNamePY;//手机通讯录联系人姓名的fullSpell
    /**
     * Starts as an empty string, not null, so a missing key still yields an empty
     * contactUserStatus value.
     */
    public String contactUserStatus = "";
    /**
     * Stays 0 unless the JSON supplies it; ContactExtPersonsDeserializer always sets it to 1.
     */
    public int ctFlag = 0;
    public String activeTime;

    public String sortLetter;
    public String sortLetterSort;

    //显示备注
    public String remark;
    public int isAdmin = 0;
    public String remark_name;//备注名
    public String remark_companyname;//我的企业备注名


    /**
     * A plain Gson with no adapters registered matches keys to field names, so the id fallback and
     * sort letters worked out in ContactExtPersonsDeserializer are not applied on this path.
     */
    public static ContactExtPersons fromJson(String json) {
        return new Gson().fromJson(json, ContactExtPersons.class);
    }

    private String trim(String s) {
        return s == null ? null : s.trim();
    }


    /**
     * When isnew is false the two remark columns are left out entirely rather than put as null.
     * updateTime and count are never written.
     */
    public ContentValues toCotentValues(boolean isnew) {
        ContentValues result = new ContentValues();
        result.put("personId", id);
        result.put("wbUserId", wbUserId);
        result.put("name", name);
        result.put("department", department);
        result.put("photoUrl", photoUrl);
        result.put("status", status);
        result.put("defaultPhone", defaultPhone);
        result.put("pinyin", trim(fullPinyin));

        result.put("manager", isAdmin);
        result.put("activeTime", activeTime);

        result.put("eid", eid);
        result.put("oid", oid);
        result.put("jobTitle", jobTitle);
        result.put("gender", gender);
        result.put("remark", remark);
        result.put("company", company);
        result.put("extStatus", extStatus);
        result.put("contactName", contactName);
        if (isnew) {
            result.put("remark_name", remark_name);
            result.put("remark_companyname", remark_companyname);
        }
        result.put("ctFlag", ctFlag);

        result.put("sortLetter", sortLetter);
        result.put("contactNamePY", contactNamePY);
        result.put("contactUserStatus", contactUserStatus);

        result.put("sortLetterSort", sortLetterSort);
        return result;
    }

    public ContactExtPersons() {
    }
}
