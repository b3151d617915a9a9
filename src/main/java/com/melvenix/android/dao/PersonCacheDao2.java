/*
 * Writes a Person into the person cache through MelvenixProvider or YZJkdweiboProvider, depending
 * on the mode passed to the constructor. savePerson is the write path: it maps the person's fields
 * to columns, derives pinyin and a sort letter, updates by personId and inserts when no row was
 * updated. updatePerson and the generic update override both lead to it, so updating a person who
 * is not stored creates them.
 */
package com.melvenix.android.dao;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.support.v4.content.CursorLoader;
import android.text.TextUtils;

import com.melvenix.android.util.PinyinUtils;
import com.dornemex.eas.eclite.model.Person;
import com.melvenix.android.util.StringUtils2;

import java.util.List;

/**
 * Person数据库操作类
 * <p/>
 */
public class PersonCacheDao2 extends BaseCacheDao {
    /**
     * The only constructor overwrites this, and getContentUri reads it on every call.
     */
    private boolean melvenixMode = true;
    private Context context;

    public PersonCacheDao2(Context context, boolean melvenixMode) {
        super(context);
        this.context = context;
        this.melvenixMode = melvenixMode;
    }

    @Override
    protected Uri getContentUri() {
        // The non-melvenix branch uses YZJkdweiboProvider, unlike the other DAOs.
        return melvenixMode ? MelvenixProvider.outPersonUri : YZJkdweiboProvider.PERSON_URI;
    }

    public int updatePerson(Person person) {
        return savePerson(person);
    }

    /**
     * Returns the number of rows updated, so a fresh insert yields 0, as do a null person and any
     * exception, which is caught and dropped; the result cannot tell an insert from a failure.
     */
    public int savePerson(Person person) {
        int count = 0;
        if (person != null) {
            try {
                String str = person.id;
                ContentValues values = new ContentValues();
                values.put("personId", StringUtils2.nullToEmpty(person.id));
                values.put("wbUserId", StringUtils2.nullToEmpty(person.wbUserId));
                values.put("name", StringUtils2.nullToEmpty(person.name).trim());
                // pinyin, jobTitle, clientId and lastUseTime are written only when
                // StringUtils2.isEmpty is false, so an update with an empty value leaves the
                // stored one in place.
                if (!StringUtils2.isEmpty(person.pinyin)) {
                    values.put("pinyin", StringUtils2.nullToEmpty(person.pinyin).trim());
                }
                values.put("defaultPhone", StringUtils2.nullToEmpty(person.defaultPhone));
                values.put("department", StringUtils2.nullToEmpty(person.department));
                if (!StringUtils2.isEmpty(person.jobTitle)) {
                    values.put("jobTitle", StringUtils2.nullToEmpty(person.jobTitle));
                }
                values.put("photoId", StringUtils2.nullToEmpty(person.photoId));
                values.put("photoUrl", StringUtils2.nullToEmpty(person.photoUrl));
                values.put("hasOpened", person.hasOpened);
                values.put("status", person.status);
                if (!StringUtils2.isEmpty(person.clientId)) {
                    values.put("clientId", person.clientId);
                }
                values.put("menu", StringUtils2.nullToEmpty(person.menuStr));
                values.put("note", StringUtils2.nullToEmpty(person.note));
                values.put("subscribe", person.subscribe);
                values.put("share", person.share);
                values.put("extstatus", person.extstatus);
                values.put("fold", person.fold);
                values.put("manager", person.manager);
                values.put("reply", person.reply);
                values.put("canUnsubscribe", person.canUnsubscribe);
                values.put("i18nNames", StringUtils2.nullToEmpty(person.i18nNames));
                values.put("activeTime", person.activeTime);
                values.put("greeted", person.greeted);
                values.put("oid", person.oid);
                values.put("eid", person.eid);
                values.put("gender", person.gender);
                values.put("friendRemarks", person.friendRemarks);
                values.put("remindRegisterTime", person.remindRegisterTime);
                values.put("remark_name", person.remark_name);
                values.put("remark_companyname", person.remark_companyname);
                values.put("remark", person.remark);
                values.put("company", person.company);
                if (!StringUtils2.isEmpty(person.lastUseTime)) {
                    values.put("lastUseTime", person.lastUseTime);
                }
                //用于 排序字段
                values.put("sortLetter", "#");
                values.put("sortLetterSort", "Z#");
                // Stored pinyin replaces the defaults only when its first character, uppercased,
                // matches [A-Z]: zhang gives Z, while 3d keeps #.
                if (!TextUtils.isEmpty(person.pinyin)) {
                    String SortKey =
                            person.pinyin.substring(0, 1).toUpperCase();
                    if (SortKey.matches("[A-Z]")) {
                        values.put("sortLetter", SortKey);
                        values.put("sortLetterSort", SortKey);
                    }
                } else if (!StringUtils2.isBlank(person.name)) {
                    // With no pinyin but a non-blank name, pinyin is derived from the name and
                    // written back onto the passed Person; sortLetter on the Person is set only in
                    // this branch.
                    String dbPartPinyin = PinyinUtils.getPinyin(person.name);
                    person.pinyin = dbPartPinyin;
                    values.put("pinyin", dbPartPinyin);
                    String SortKey =
                            dbPartPinyin.substring(0, 1).toUpperCase();
                    if (SortKey.matches("[A-Z]")) {
                        person.sortLetter = SortKey;
                        values.put("sortLetter", SortKey);
                        values.put("sortLetterSort", SortKey);
                    }
                }
                // Matches on personId alone; when no row changed, the same values are inserted and
                // count stays 0.
                count = update(values, "personId=?", new String[]{person.id});
                if (count <= 0) {
                    insert(values);
                }
            } catch (Exception e) {
            }
        }
        return count;
    }

    @Override
    public void bulkInsert(List list) {
    }

    @Override
    public int delelteItem(Object obj) {
        return deleteItem((Person) obj);
    }

    public Person queryPerson(String userId) {
        return null;
    }

    @Override
    public int update(Object obj) {
        return updatePerson((Person) obj);
    }

    @Override
    public Object query(String key) {
        return queryPerson(key);
    }

    @Override
    public int deleteAll() {
        return 0;
    }

    @Override
    public int deleteMore(int num) {
        return 0;
    }

    @Override
    public CursorLoader getCursorLoader() {
        return null;
    }

    public int deleteItem(Person t) {
        return 0;
    }
}
