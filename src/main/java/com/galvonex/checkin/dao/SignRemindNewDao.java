/*
 * Lazily created singleton over the "signremindNewinfos" table, using StoreManager databases. Rows
 * are scoped by SessionConfig.getNetwork() with category always "". Each row stores isremind as 1
 * or 0, remindDays, remindTime and the JSON form. Read methods swallow exceptions and return null,
 * false or an empty list. saveRemind reads by id to decide between insert and update.
 * queryActiveRemind picks the earliest enabled reminder later than the current local time whose
 * days contain the given text.
 */
package com.galvonex.checkin.dao;

import android.content.ContentValues;

import com.melvenix.android.config.SessionConfig;
import com.melvenix.android.dao.PersonDataHelper;
import com.dornemex.eas.eclite.store.StoreManager;
import com.melvenix.android.util.StringUtils2;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.galvonex.checkin.domain.SignRemindNewInfo;

import java.util.ArrayList;
import java.util.List;

public class SignRemindNewDao {
    /**
     * volatile so another thread never sees a partly built instance through the unlocked first
     * null check.
     */
    private volatile static SignRemindNewDao instance;

    public static SignRemindNewDao getInstance() {
        if (instance == null) {
            // The second null test inside the lock stops two threads that both saw null from each
            // creating an instance.
            synchronized (PersonDataHelper.class) {
                if (instance == null) {
                    instance = new SignRemindNewDao();
                }
            }
        }
        return instance;
    }

    private SignRemindNewDao() {
    }

