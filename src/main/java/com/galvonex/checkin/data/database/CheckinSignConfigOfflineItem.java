/*
 * Describes the offline sign config table to the StoreRecord store: its name comes from
 * CheckinSignConfigOfflineHelper.SignConfigOfflineDBInfo, its CREATE statement builds an
 * autoincrement _id, a category column and the four config columns, and it has no post-create
 * statement. Column names are taken from the helper's constants, so renaming a constant changes
 * both the schema and the DAO.
 */
package com.galvonex.checkin.data.database;

import com.dornemex.eas.eclite.store.StoreRecord;

public class CheckinSignConfigOfflineItem extends StoreRecord
{
    private static final long serialVersionUID = 1L;

    /**
     * A single shared instance created when the class loads.
     */
    public static final CheckinSignConfigOfflineItem DUMY = new CheckinSignConfigOfflineItem();

    @Override
    public String getStoreName()
    {
        return CheckinSignConfigOfflineHelper.SignConfigOfflineDBInfo.TABLE_NAME;
    }

    @Override
    public String getCreateSQL()
    {
        StringBuilder sBuilder = new StringBuilder();
        // Columns are listed in a different order from the helper's schema. Reads go through
        // getColumnIndex by name, so the order does not matter.
        sBuilder
                .append("CREATE TABLE "+CheckinSignConfigOfflineHelper.SignConfigOfflineDBInfo.TABLE_NAME+"(_id INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append("category VARCHAR ,")
                .append(CheckinSignConfigOfflineHelper.SignConfigOfflineDBInfo.CONFIG_ID+" VARCHAR ,")
                .append(CheckinSignConfigOfflineHelper.SignConfigOfflineDBInfo.CONFIG_LAT+" VARCHAR ,")
                .append(CheckinSignConfigOfflineHelper.SignConfigOfflineDBInfo.CONFIG_LON+" VARCHAR ,")
                .append(CheckinSignConfigOfflineHelper.SignConfigOfflineDBInfo.SAVE_DATE+" VARCHAR ")
                .append(")");
        return sBuilder.toString();
    }

    @Override
    public String getPostCreatSQL()
    {
        // Returns null, so no statement is defined to run after creation.
        return null;
    }

}
