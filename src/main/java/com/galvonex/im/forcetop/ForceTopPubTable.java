/*
 * Describes the ForceTopPubCache table for the store layer: its name, its three column names, and
 * its create statement. ForceTopPubDao uses these column constants. The text columns must stay
 * equal to the names in the create SQL.
 */
package com.galvonex.im.forcetop;

import com.dornemex.eas.eclite.store.StoreRecord;

public class ForceTopPubTable extends StoreRecord {
    /**
     * Shared instance that lets the table's name and create SQL be read without making a new
     * record.
     */
    public static final ForceTopPubTable DUMY = new ForceTopPubTable();
    public static final String STORE_NAME = "ForceTopPubCache";

    public static final String PUB_ID = "pubId";
    public static final String EXPIRE_TIME = "expireTime";
    public static final String GROUP_ID = "groupId";

    @Override
    public String getCreateSQL() {
        // pubId is the primary key and must not be null, so the table holds at most one row per
        // pub id.
        return "CREATE TABLE ForceTopPubCache(pubId VARCHAR PRIMARY KEY NOT NULL ,expireTime VARCHAR,groupId VARCHAR )";
    }

    @Override
    public String getStoreName() {
        return STORE_NAME;
    }
}