    public void bulkInsert(List<SignRemindNewInfo> remindInfos) {
        SQLiteDatabase db = StoreManager.getInstance().getWritableDb();
        // All inserts share one transaction: if any insert throws, setTransactionSuccessful is
        // skipped and endTransaction rolls back every row; the error is printed, not rethrown.
        try {
            db.beginTransaction();
            for (SignRemindNewInfo remind : remindInfos) {
                db.insert("signremindNewinfos", null, toValues(remind));
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    public void deleteRemind(SignRemindNewInfo remindInfo) {
        if (remindInfo == null) {
            return;
        }
        // Category is always the empty string in this DAO, matching what toValues writes.
        String[] args = new String[]{SessionConfig.getNetwork(), "",
                remindInfo.getId()};
        StoreManager.getInstance().getWritableDb()
                .delete("signremindNewinfos",
                        "network=? AND category=? AND id=?", args);
    }


    public SignRemindNewInfo queryRemindById(String id) {
        Cursor c = null;
        try {
            c = StoreManager.getInstance().getReadableDb().query("signremindNewinfos", null,
                    "network=? AND category=? AND id=?",
                    new String[]{SessionConfig.getNetwork(), "", id},
                    null, null, null);
            // A null cursor makes moveToFirst throw, which the empty catch turns into a null
            // result.
            if (c.moveToFirst()) {
                return SignRemindNewInfo.fromCursor(c);
            }
        } catch (Exception e) {

        } finally {
            if (c != null) {
                c.close();
            }
        }
        return null;
    }

    /*
    获取当天时间未到的第一个提醒
     */
    public SignRemindNewInfo queryActiveRemind(boolean isRemind, String curWeekRemind) {
        Cursor c = null;
        SignRemindNewInfo remind = null;
        // Array order must follow the placeholders: network, category, isremind, then the
        // remindDays pattern.
        String[] values = new String[4];
        values[1] = "";
        // An empty network is replaced by ""; the other methods pass SessionConfig.getNetwork()
        // unchanged.
        values[0] = StringUtils2.isEmpty(SessionConfig.getNetwork()) ? "" : SessionConfig.getNetwork();
        values[2] = isRemind ? "1" : "0";
        // Substring match: with curWeekRemind "3", LIKE '%3%' matches "3" at any position, so
        // remindDays "135" matches.
        values[3] = "%" + curWeekRemind + "%";
        try {
            c = StoreManager.getInstance().getReadableDb()
                    .query(
                            "signremindNewinfos",
                            null,
                            "network=? AND category=? AND isremind=?" +
                                    " AND remindDays like?  AND remindTime>strftime('%H:%M','now','localtime')",
                            values,
                            null, null, "remindTime ASC");
            // Because rows are sorted by remindTime ascending, the first row is the nearest
            // upcoming reminder; null when none remain today or the query fails.
            if (c.moveToFirst()) {
                remind = SignRemindNewInfo.fromCursor(c);
            }
        } catch (Exception e) {

        } finally {
            if (c != null) {
                c.close();
            }
        }
        return remind;
    }

    /**
     * Finds rows with exactly this remindTime and isremind flag, then checks in code whether any
     * of them covers curWeekDay.
     */
    public boolean hasRemindAt(boolean isRemind, int curWeekDay, String remindTime) {
        boolean isHasRemind = false;
        Cursor c = null;
        String[] values = new String[4];
        values[1] = "";
        values[0] = SessionConfig.getNetwork();
        values[2] = isRemind ? "1" : "0";
        values[3] = remindTime;
        try {
            c = StoreManager.getInstance().getReadableDb()
                    .query("signremindNewinfos", null,
                            "network=? AND category=? AND isremind=? AND remindTime=?",
                            values,
                            null, null, null);
            // Stops at the first row that contains the day; if none does, the result stays false.
            if (c != null && c.getCount() > 0) {
                while (c.moveToNext()) {
                    SignRemindNewInfo r = SignRemindNewInfo.fromCursor(c);
                    boolean containDay;
                    try {
                        containDay = r.isContainDay(curWeekDay);
                    } catch (Exception e) {
                        // 判断星期出错时也视为已有提醒
                        isHasRemind = true;
                        break;
                    }
                    if (containDay) {
                        isHasRemind = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {

        } finally {
            if (c != null) {
                c.close();
            }
        }
        // A failed query also yields false, since isHasRemind is only set inside the loop.
        return isHasRemind;
    }

    //返回是否是新添加:新添加返回true,否则是修改操作
    public boolean saveRemind(SignRemindNewInfo remindInfo) {
        boolean flag = false;
        String remindId = remindInfo.getId();
        ContentValues values = toValues(remindInfo);
        // queryRemindById also returns null when its query fails, so a read error sends this call
        // down the insert path; the read and the write are not in one transaction.
        SignRemindNewInfo remind = queryRemindById(remindId);
        if (null == remind) {
            StoreManager.getInstance().getWritableDb()
                    .insert("signremindNewinfos", null, values);
            flag = true;
        } else {
            StoreManager.getInstance().getWritableDb()
                    .update("signremindNewinfos", values,
                            "network=? AND category=? AND id=?",
                            new String[]{SessionConfig.getNetwork(), "", remindId});
            flag = false;
        }
        return flag;
    }

    public List<SignRemindNewInfo> queryAll() {
        List<SignRemindNewInfo> signremindNewinfos = new ArrayList<>();
        Cursor c = null;
        try {
            c = StoreManager.getInstance().getReadableDb()
                    .query("signremindNewinfos", null, "network=? AND category=?",
                            new String[]{SessionConfig.getNetwork(), ""},
                            null, null, null);
            if (c != null && c.getCount() > 0) {
                while (c.moveToNext()) {
                    signremindNewinfos.add(SignRemindNewInfo.fromCursor(c));
                }
            }
        } catch (Exception e) {

        } finally {
            if (c != null) {
                c.close();
            }
        }
        return signremindNewinfos;
    }

    private ContentValues toValues(SignRemindNewInfo remindInfo) {
        ContentValues values = new ContentValues();
        values.put("id", remindInfo.getId());
        // Network is read from the session at write time, so a row belongs to whichever network is
        // active when it is saved.
        values.put("network", SessionConfig.getNetwork());
        values.put("category", "");
        values.put("isremind", remindInfo.isRemind() ? 1 : 0);
        values.put("remindDays", remindInfo.getRemindWeekDate());
        values.put("remindTime", remindInfo.getRemindTime());
        values.put("json", remindInfo.toJson());
        return values;
    }
}
