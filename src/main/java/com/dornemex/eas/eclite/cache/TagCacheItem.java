/*
 * Declares the TagCacheItem table: an autoincrement _id, text columns for a tag's category,
 * content, links and times, and a non-unique index on tagId for lookups by tag.
 */
package com.dornemex.eas.eclite.cache;

import com.dornemex.eas.eclite.store.StoreRecord;

public class TagCacheItem extends StoreRecord{

	private static final long serialVersionUID = 1L;
	public static final TagCacheItem DUMY = new TagCacheItem();

	@Override
	public String getCreateSQL() {
		StringBuilder createTableSql = new StringBuilder();
		createTableSql.append("CREATE TABLE ").append("TagCacheItem").append("(");
		createTableSql.append("_id INTEGER PRIMARY KEY AUTOINCREMENT,");
		createTableSql.append("category VARCHAR ,");
		createTableSql.append("tagId VARCHAR ,");
		createTableSql.append("title VARCHAR ,");
		createTableSql.append("titleDesc VARCHAR ,");
		createTableSql.append("headUrl VARCHAR ,");
		// Rows inserted without a type get 1; an explicit null is rejected.
		createTableSql.append("type INTEGER NOT NULL DEFAULT 1,");
		createTableSql.append("text VARCHAR ,");
		createTableSql.append("imgUrl VARCHAR ,");
		createTableSql.append("icon VARCHAR ,");
		createTableSql.append("header VARCHAR ,");
		createTableSql.append("uri VARCHAR ,");
		createTableSql.append("sendTime VARCHAR ,");
		createTableSql.append("createTime VARCHAR ,");
		createTableSql.append("updateTime VARCHAR ,");
		createTableSql.append("mediaJson VARCHAR ,");
		createTableSql.append("calendarId VARCHAR )");
		return createTableSql.toString();
	}
	@Override
	public String getPostCreatSQL() {
		StringBuilder indexSql = new StringBuilder();
		// Builds CREATE INDEX TagCacheItemGI ON TagCacheItem(tagId); without IF NOT EXISTS it
		// fails if the index already exists, so it must run only once per table.
		indexSql.append("CREATE INDEX ").append("TagCacheItem").append("GI ON ").append("TagCacheItem").append("(").append("tagId").append(");");
		return indexSql.toString();
	}
}
