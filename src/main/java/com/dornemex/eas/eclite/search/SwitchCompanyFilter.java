/*
 * Reports contacts that became active after a stored per-company time, using the company key kept
 * under "switch_company_current". The enabled flag is loaded once when the singleton is created
 * and is persisted by setEnabled. getActiveContacts and setEnabled share the instance lock.
 */
package com.dornemex.eas.eclite.search;

import android.text.TextUtils;

import com.melvenix.android.dao.PersonDataHelper;
import com.melvenix.android.prefs.AppSettings;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.Person;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.store.prefs.AppPrefs;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SwitchCompanyFilter {

    private static SwitchCompanyFilter instance;

    private boolean enabled;

    /**
     * Parsed activeTime of the first contact returned by getActiveLimited, or 0; reset on each
     * enabled call to getActiveContacts.
     */
    public long lastActiveTime = 0;


    public static synchronized SwitchCompanyFilter getInstance() {
        if (instance == null) {
            instance = new SwitchCompanyFilter();
            String currentUserKey = AppPrefs.getInstance().getString4("switch_company_current");
            instance.enabled = AppSettings.isContactLatestUpdated(currentUserKey);
        }

        return instance;
    }

    /**
     * Returns null when disabled or when no active contacts exist. It also returns null on the
     * first call for a company, which only stores a baseline time taken from
     * Cache.getLastUpdatePersonInfoTime. After that it returns those contacts from
     * getActiveLimited(60) whose activeTime is later than the baseline; blank or unparsable times
     * count as 0 and are left out.
     */
    public synchronized List<Person> getActiveContacts() {
        List<Person> people = null;
        if (enabled) {
            List<Person> activeContacts = PersonDataHelper.getInstance().getActiveLimited(60);
            lastActiveTime = 0;
            if (activeContacts != null && !activeContacts.isEmpty()) {
                String currentUserKey = AppPrefs.getInstance().getString4("switch_company_current");
                long latestTime = AppSettings.getContactLatestTime(currentUserKey);
                if (latestTime <= 0) {
                    AppSettings.setContactLatestTime(currentUserKey, parseTime(Cache.getLastUpdatePersonInfoTime()));
                } else {
                    people = new ArrayList<Person>();
                    for (int i = 0; i < activeContacts.size(); i++) {
                        Person p = activeContacts.get(i);
                        long time = 0;
                        if (!StringUtils2.isBlank(p.activeTime)) {
                            time = parseTime(p.activeTime);
                        }
                        if (time > latestTime) {
                            people.add(p);
                        }
                        if (i == 0) {
                            if (time > 0) {
                                lastActiveTime = time;
                            }
                        }
                    }
                }
            }
        }
        return people;
    }

    public synchronized void setEnabled(boolean flag) {
        this.enabled = flag;
        String currentUserKey = AppPrefs.getInstance().getString4("switch_company_current");
        AppSettings.setContactLatestUpdated(currentUserKey, flag);
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" in the default time zone; empty or unparsable input gives 0.
     */
    public long parseTime(String date) {
        long time = 0;
        if (!TextUtils.isEmpty(date)) {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            try {
                time = f.parse(date).getTime();
            } catch (ParseException e) {
            }
        }
        return time;
    }
}
