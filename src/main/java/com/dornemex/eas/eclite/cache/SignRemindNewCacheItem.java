/*
 * Declares the schema of the signremindNewinfos table, the same name getStoreName returns, with an
 * autoincrement _id, text fields and two integer columns; getPostCreatSQL returns null, so no
 * index is built.
 */
package com.dornemex.eas.eclite.cache;

import com.dornemex.eas.eclite.store.StoreRecord;

public class SignRemindNewCacheItem extends StoreRecord {

	private static final long serialVersionUID = 1L;
	public static final SignRemindNewCacheItem DUMY = new SignRemindNewCacheItem();

	@Override
	public String getStoreName() {
		return "signremindNewinfos";
	}

	@Override
	public String getCreateSQL() {
		StringBuilder createTableSql = new StringBuilder();
		createTableSql.append("CREATE TABLE ").append("signremindNewinfos").append("(");
		createTableSql.append("_id INTEGER PRIMARY KEY AUTOINCREMENT,");
		createTableSql.append("id VARCHAR,");
		createTableSql.append("json VARCHAR,");
		createTableSql.append("category VARCHAR ,");
		createTableSql.append("network VARCHAR ,");
		// NOT NULL DEFAULT 0 gives remindDays and isremind the value 0 when an insert omits them,
		// and rejects an explicit null.
		createTableSql.append("remindDays INTEGER NOT NULL DEFAULT 0,");
		createTableSql.append("isremind INTEGER NOT NULL DEFAULT 0,");
		createTableSql.append("remindTime VARCHAR )");
		return createTableSql.toString();
	}

	@Override
	public String getPostCreatSQL() {
		return null;
	}

}
