/*
 * Maps an integer type to one PersonSource, built once in the constructor and returned by
 * getSource. jsonData is used by type 4 as the id array. Types 5 and 8 also use it, and only the
 * exact string "true" turns their flag on.
 */
package com.galvonex.contact.personselected.strategy;

import android.text.TextUtils;

import com.galvonex.contact.personselected.callback.PersonSource;

public class PersonSourceFactory {
    PersonSource source = null;

    /**
     * Passes null jsonData, so types 5 and 8 get flag false.
     */
    public PersonSourceFactory(int type) {
        this(type, null);
    }

    public PersonSourceFactory(int type, String jsonData) {
        // Type 3 and any unlisted value, including zero or negatives, both give
        // SelectCacheFlaggedSource.
        switch (type) {
            case 1:
                source = new UnallottedPersonSource();
                break;
            case 2:
                source = new SelectCacheOrRecentSource();
                break;
            case 3:
                source = new SelectCacheFlaggedSource();
                break;

            case 4:
                source = new IdListSource(jsonData);
                break;
            case 5:
                source = new CacheOrRecentTrueSource(TextUtils.equals(jsonData, "true"));
                break;
            case 6:
                source = new RecentGroupSource();
                break;
            case 7:
                source = new LocalContactSource();
                break;
            case 8:
                source = new CacheOrRecentFlagSource(TextUtils.equals(jsonData, "true"));
                break;
            case 9://云管理员
                source = new ServerPersonSource();
                break;
            default:// 选人
                source = new SelectCacheFlaggedSource();
                break;
        }
    }

    public PersonSource getSource() {
        return source;
    }
}
