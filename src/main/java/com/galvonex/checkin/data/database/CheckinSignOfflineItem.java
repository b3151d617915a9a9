/*
 * Describes the checkinsignofflinedb store: its name and its CREATE TABLE statement, with no
 * post-create SQL; DUMY is one shared instance.
 */
package com.galvonex.checkin.data.database;

import com.dornemex.eas.eclite.store.StoreRecord;

public class CheckinSignOfflineItem extends StoreRecord {
	private static final long serialVersionUID = 1L;
	public final static CheckinSignOfflineItem DUMY = new CheckinSignOfflineItem();
	@Override
	public String getStoreName() {
		return "checkinsignofflinedb";
	}
	@Override
	public String getCreateSQL() {
		// All columns are VARCHAR beside the autoincrement _id key; names must match those written
		// by CheckinSignOfflineHelper and read by CheckinSignOfflineData.fromCursor, including
		// attachmentjson.
		return
				"CREATE TABLE "
						+ "checkinsignofflinedb"
						+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ "id" + " VARCHAR ,"
						+ "category" + " VARCHAR ,"
						+ "attachmentjson" + " VARCHAR ,"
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
						+ "clockintype" + " VARCHAR "
						+ ")";
	}
	@Override
	public String getPostCreatSQL() {
		return null;
	}

}
