/*
 * Describes the checkinsigndb store for the store framework: its name and its CREATE TABLE
 * statement, with no post-create SQL. DUMY is one shared instance of this description.
 */
package com.galvonex.checkin.data.database;

import com.dornemex.eas.eclite.store.StoreRecord;

public class CheckinSignItem extends StoreRecord {
	private static final long serialVersionUID = 1L;
	public final static CheckinSignItem DUMY = new CheckinSignItem();
	@Override
	public String getStoreName() {
		return "checkinsigndb";
	}
	@Override
	public String getCreateSQL() {
		// Every column is VARCHAR beside the autoincrement _id key; names must match those written
		// by CheckinSignHelper, including both config_id and configid.
		return
				"CREATE TABLE "
						+ "checkinsigndb"
						+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ "id" + " VARCHAR ,"
						+ "category" + " VARCHAR ,"
						+ "config_id" + " VARCHAR ,"
						+ "longitude" + " VARCHAR ,"
						+ "latitude" + " VARCHAR ,"
						+ "ssid" + " VARCHAR ,"
						+ "bssid" + " VARCHAR ,"
						+ "photoids" + " VARCHAR ,"
						+ "token" + " VARCHAR ,"
						+ "configid" + " VARCHAR ,"
						+ "feature" + " VARCHAR ,"
						+ "featuredetail" + " VARCHAR ,"
						+ "remark" + " VARCHAR ,"
						+ "recordid" + " VARCHAR ,"
						+ "time" + " VARCHAR ,"
						+ "clockintype" + " VARCHAR ,"
						+ "sign_date" + " VARCHAR "
						+ ")";
	}
	@Override
	public String getPostCreatSQL() {
		return null;
	}

}
